package com.tormelin.commonlib.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.testing.Main;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A popup on a host that dims behind it; no screen of the app dims or asks for its lifecycle yet. */
@RunWith(RobolectricTestRunner.class)
public class AbsPopupWindowTest {
    public static class DimmingActivity extends Activity implements WindowAlphaSetter {
        private final WindowDimmer dimmer = new WindowDimmer(this);

        @Override
        public void setAlpha(int alpha) { dimmer.setAlpha(alpha); }
    }

    static class Popup extends AbsPopupWindow<AbsPopupWindow.ViewHolder> {
        Popup(Context context) { super(context); }

        @Override
        public int getAnimationStyle() { return 0; }

        @Override
        protected View createContentView(Context context) { return new TextView(context); }

        @Override
        protected ViewHolder createViewHolder() { return root -> { }; }

        @Override
        protected boolean needsLifecycle() { return true; }
    }

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
    }

    @Test
    public void showingTwiceThenDismissingLeavesTheScreenUndimmed() throws Exception {
        Activity activity = Robolectric.buildActivity(DimmingActivity.class).setup().get();
        Popup popup = new Popup(activity);
        popup.show();
        popup.show();
        assertTrue(popup.isShowing());
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((FrameLayout) activity.getWindow().getDecorView()).getForeground().getAlpha());
    }

    @Test
    public void aPopupNeverShownIsLetGoWithItsScreen() throws Exception {
        ActivityController<DimmingActivity> controller = Robolectric.buildActivity(DimmingActivity.class).setup();
        Popup popup = new Popup(controller.get());
        controller.pause().stop().destroy();
        List<?> callbacks = ReflectionHelpers.getField(controller.get().getApplication(), "mActivityLifecycleCallbacks");
        assertFalse(callbacks.contains(popup));
    }
}
