/*
 * Opens a reader on a two-line file and takes its BookPlayer, then drives listen mode with the
 * broadcasts the notification buttons send. The click helper broadcasts ACTION_BUTTON_CLICK with a
 * ButtonId extra to this app only and idles the main looper so the receiver runs before the
 * player's state is read. A second test has the reader post its listen notification and reads each
 * button's title and PendingIntent request code to tell the two buttons apart.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Listen mode driven from the notification buttons (ButtonClickReceiver, ButtonId 2 pause/play, 3 stop). */
@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityButtonClickReceiverTest {
    private TextViewerActivity reader;
    private BookPlayer player;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "listen.txt");
        Files.write(txt.toPath(), "A line to be read aloud.\nAnother line.\n".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
                .putExtra("absolutePath", txt.getAbsolutePath());
        reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        // Lets work posted during creation finish, so the player exists when it is asked for.
        shadowOf(Looper.getMainLooper()).idle();
        player = TextViewerActivity.getPlayer(reader);
        assertNotNull(player);
    }

    private void click(int buttonId) {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers; the extra under BUTTON_ID_KEY picks
        // the action.
        app.sendBroadcast(new Intent(TextViewerActivity.ACTION_BUTTON_CLICK).setPackage(app.getPackageName())
                .putExtra(TextViewerActivity.BUTTON_ID_KEY, buttonId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pauseThenStopFromTheNotificationButtons() {
        // The player must be playing first; pause and stop are then checked as the next state
        // changes, in order.
        player.play();
        assertEquals(BookPlayer.STATE_PLAYING, player.getState());

        click(2);
        // Button id 2 pauses a playing player.
        assertEquals(BookPlayer.STATE_PAUSED, player.getState());

        click(3);
        // Button id 3 stops it from the paused state.
        assertEquals(BookPlayer.STATE_STOPPED, player.getState());
    }

    @Test
    public void theNotificationsPlayButtonSendsId2AndItsStopButtonId3() throws Exception {
        BookBasicInfo book = new BookBasicInfo();
        book.bookName = "Listen";
        // The book info is set before listening starts; its name is the book's part of what the
        // notification shows.
        reader.getReadChapterViewModel().getBookInfo().setValue(book);
        player.play();

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification names the current chapter, so it is only shown once the chapter is in.
        assertTrue(Main.idleUntil(() -> {
            // Each poll retries: while notification 1111 is missing, the looper moves 100 ms and
            // the reader is asked again to show it, so a chapter that arrives late is caught.
            if (shadowOf(nm).getNotification(1111) == null) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                reader.showListenNotification();
            }
            return shadowOf(nm).getNotification(1111) != null;
        }, 20000));
        Notification n = shadowOf(nm).getNotification(1111);
        assertNotNull(n);
        // The reader makes both broadcasts from one Intent: request code 2 while it holds ButtonId 2,
        // then code 3 with ButtonId 3. (The shadow keeps the Intent object itself, not a copy, so
        // the request code tells which one each button got.)
        assertEquals("Pause", n.actions[0].title.toString());
        assertEquals(2, shadowOf(n.actions[0].actionIntent).getRequestCode());
        assertEquals("Stop", n.actions[1].title.toString());
        assertEquals(3, shadowOf(n.actions[1].actionIntent).getRequestCode());
        // The broadcast behind the stop button carries the same action the receiver listens for.
        assertEquals(TextViewerActivity.ACTION_BUTTON_CLICK,
                shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
    }
}
