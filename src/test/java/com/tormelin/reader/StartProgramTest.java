package com.tormelin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.testing.TestBackend;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as a user opens it: the Application from the manifest, GuideActivity from the
 * launcher intent, then each screen it starts, until MainActivity shows its tabs. The device is on
 * Wi-Fi, so the app asks the backend at net_host (scripts/start.sh runs the stand-in there); with
 * no backend, the start goes on through GuideActivity's time-outs. It prints the texts that
 * MainActivity shows and the signed-in user, and saves a picture of it to target/start-screen.png.
 * <p>
 * The main looper runs on its own thread, as on a device: ApplicationReader's looper guard runs
 * Looper.loop() inside a posted task, which never returns on a looper the test thread drives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StartProgramTest {

    @Test
    public void launcherIntentLeadsToMainActivityWithItsTabs() throws Exception {
        TestBackend.onWifi();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("reader.changdu.com.reader", GuideActivity.class.getName());
        Activity activity = launch(launcher);
        for (int step = 0; step < 5 && !(activity instanceof MainActivity); step++) {
            Intent next = null;
            for (int wait = 0; wait < 20 && next == null; wait++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull("no screen started after " + activity.getClass().getSimpleName(), next);
            System.out.println("started " + next.getComponent().getClassName());
            activity = launch(next);
        }
        assertTrue(activity instanceof MainActivity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("MainActivity shows: " + texts);
        UserInfoData user = UserManager.getInstance().getUserInfo();
        System.out.println("signed-in user: " + (user == null ? "none" : user.nickName + " (" + user.userId + ")"));
        for (int tab : new int[]{reader.changdu.com.reader.R.string.book_shelf, reader.changdu.com.reader.R.string.book_store,
                reader.changdu.com.reader.R.string.welfare, reader.changdu.com.reader.R.string.mine}) {
            assertTrue(texts.contains(activity.getString(tab)));
        }
        assertEquals(View.VISIBLE, root.findViewById(reader.changdu.com.reader.R.id.shelf_tab).getVisibility());
        save(root, new File("target/start-screen.png"));
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity[] launched = new Activity[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> launched[0] = Robolectric.buildActivity(type, intent).setup().get());
        return launched[0];
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    private static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture saved to " + file.getAbsolutePath());
    }
}
