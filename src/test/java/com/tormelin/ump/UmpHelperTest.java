/*
 * Checks when UmpHelper runs an action handed to it. The action runs at once when the saved user
 * ad type is USER_AD_TYPE_DEFAULT. When consent is still to show, it runs only after the type is
 * saved back to default. tearDown saves the default type so the singleton's state does not carry
 * into the next test.
 */
package com.tormelin.ump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UmpHelperTest {
    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        UmpHelper.INSTANCE.saveUserAdType(UmpHelper.USER_AD_TYPE_DEFAULT);
    }

    @Test
    public void withoutTheServersConsentFlagTheActionRunsAtOnce() {
        UmpHelper.INSTANCE.saveUserAdType(UmpHelper.USER_AD_TYPE_DEFAULT);
        assertEquals(UmpHelper.USER_AD_TYPE_DEFAULT, UmpHelper.INSTANCE.getUserAdType());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger ran = new AtomicInteger();
        // The counter is read straight after the call, so showGdprIfNeed must have run the action
        // before returning.
        UmpHelper.INSTANCE.showGdprIfNeed(activity, ran::incrementAndGet);
        assertEquals(1, ran.get());
    }

    @Test
    public void actionWaitsForConsentAndRunsOnceWhenTheFlagIsDropped() {
        UmpHelper.INSTANCE.setInitialized(true); // consent info answered: the form is still to show
        UmpHelper.INSTANCE.setDialogShown(false);
        // Initialized, form not yet shown and type CD together make needShowConsent true.
        UmpHelper.INSTANCE.saveUserAdType(UmpHelper.USER_AD_TYPE_CD);
        assertTrue(UmpHelper.INSTANCE.needShowConsent());
        AtomicInteger ran = new AtomicInteger();
        UmpHelper.INSTANCE.runWhenConsentReady(ran::incrementAndGet);
        assertEquals(0, ran.get());
        UmpHelper.INSTANCE.saveUserAdType(UmpHelper.USER_AD_TYPE_DEFAULT);
        assertEquals(1, ran.get());
        // Saving the default again does not rerun the action; the waiting action runs once.
        UmpHelper.INSTANCE.saveUserAdType(UmpHelper.USER_AD_TYPE_DEFAULT);
        assertEquals(1, ran.get());
    }
}
