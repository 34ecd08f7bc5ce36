/*
 * Opens a reader on a small file, sends an "ndaction" jump through the static
 * TextReadReceiver.sendJump, and checks that the open reader carried it out by starting
 * MainActivity.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormelin.reader.activity.MainActivity;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The reader command bus reaching an open reader. */
@RunWith(RobolectricTestRunner.class)
public class TextReadReceiverTest {
    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
    }

    @Test
    public void aJumpSentOnTheBusRunsItsNdActionInTheOpenReader() throws Exception {
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
        Files.write(txt.toPath(), "Some text.\n".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
                .putExtra("absolutePath", txt.getAbsolutePath());
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        // Takes any activity the reader started while setting up, so the next lookup sees only the
        // jump's.
        shadowOf(reader).getNextStartedActivity();

        TextReadReceiver.sendJump("ndaction:tobookstore()");
        // The command reaches the reader through posted work; idling delivers it before the
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(reader).getNextStartedActivity();
        assertNotNull("the jump ran in the reader", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
