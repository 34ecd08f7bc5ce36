/*
 * Opens a reader on a one-line file through a VIEW intent and hands ReadingExitPopupManager a
 * response whose returnPush.isShow decides whether an offer comes up on leaving. The manager
 * reports back through an ExitListener built as a dynamic proxy that records the name of every
 * method called on it. One test shows the offer and then leaves with exit(). The other expects the
 * manager to skip the offer and report onExitDismiss straight away.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The offer shown when the reader is left, or the exit going on when there is none. */
@RunWith(RobolectricTestRunner.class)
public class ReadingExitPopupManagerTest {
    private TextViewerActivity reader;
    /**
     * Names of the listener methods called, in call order; tests check for a name with contains.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private ExitReadingPopupWindow.ExitListener listener;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        dir.mkdirs();
        File txt = new File(dir, "exit.txt");
        Files.write(txt.toPath(), "One short story.\n".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)).putExtra("from", "filebrowser");
        view.setClass(RuntimeEnvironment.getApplication(), TextViewerActivity.class);
        reader = Robolectric.buildActivity(TextViewerActivity.class, view).setup().get();
        // Every interface method records its name and returns null, which works only while the
        // listener's methods return void or an object, since null cannot be unboxed to a primitive
        // return.
        listener = (ExitReadingPopupWindow.ExitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExitReadingPopupWindow.ExitListener.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                });
    }

    private static boolean run(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /**
     * A response with only the return-push part filled in; isShow alone chooses between the offer
     * and the plain exit.
     */
    private ReadingExitPopupManager manager(boolean returnPushShown) {
        Response_500431 response = new Response_500431();
        response.returnPush = new Response_500431.ReturnPush();
        response.returnPush.isShow = returnPushShown;
        ReadingExitPopupManager manager = new ReadingExitPopupManager();
        manager.setResponse(response);
        return manager;
    }

    @Test
    public void aReturnPushOfferIsShownInsteadOfLeaving() throws Exception {
        BookChapterInfo chapter = new BookChapterInfo();
        chapter.bookId = "88";
        ReadingExitPopupManager manager = manager(true);
        manager.showExitPopup(reader, chapter, false, true, false, new ReturnPushManager("88"), listener);
        // The popup comes up asynchronously, so the looper is run for up to 5 s until the manager
        // reports it showing.
        assertTrue(run(manager::isPopupShowing, 5000));
        // While the offer is up the exit has not gone on yet, so onExitDismiss must not have been
        // called.
        assertFalse(calls.contains("onExitDismiss"));
        // exit(reader) both closes the offer and finishes the reader.
        manager.exit(reader);
        assertFalse(manager.isPopupShowing());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void noOfferLetsTheExitGoOn() throws Exception {
        ReadingExitPopupManager manager = manager(false);
        manager.showExitPopup(reader, new BookChapterInfo(), false, true, false, new ReturnPushManager("88"), listener);
        // With isShow false there is nothing to show, and the manager calls onExitDismiss on its
        // own.
        assertTrue(run(() -> calls.contains("onExitDismiss"), 5000));
        assertFalse(manager.isPopupShowing());
        // Neither a popup nor a dialog is left behind on this path.
        assertFalse(manager.hasDialog());
    }
}
