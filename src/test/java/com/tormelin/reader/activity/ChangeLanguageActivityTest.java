/*
 * Checks the language picker from start to finish. A string pack for language 77 is written into
 * the app's files directory, and the backend lists the current language and 77. Choosing 77 and
 * confirming must set CommonConfig.languageId to 77 and start MainActivity. A newly built
 * TeenModeActivity must then show the string from that pack. Teardown clears the user and idles
 * the looper before closing the backend, so the work queued by that change runs while the backend
 * still answers.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserLiveData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;
import androidx.recyclerview.widget.RecyclerView;
import com.tormelin.commonlib.common.CommonConfig;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.close();
    }

    private static UserInfoData signIn(int teenModeType) {
        UserInfoData user = new UserInfoData();
        user.account = "acc1";
        user.userId = 7;
        user.nickName = "Ann";
        user.setTeenModeType(teenModeType);
        UserManager.getInstance().setUser(user);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    @Test
    public void pickingAnotherLanguageSwitchesItRestartsMainAndScreensShowItsPack() throws Exception {
        // The pack sits under language/<langId>/strings.properties. Its open_teen_mode key is the
        // text the teen mode open button is checked against at the end.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "language/77/strings.properties");
        pack.getParentFile().mkdirs();
        Files.write(pack.toPath(), "open_teen_mode=Jugendmodus einschalten\n".getBytes(StandardCharsets.UTF_8));
        // The first entry reuses the current languageId, so only the row named Other is a real
        // change. Its langId 77 matches the pack's directory.
        backend.answer(1301, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"langInfoList\":["
                + "{\"langId\":" + CommonConfig.languageId + ",\"langName\":\"Current\"},{\"langId\":77,\"langName\":\"Other\"}]}]}");
        Activity activity = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.language_list);
        // The items are counted through the adapter first, because row views exist only after the
        // explicit measure and layout that follow.
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        // An exact 1080 by 1920 size lets the list lay out without an attached window, which
        // creates the rows the loop reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View other = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is cast directly to TextView, so a row layout that wraps its text in
            // another view would throw here.
            if ("Other".contentEquals(((TextView) list.getChildAt(i)).getText())) other = list.getChildAt(i);
        }
        assertNotNull("no language row shown", other);
        other.performClick();
        // Tapping the row only selects it; the confirm group applies the choice.
        activity.findViewById(R.id.sure_group).performClick();
        // languageId is polled because the switch completes in later looper work.
        assertTrue(Main.idleUntil(() -> CommonConfig.languageId == 77, 10000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A new TeenModeActivity loads its strings when it is created, so it shows the pack's text
        // only if the switch took effect.
        Activity teenMode = Robolectric.buildActivity(TeenModeActivity.class).setup().get();
        assertEquals("Jugendmodus einschalten", ((TextView) teenMode.findViewById(R.id.open_btn)).getText().toString());
    }
}
