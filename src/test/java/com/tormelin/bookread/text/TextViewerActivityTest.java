/*
 * End-to-end tests of the text reader under Robolectric. Each opens TextViewerActivity on a TXT
 * file written to app storage, or on a book whose chapter files sit in its download folder, with a
 * TestBackend answering requests by their code. Helpers feed input the way the system does: keys
 * through onKeyDown or the window's dispatchKeyEvent, and fingers through the window with frames
 * drawn after each step. run() polls while moving the main looper's clock. Checks read the page
 * objects in TextDraw's page slots, the texts and line positions of their renderers, and pixels of
 * the window drawn into a bitmap. Process-wide state is reset in setUp, tearDown or
 * forgetEarlierReaders, since earlier readers and values would otherwise steer later tests:
 * ReadSettings' instance, LocalBroadcastManager and click throttles.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.note.ParagraphMarkActivity;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextLayoutFactory;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.warehouse.DrawExecutor;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import launch.ReaderLaunchParams;

/**
 * The reader: a local TXT file laid out with its text and turned both ways, its page drawn on the
 * screen (also after a size change), a book's next chapter shown, the next file of a folder, and
 * back leaving the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {
    /**
     * The story file under the app's books folder; setUp writes it, and several tests overwrite it
     * with text of their own before opening it.
     */
    private File txt;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The reader's open throttle keeps its last (test clock) time across tests.
        Field opens = BitmapUtil.class.getDeclaredField("lastClicks");
        // The field is private and static, so reflection opens it and get(null) reads it; clearing
        // keeps the map object the class holds.
        opens.setAccessible(true);
        ((SparseArray<?>) opens.get(null)).clear();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        dir.mkdirs();
        txt = new File(dir, "story.txt");
        StringBuilder sb = new StringBuilder();
        // 400 numbered paragraphs make a file of many pages, leaving room for turns, seeks and
        // percentages; txt.length() is its size in bytes.
        for (int i = 0; i < 400; i++) {
            sb.append("Paragraph ").append(i).append(" of a long story told line by line.\n");
        }
        Files.write(txt.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each test starts from the settings of a new install: one that changes the text size or the
     * page turn mode leaves nothing behind for the tests after it, also when it fails.
     */
    @After
    public void tearDown() throws Exception {
        // A null static instance makes the next ReadSettings.getInstance() build a new one; this
        // relies on the private field being named instance.
        Field settings = ReadSettings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /** Runs the main looper with its clock moving (page layout posts delayed work) until done. */
    private static boolean run(BooleanSupplier done, long ms) throws InterruptedException {
        // Returns early once done holds, else done's value after the deadline. Each round moves
        // the looper 50 ms but takes only the 10 ms sleep plus its work, so run(() -> false, 500)
        // is a pause of half a second of wall time and up to 2500 ms of looper time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** The paragraphs' text on a page, as it is drawn. */
    private static List<String> texts(TextPage page) {
        // One string per paragraph in page order; on a file's first page the first string is its
        // title, the file's name.
        List<String> texts = new ArrayList<>();
        for (TextParagraph paragraph : page.getParagraphs()) {
            texts.add(paragraph.getData().toString());
        }
        return texts;
    }

    private static void key(TextViewerActivity reader, int code) {
        // Calls onKeyDown directly with no key-up, skipping the window's dispatch; windowKey goes
        // the system's way instead.
        reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void openBookFromFileShowsTheTextAndTheKeysTurnToTheNextPageAndBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With a plain Activity as host the call only starts the reader's intent; the shadow keeps
        // it for the test to build the reader from.
        TextViewerActivity.openBookFromFile(host,
                new ReaderLaunchParams(txt.getAbsolutePath(), "story", 0, null, false, null, null), false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(txt.getAbsolutePath(), started.getStringExtra("absolutePath"));

        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, started).setup().get();
        TextDraw draw = reader.findViewById(R.id.text_draw);
        assertTrue("first and next page laid out",
                run(() -> draw.getCurrentPage() != null && draw.getPageBitmaps().get(3) != null, 15000));
        TextPage first = draw.getCurrentPage();
        TextPage second = draw.getPageBitmaps().get(3);
        // The first page starts the file; the next one goes on where it ends, well before the end.
        assertEquals(0, first.getStartOffset());
        assertTrue(texts(first).toString(), texts(first).contains("Paragraph 0 of a long story told line by line."));
        // The next page starts exactly where the first ends, so no byte is skipped or shown twice.
        assertEquals(first.getLastEndOffset(), second.getStartOffset());
        assertTrue(second.getStartOffset() > 0 && second.getStartOffset() < txt.length());

        String line = texts(second).get(0);
        assertTrue(line, line.matches("Paragraph \\d+ of a long story told line by line\\."));

        key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);

        // After a turn the slots shift: the old current page moves to slot 1, the old next page
        // goes on screen, and a new page object is laid out into slot 3.
        assertTrue("the page after the new one is laid out", run(() -> draw.getPageBitmaps().get(3) != null, 10000));
        assertSame(second, draw.getCurrentPage());
        assertSame(first, draw.getPageBitmaps().get(1));
        assertNotSame(second, draw.getPageBitmaps().get(3));

        key(reader, KeyEvent.KEYCODE_DPAD_LEFT);

        // Turning back brings the very same page object back on screen, not a copy laid out again.
        assertTrue("the previous page is back on screen", run(() -> draw.getCurrentPage() == first, 10000));
        assertTrue(texts(draw.getCurrentPage()).contains("Paragraph 0 of a long story told line by line."));
        assertFalse(reader.isFinishing());
    }

    /** The reader's window as drawn on the screen. */
    private static Bitmap screen(TextViewerActivity reader) {
        // Draws the whole decor view into a bitmap of its size; the window must be laid out, since
        // a zero width or height makes createBitmap throw.
        View window = reader.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        return screen;
    }

    /** Pixels of the text colour in an area of the screen. */
    private static int textPixels(Bitmap screen, Rect area) {
        // Counts only pixels exactly equal to the text colour, so antialiased edges do not count;
        // areas are half-open, from left and top up to but not including right and bottom.
        int count = 0;
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                if (screen.getPixel(x, y) == ReadSettings.getInstance().getTextColor()) count++;
            }
        }
        return count;
    }

    /**
     * Opens whatever txt holds now and waits up to 15 s for its first page.
     */
    private TextViewerActivity openTxt() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
                .putExtra("absolutePath", txt.getAbsolutePath());
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        assertTrue(run(() -> reader.textDraw.getCurrentPage() != null, 15000));
        return reader;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScreenShowsAFullPageOfTextWithinTheMarginsAlsoAfterASizeChangeAndUnderTheMenu() throws Exception {
        // A file of one paragraph longer than a page, as a TXT file without line breaks.
        Files.write(txt.toPath(), "One paragraph goes on and on. ".repeat(300).getBytes(StandardCharsets.UTF_8));
        TextViewerActivity reader = openTxt();
        Rect m = PageTurnHelper.getMargins();
        for (int level : new int[]{ReadSettings.getInstance().getTextSize(), 18}) {
            // The second pass sets level 18 and waits for the page to end earlier, since larger
            // text fits less of the file; end is taken before the change for that comparison.
            if (level == 18) {
                // The settings' + and - buttons save the size in sp (level + 12) this way.
                long end = reader.textDraw.getCurrentPage().getLastEndOffset();
                // Level 18 is saved as 18 + 12 = 30 sp.
                reader.setFontSize(level + 12);
                assertTrue(run(() -> reader.textDraw.getCurrentPage() != null
                        && reader.textDraw.getCurrentPage().getLastEndOffset() < end, 10000));
            }
            Bitmap screen = screen(reader);
            int w = screen.getWidth();
            int h = screen.getHeight();
            // More than 500 solid text pixels between the margins.
            assertTrue("text on screen, level " + level, textPixels(screen, new Rect(m.left, 0, w - m.right, h)) > 500);
            // Lines reach close to the right margin and the page is filled down to its last quarter.
            assertTrue("lines fill the width, level " + level, textPixels(screen, new Rect(w - m.right - w / 8, 0, w - m.right, h)) > 0);
            // Something drawn in the bottom quarter shows the page was filled, not just started.
            assertTrue("page filled, level " + level, textPixels(screen, new Rect(0, h * 3 / 4, w, h)) > 0);
            assertEquals("left margin, level " + level, 0, textPixels(screen, new Rect(0, 0, m.left, h)));
            // No text pixel falls inside either margin at either size.
            assertEquals("right margin, level " + level, 0, textPixels(screen, new Rect(w - m.right, 0, w, h)));
        }
        // sameAs compares every pixel, so the reader resized in place must look exactly like a new
        // one that read the saved size at start.
        assertTrue("as a reader opened with the new size", screen(reader).sameAs(screen(openTxt())));
        // The menu's top bar covers the top only: the page stays readable below it.
        TextViewerActivity.showMenu(reader);
        // The top bar has to be shown before the screen is drawn again.
        assertTrue(run(() -> reader.findViewById(R.id.tool_top).isShown(), 2000));
        Bitmap withMenu = screen(reader);
        // The band from a third to half of the screen's height lies below the top bar and must
        // still show text.
        assertTrue("text under the menu", textPixels(withMenu, new Rect(0, withMenu.getHeight() / 3, withMenu.getWidth(), withMenu.getHeight() / 2)) > 0);
    }

    @Test
    public void aDrawTimeoutCancelledInTheReaderKeepsItsBitmap() throws Exception {
        TextViewerActivity reader = openTxt();
        // One task ends at once with onTaskFinished(null), which is enough for the executor to
        // hold a bitmap.
        DrawExecutor executor = new DrawExecutor(reader);
        executor.addTask(() -> executor.onTaskFinished(null));
        assertTrue("a task draws into a bitmap", run(() -> executor.getBitmap() != null, 3000));
        executor.scheduleTimeout();
        // Cancelled straight after scheduling: the timeout must never fire and drop the bitmap.
        executor.cancelTimeout();
        // Half a second of wall time, up to 2.5 s on the looper, for a timeout that was not
        // cancelled to have fired.
        run(() -> false, 500);
        assertNotNull("the bitmap is kept", executor.getBitmap());
    }

    @Test
    public void aFileInTheIntentDataIsOpenedWithoutAbsolutePath() throws Exception {
        // No absolutePath extra: the path comes only from the intent's file Uri.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)).putExtra("from", "filebrowser");
        view.setClass(RuntimeEnvironment.getApplication(), TextViewerActivity.class);

        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, view).setup().get();
        TextDraw draw = reader.findViewById(R.id.text_draw);

        assertTrue(run(() -> draw.getCurrentPage() != null, 15000));
        assertEquals(0, draw.getCurrentPage().getStartOffset());
        // More than one paragraph: the title and at least one line of text.
        assertTrue(draw.getCurrentPage().getParagraphs().size() > 1);
        assertFalse(reader.isFinishing());
    }

    @Test
    public void theEndOfALocalFileLeadsToTheNextFileOfItsFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "folder");
        dir.mkdirs();
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        Files.write(a.toPath(), "The only line of file a.\n".getBytes(StandardCharsets.UTF_8));
        // Two files in one folder; b's name sorts after a's.
        Files.write(b.toPath(), "The first line of file b.\n".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(a)).putExtra("from", "filebrowser");
        view.setClass(RuntimeEnvironment.getApplication(), TextViewerActivity.class);
        // Read once before: the reader's copy of a is left in the folder.
        TextViewerActivity before = Robolectric.buildActivity(TextViewerActivity.class, view).setup().get();
        // The first reader must be done laying out before the second is opened over the same
        // intent.
        assertTrue(run(() -> before.textDraw.getCurrentPage() != null, 15000));
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, view).setup().get();
        TextDraw draw = reader.findViewById(R.id.text_draw);
        assertTrue(run(() -> draw.getCurrentPage() != null, 15000));
        assertTrue(texts(draw.getCurrentPage()).contains("The only line of file a."));

        // Past the last page the end row offers the next file; a tap takes it.
        View end = reader.findViewById(R.id.jumpi_end);
        // The end row stays hidden while text is on screen.
        assertFalse(end.isShown());
        // File a is one page, so one right key goes past its end.
        key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(run(end::isShown, 5000));
        // The end row names the next file of the folder.
        assertEquals("b.txt", ((TextView) reader.findViewById(R.id.jumpgoal_end)).getText().toString());
        end.performClick();

        // Taking the next file starts a new reader with b's absolute path and finishes this one.
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertNotNull("the next file is opened", next);
        assertEquals(TextViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), next.getStringExtra("absolutePath"));
        assertTrue(reader.isFinishing());
    }

    /** A finger put down on the view and lifted at once, or after moving to (x2, y). */
    private static void drag(View view, float x, float y, float x2) {
        // Event times are down, down + 50 and down + 100, so the gesture is quick. The events go
        // straight to the view and skip the window; when x2 equals x no move is sent, which makes
        // it a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (x2 != x) view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y, 0));
    }

    /** A key pressed and let go, given to the reader's window as the system gives it. */
    private static void windowKey(TextViewerActivity reader, int code) {
        // Down and then up through the activity's dispatchKeyEvent, so both the key routing and
        // any key-up handling run.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Draws the reader's window once, as a frame does (which runs the views' computeScroll). */
    private static void frame(TextViewerActivity reader) {
        // The drawn bitmap is thrown away; only the side effects of drawing matter, such as
        // animations moving on.
        View window = reader.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * A finger given to the reader's window: put down at the first point (x, y in the window),
     * moved through the next ones and lifted at the last, the main thread running and the screen
     * drawn a few frames after each.
     */
    private static void finger(TextViewerActivity reader, float... xy) {
        // xy must hold x, y pairs, at least two of them: the first pair is the down and only the
        // last is the up. Each point is stamped with the current uptime and followed by three 16
        // ms frames, so points lie 48 ms apart; four floats make a tap lifted after 48 ms.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            reader.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
            for (int f = 0; f < 3; f++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                frame(reader);
            }
        }
    }

    /** A tap given to the window at the centre of a view. */
    private static void tap(TextViewerActivity reader, View view) {
        // The view's centre in window coordinates, given to finger as a down and an up at the same
        // point.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        finger(reader, x, y, x, y);
    }

    @Test
    public void aTapInTheMiddleOrTheMenuKeyOpensTheMenuWhoseProgressBarJumpsAndRevokeReturns() throws Exception {
        TextViewerActivity reader = openTxt();
        View menu = reader.findViewById(R.id.tool);
        View seek = reader.findViewById(R.id.seek);
        TextPage first = reader.textDraw.getCurrentPage();
        // A tap straight on the page view, halfway across and halfway down.
        drag(reader.textDraw, reader.textDraw.getWidth() / 2f, reader.textDraw.getHeight() / 2f, reader.textDraw.getWidth() / 2f);
        assertTrue("a tap in the middle opens the menu", run(menu::isShown, 3000));
        assertSame("and turns no page", first, reader.textDraw.getCurrentPage());
        key(reader, KeyEvent.KEYCODE_MENU);
        assertTrue("the menu key closes it", run(() -> !menu.isShown(), 3000));
        key(reader, KeyEvent.KEYCODE_MENU);
        assertTrue("and opens it again with its progress bar", run(seek::isShown, 3000));

        // Dragging the bar from its start to its middle jumps the reading place about half way
        // into the file.
        drag(seek, 1, seek.getHeight() / 2f, seek.getWidth() / 2f);
        assertTrue("the page half way through the file", run(() -> reader.textDraw.getCurrentPage() != null
                && reader.textDraw.getCurrentPage().getStartOffset() > txt.length() / 3, 10000));
        View revoke = reader.findViewById(R.id.button_revoke);
        // revoke is enabled only once there is a jump to go back from.
        assertTrue("revoke can go back", run(revoke::isEnabled, 3000));
        revoke.performClick();
        assertTrue("revoke returns to the first page", run(() -> reader.textDraw.getCurrentPage() != null
                && reader.textDraw.getCurrentPage().getStartOffset() == 0, 10000));
    }

    @Test
    public void theVolumeKeysTurnToTheNextPageAndBack() throws Exception {
        TextViewerActivity reader = openTxt();
        // Checks the default, so a stored setting cannot change what this test relies on.
        assertTrue("the volume keys turn pages by default", ReadSettings.getInstance().isVolumeKeyTurnPage());
        TextDraw draw = reader.textDraw;
        assertTrue(run(() -> draw.getPageBitmaps().get(3) != null, 15000));
        TextPage first = draw.getCurrentPage();
        TextPage second = draw.getPageBitmaps().get(3);
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue("volume down turns to the next page", run(() -> draw.getCurrentPage() == second, 10000));
        run(() -> false, 300); // presses within 200 ms count once
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue("volume up turns back", run(() -> draw.getCurrentPage() == first, 10000));
    }

    @Test
    public void aBookShowsItsNextChapterAndBackLeavesTheReader() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        try (TestBackend backend = new TestBackend()) {
            // Three made-up chapters: the list (1007) and each chapter's file where the reader keeps it.
            StringBuilder list = new StringBuilder();
            File[] files = new File[3];
            for (int c = 1; c <= 3; c++) {
                // The book's chapter files go where the reader looks for book 701; chapter 1 has
                // three lines (one page), chapters 2 and 3 have sixty each.
                files[c - 1] = new File(StorageUtil.toAbsolutePath("/download/" + BookPathUtil.getBookDirName("701") + "/c" + c + ".nd"));
                files[c - 1].getParentFile().mkdirs();
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < (c == 1 ? 3 : 60); i++) {
                    text.append("Chapter ").append(c).append(" line ").append(i).append(".\n");
                }
                Files.write(files[c - 1].toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
                // Builds the chapter list entries, with a comma before every entry but the first,
                // e.g. {"id":"c1",...},{"id":"c2",...}.
                list.append(c == 1 ? "" : ",").append("{\"id\":\"c").append(c).append("\",\"name\":\"Ch").append(c).append("\",\"isFree\":true}");
            }
            backend.answer(1007, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"normalBaseUrl\":\"\","
                    + "\"bookInfoDetail\":{\"bookName\":\"B\"},\"pandanotes\":[" + list + "]}]}");

            // Launch parameters for book 701 at chapter c1, index 0, with the first file's path.
            TextViewerActivity.openBookFromFile(host,
                    new ReaderLaunchParams(files[0].getAbsolutePath(), "Ch1", 0, null, false, "701", "c1"), false);
            ActivityController<TextViewerActivity> controller =
                    Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            TextViewerActivity reader = controller.get();
            TextDraw draw = reader.findViewById(R.id.text_draw);
            TextView chapterName = reader.findViewById(R.id.tv_percent_chapter);
            // The chapter label must read Ch1, the name from the chapter list, before the test
            // goes on.
            assertTrue(run(() -> draw.getCurrentPage() != null && "Ch1".contentEquals(chapterName.getText()), 15000));

            // The first chapter is one page: once the next chapter's first page is laid out, right
            // turns to it.
            assertTrue("the next chapter is laid out after the first", run(() -> draw.getPageBitmaps().get(3) != null
                    && draw.getPageBitmaps().get(3).getChapterInfo().chapterIndex == 1, 15000));
            key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
            // chapterIndex counts from 0, so 1 is the second chapter.
            assertTrue(run(() -> draw.getCurrentPage().getChapterInfo().chapterIndex == 1, 10000));
            assertTrue(texts(draw.getCurrentPage()).contains("Chapter 2 line 0."));
            assertTrue("the chapter shown is the second", run(() -> "Ch2".contentEquals(chapterName.getText()), 5000));

            // Back with no exit offer closes the reader, which keeps the chapter read.
            Thread.sleep(1000); // back leaves only a second after the reader came up, by the wall clock
            key(reader, KeyEvent.KEYCODE_BACK);
            assertTrue("back leaves the reader", run(reader::isFinishing, 5000));
            // The reader is taken through pause, as on leaving; the poll then waits for the
            // database to hold the record.
            controller.pause();
            assertTrue(run(() -> {
                // Only the first record of book 701 decides: it must point to the second chapter
                // by index and by name.
                for (BookRecord r : DbExecutor.getInstance().getAllBookRecords()) {
                    if ("701".equals(r.bookId)) return r.chapterIndex == 1 && "Ch2".equals(r.chapterName);
                }
                return false;
            }, 5000));
        }
    }

    /** Opens book 701 with the given chapter list (1007) at its first chapter, file c1.nd. */
    private static TextViewerActivity openBook(FragmentActivity host, TestBackend backend, String chapters) throws Exception {
        // Only chapter 1's file is written: one line, so the book opens on a short first chapter.
        File c1 = new File(StorageUtil.toAbsolutePath("/download/" + BookPathUtil.getBookDirName("701") + "/c1.nd"));
        c1.getParentFile().mkdirs();
        Files.write(c1.toPath(), "Chapter 1 line 0.\n".getBytes(StandardCharsets.UTF_8));
        backend.answer(1007, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"normalBaseUrl\":\"\","
                + "\"bookInfoDetail\":{\"bookName\":\"B\"},\"pandanotes\":[" + chapters + "]}]}");
        TextViewerActivity.openBookFromFile(host,
                new ReaderLaunchParams(c1.getAbsolutePath(), "Ch1", 0, null, false, "701", "c1"), false);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Returns once the first page is on screen.
        assertTrue(run(() -> reader.textDraw.getCurrentPage() != null, 15000));
        return reader;
    }

    @Test
    public void theMenuShowsItsContentsAndNightButtons() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            // The answer for code 40004 carries the book's name and author.
            backend.answer(40004, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"bookName\":\"B\",\"authorName\":\"A\"}]}");
            TextViewerActivity reader = openBook(host, backend, "{\"id\":\"c1\",\"name\":\"Ch1\",\"isFree\":true}");
            TextViewerActivity.showMenu(reader);
            android.widget.GridView grid = reader.findViewById(R.id.dragGridView);
            assertTrue("the menu's buttons show with the menu", run(grid::isShown, 3000));
            int contents = -1;
            int night = -1;
            // The menu items are found by their type, not their position, so a change in the
            // grid's order does not break the test.
            for (int i = 0; i < grid.getCount(); i++) {
                com.tormelin.bookread.text.menu.MenuItemData.ItemType type = ((com.tormelin.bookread.text.menu.MenuItemData) grid.getItemAtPosition(i)).type;
                if (type == com.tormelin.bookread.text.menu.MenuItemData.ItemType.CONTENT) contents = i;
                if (type == com.tormelin.bookread.text.menu.MenuItemData.ItemType.DAYANDNIGHT) night = i;
            }
            assertEquals("Contents", ((TextView) grid.getChildAt(contents)).getText().toString());
            assertFalse(ReadSettings.getInstance().isNightMode());
            // performItemClick is given the item's view, its position, and the position again as
            // its id.
            grid.performItemClick(grid.getChildAt(night), night, night);
            assertTrue("night mode on", run(ReadSettings.getInstance()::isNightMode, 2000));
            run(() -> false, 1000); // the menu takes one tap each 800 ms
            grid.performItemClick(grid.getChildAt(night), night, night);
            assertTrue("and off again", run(() -> !ReadSettings.getInstance().isNightMode(), 2000));
            run(() -> false, 1000);
            grid.performItemClick(grid.getChildAt(contents), contents, contents);
            // Contents starts ContentReadActivity for book 701.
            Intent catalogue = shadowOf(reader).getNextStartedActivity();
            assertEquals(com.tormelin.content.ContentReadActivity.class.getName(), catalogue.getComponent().getClassName());
            assertEquals("701", catalogue.getStringExtra("book_id"));
        }
    }

    /** The price of the list row named name, as the chapter list shows it, or null before the row is there. */
    private static Boolean priceShown(android.widget.ListView list, String name) {
        // Searches only the rows laid out on screen; null means the row is not there yet, true a
        // visible price, false a hidden one.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.chapter_name)).getText())) {
                return row.findViewById(R.id.chapter_price).getVisibility() == View.VISIBLE;
            }
        }
        return null;
    }

    @Test
    public void aPaidChapterTheServerSaysIsBoughtShowsNoPriceInTheContentsAlsoWhenOpenedAgain() throws Exception {
        // A reader left over from an earlier test would take the reload first.
        forgetEarlierReaders();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            backend.answer(40004, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"bookName\":\"B\",\"authorName\":\"A\"}]}");
            // The answer for 20005 lists 9572, the paid chapter's id in the chapter list, as
            // bought.
            backend.answer(20005, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"items\":[9572],\"adItems\":[]}]}");
            TextViewerActivity reader = openBook(host, backend, "{\"id\":\"c1\",\"name\":\"Ch1\",\"isFree\":true},"
                    + "{\"id\":\"9572\",\"name\":\"Paid\",\"isFree\":false,\"coin\":\"30\"}");
            // The bought list is asked for first; only then can the contents show the chapter
            // without a price.
            assertTrue("the bought chapters are asked for", run(() -> backend.request(20005) != null, 5000));
            windowKey(reader, KeyEvent.KEYCODE_MENU);
            android.widget.GridView grid = reader.findViewById(R.id.dragGridView);
            // Two rounds: the second checks the contents screen opened again still shows the
            // chapter as bought.
            for (int open = 1; open <= 2; open++) {
                run(() -> false, 2100); // the menu's Contents takes one tap each 2 s
                assertTrue("the menu shows", run(grid::isShown, 3000));
                for (int i = 0; i < grid.getCount(); i++) {
                    // The Contents item is tapped through the window, as a finger would, not with
                    // performItemClick.
                    if (((com.tormelin.bookread.text.menu.MenuItemData) grid.getItemAtPosition(i)).type
                            == com.tormelin.bookread.text.menu.MenuItemData.ItemType.CONTENT) tap(reader, grid.getChildAt(i));
                }
                // peek leaves the intent queued; the next line takes it.
                assertTrue("Contents opens the list", run(() -> shadowOf(reader).peekNextStartedActivity() != null, 3000));
                Intent catalogue = shadowOf(reader).getNextStartedActivity();
                assertEquals(com.tormelin.content.ContentReadActivity.class.getName(), catalogue.getComponent().getClassName());
                ActivityController<com.tormelin.content.ContentReadActivity> contents =
                        Robolectric.buildActivity(com.tormelin.content.ContentReadActivity.class, catalogue).setup();
                android.widget.ListView list = contents.get().findViewById(R.id.chapter_list);
                assertTrue("contents " + open + " lists the paid chapter", run(() -> priceShown(list, "Paid") != null, 8000));
                assertFalse("contents " + open + " shows it bought", priceShown(list, "Paid"));
                // Back to the reader.
                contents.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Down and up, as the system sends back.
                contents.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                assertTrue(run(contents.get()::isFinishing, 3000));
                // The finished contents screen is taken through its last lifecycle steps before
                // the next round opens a new one.
                contents.pause().stop().destroy();
            }
        }
    }

    @Test
    public void theMenusNextButtonOpensTheNextChapter() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            // The answer for 20018 carries status 1 and a preview line for the locked chapter.
            backend.answer(20018, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"status\":1,"
                    + "\"forAmountNotEnough\":{\"fewLines\":\"The preview of chapter two.\"}}]}");
            TextViewerActivity reader = openBook(host, backend, "{\"id\":\"c1\",\"name\":\"Ch1\",\"isFree\":true},"
                    + "{\"id\":\"c2\",\"name\":\"Ch2\",\"isFree\":false,\"coin\":\"30\"}");
            run(() -> false, 1000);
            TextViewerActivity.showMenu(reader);
            ViewGroup jump = reader.findViewById(R.id.jump_panel);
            // The next-chapter button is found by its text among the jump panel's children.
            for (int i = 0; i < jump.getChildCount(); i++) {
                View button = jump.getChildAt(i);
                if (button instanceof TextView && reader.getString(R.string.next_article).contentEquals(((TextView) button).getText())) {
                    button.performClick();
                }
            }
            // The next chapter is locked: its preview opens in the same reader.
            assertTrue(run(() -> backend.request(20018) != null, 5000));
            // The request asked for c2, the chapter after the one on screen.
            assertEquals("c2", backend.request(20018).getRequestUrl().queryParameter("ChapterId"));
            assertTrue("the next chapter is opened", run(() -> reader.textDraw.getCurrentPage() != null
                    && reader.textDraw.getCurrentPage().getChapterInfo().chapterIndex == 1, 5000));
            assertTrue(texts(reader.textDraw.getCurrentPage()).contains("The preview of chapter two."));
            // The preview opened in the same activity; no new reader was started.
            assertNull("in the same reader", shadowOf(reader).getNextStartedActivity());
        }
    }

    @Test
    public void theMenusListenButtonReadsThePageAloud() throws Exception {
        TestBackend.onWifi();
        TextViewerActivity reader = openTxt();
        TextViewerActivity.showMenu(reader);
        assertTrue(run(() -> reader.findViewById(R.id.btn_real_voice).isShown(), 2000));
        reader.findViewById(R.id.btn_real_voice).performClick();
        // Listening is checked by the player's state, which must become playing within 5 s.
        assertTrue("reading aloud", run(() -> TextViewerActivity.getPlayer(reader).getState() == com.tormelin.bookread.lib.bookplayer.BookPlayer.STATE_PLAYING, 5000));
    }

    @Test
    public void theChapterEndShowsTheRatingAndTheRecommendedBookBelowTheText() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A 6 by 8 PNG whose path serves as the recommended book's image, so the loaded cover can
        // be recognised by its width of 6.
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (TestBackend backend = new TestBackend()) {
            // The answer for 9085 holds two rating tabs (score 0 with the tip, score 5 with words
            // and a tag) and a recommended book with name, link and image.
            backend.answer(9085, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"StatusCode\":10000,\"Score\":\"0\","
                    + "\"Tabs\":[{\"Score\":0,\"Description\":\"Rate this chapter\",\"Tags\":[]},{\"Score\":5,\"Description\":\"Great\","
                    + "\"Tags\":[{\"id\":1,\"title\":\"Funny\"}]}],\"pushDto\":{\"title\":\"You may like\",\"bookName\":\"Moon River\",\"href\":\"ndaction:readonline(bookid=42)\","
                    + "\"img\":\"" + cover.getAbsolutePath() + "\"}}]}");
            TextViewerActivity reader = openBook(host, backend, "{\"id\":\"c1\",\"name\":\"Ch1\",\"isFree\":true}");
            assertTrue("the book at the chapter end", run(() -> reader.findViewById(R.id.book_name) != null
                    && reader.findViewById(R.id.book_name).isShown(), 10000));
            TextView name = reader.findViewById(R.id.book_name);
            assertEquals("Moon River", name.getText().toString());
            assertTrue("the name beside the cover has its width", name.getWidth() > 0);
            // Climbs from the name to the view placed directly inside the PagebitmapAttachView;
            // the name must sit inside one, or the climb runs out of parents.
            View card = name;
            while (!(card.getParent() instanceof PagebitmapAttachView)) card = (View) card.getParent();
            View page = (View) card.getParent();
            // A top above 0 puts the card below the chapter's text rather than over it.
            assertTrue("below the chapter's text, not over it: " + card.getTop(), card.getTop() > 0);
            assertTrue("within the page", card.getBottom() <= page.getHeight());
            android.widget.ImageView coverView = card.findViewById(R.id.cover);
            assertTrue("the book's cover is loaded", run(() -> coverView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) coverView.getDrawable()).getBitmap().getWidth() == 6, 5000));

            // The chapter rating above it: its tip and five stars; the fifth star shows its words and tags.
            TextView tip = reader.findViewById(R.id.tip_tv);
            assertTrue("the rating is shown", tip != null && tip.isShown());
            assertEquals("Rate this chapter", tip.getText().toString());
            // score_5 is looked up by name, among the siblings of the tip.
            View fifth = ((View) tip.getParent()).findViewById(tip.getResources().getIdentifier("score_5", "id", reader.getPackageName()));
            fifth.performClick();
            assertEquals("Great", tip.getText().toString());
            assertTrue(fifth.isSelected());
            assertTrue(reader.findViewById(R.id.desc_group).isShown());
        }
    }

    /** A press on the page at (x, y), held for ms before the finger lifts. */
    private static void press(TextDraw draw, float x, float y, long ms) throws InterruptedException {
        // The down and up go straight to TextDraw with the looper moved ms between them, so 2000
        // makes a long press and 50 a tap. The closing 300 ms of wall time lets what the press set
        // off finish.
        long down = SystemClock.uptimeMillis();
        draw.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        draw.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run(() -> false, 300);
    }

    /** The items of the open note menu; empty when none is open. */
    private static List<String> noteMenu(TextViewerActivity reader) {
        List<String> items = new ArrayList<>();
        android.widget.PopupWindow menu = TextViewerActivity.getNotePopup(reader);
        // No popup, or a closed one, gives an empty list.
        ViewGroup row = menu != null && menu.isShowing() ? (ViewGroup) menu.getContentView() : null;
        for (int i = 0; row != null && i < row.getChildCount(); i++) {
            items.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return items;
    }

    private static List<String> menuOf(TextViewerActivity reader, int array) {
        List<String> items = new ArrayList<>();
        // The menu's expected items, in order, from a string array resource.
        for (String item : reader.getResources().getStringArray(array)) items.add(item);
        return items;
    }

    private static void choose(TextViewerActivity reader, int item) {
        ViewGroup row = (ViewGroup) TextViewerActivity.getNotePopup(reader).getContentView();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Clicks every item whose text matches the string resource.
            if (reader.getString(item).contentEquals(((TextView) row.getChildAt(i)).getText())) row.getChildAt(i).performClick();
        }
    }

    /** The middle of the first line of the page's paragraph i (0 is the title). */
    private static float lineY(TextDraw draw, int i) {
        // Adds half the font size to the paragraph's getLineHeight(); e.g. 120 with a size of 18
        // gives 129. The paragraphs must be ReadPageLayout for the cast to hold.
        return ((com.tormelin.bookread.text.readfile.ReadPageLayout) draw.getCurrentPage().getParagraphs().get(i)).getLineHeight()
                + ReadSettings.getInstance().getFontSize() / 2f;
    }

    /** Pixels of a note's yellow mark in a band of the screen. */
    private static int markPixels(TextViewerActivity reader, float top, float bottom) {
        Bitmap screen = screen(reader);
        int count = 0;
        for (int y = (int) top; y < bottom; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                int pixel = screen.getPixel(x, y);
                // The mark is yellow: red well above blue. White, black and neutral greys have red
                // and blue about equal, so they stay out of the count.
                if (android.graphics.Color.red(pixel) - android.graphics.Color.blue(pixel) > 60) count++;
            }
        }
        return count;
    }

    private static List<com.tormelin.bookread.book.BookNoteBean> savedNotes() {
        // A local file's notes have no book or chapter id.
        return com.tormelin.bookread.note.db.execute.NoteDbExecutor.getInstance().loadNotes(null, null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressOnALineOffersToNoteItAndATapOnTheNoteOffersToDeleteIt() throws Exception {
        TextViewerActivity reader = openTxt();
        TextDraw draw = reader.textDraw;
        float x = draw.getWidth() / 2f;
        float y = lineY(draw, 3);
        // Two seconds down on the line is a long press, which offers the add-note menu.
        press(draw, x, y, 2000);
        assertEquals(menuOf(reader, R.array.text_note_add), noteMenu(reader));
        android.view.WindowManager.LayoutParams place = (android.view.WindowManager.LayoutParams)
                TextViewerActivity.getNotePopup(reader).getContentView().getRootView().getLayoutParams();
        // The menu's bottom edge in the window: its y plus its height.
        int menuBottom = place.y + TextViewerActivity.getNotePopup(reader).getHeight();
        // Gravity TOP makes y a distance from the top; the bottom must be at the line or at most
        // 50 pixels above it.
        assertTrue("the menu sits just above the line: " + place.y, place.gravity == android.view.Gravity.TOP
                && menuBottom <= y && menuBottom > y - 50);

        choose(reader, R.string.book_note_old);
        assertTrue("the menu closes", noteMenu(reader).isEmpty());
        assertTrue("the line is kept as a note", run(() -> savedNotes().size() == 1, 3000));
        String line = draw.getCurrentPage().getParagraphs().get(3).getData().toString();
        // The note keeps the start of the line's paragraph.
        assertTrue(savedNotes().get(0).getContent(), line.startsWith(savedNotes().get(0).getContent()));
        // A band of 9 pixels on each side of the line's middle.
        assertTrue("marked on the page", run(() -> markPixels(reader, y - 9, y + 9) > 500, 2000));

        // A new reader on the same file must load the note and mark it again.
        TextViewerActivity again = openTxt();
        assertTrue("still marked in the reader opened again", run(() -> markPixels(again, y - 9, y + 9) > 500, 5000));
        // A short press on the marked line offers the edit menu instead.
        press(again.textDraw, x, y, 50);
        assertEquals(menuOf(again, R.array.text_note_edit), noteMenu(again));
        choose(again, R.string.readpage_cancelmark_button);
        assertTrue("the note is deleted", run(() -> savedNotes().isEmpty() && markPixels(again, y - 9, y + 9) == 0, 3000));
        // Only the mark goes; the text in the band is still drawn.
        assertTrue("its text stays", textPixels(screen(again), new Rect(0, (int) y - 9, draw.getWidth(), (int) y + 9)) > 0);
        assertTrue(noteMenu(again).isEmpty());
    }

    @Test
    public void theNoteMenusReportAnErrorAndCommentOnTheSelectedLineAndLeaveThePageTurning() throws Exception {
        try (TestBackend backend = new TestBackend()) {
            // The answer for 8100 offers one error type, Typo.
            backend.answer(8100, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"errorTypes\":[\"Typo\"]}]}");
            TextViewerActivity reader = openTxt();
            TextDraw draw = reader.textDraw;
            float x = draw.getWidth() / 2f;
            float y = lineY(draw, 3);
            TextParagraph paragraph = draw.getCurrentPage().getParagraphs().get(3);
            press(draw, x, y, 2000);
            choose(reader, R.string.readpage_error_button);
            assertTrue("the error types are asked", run(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
            android.app.AlertDialog types = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Picks the first and only type.
            types.getListView().performItemClick(types.getListView().getChildAt(0), 0, 0);
            // Two requests with qt=8100, one for the types and one for the report.
            assertTrue("the error is sent", run(() -> backend.requests.stream()
                    .filter(r -> "8100".equals(r.getRequestUrl().queryParameter("qt"))).count() == 2, 5000));
            // The last request is the report.
            okhttp3.HttpUrl report = backend.requests.get(backend.requests.size() - 1).getRequestUrl();
            assertEquals("Typo", report.queryParameter("errorType"));
            String sent = report.queryParameter("content");
            // The selection sent is over 20 characters long and begins the paragraph's text.
            assertTrue(sent, sent.length() > 20 && paragraph.getData().toString().startsWith(sent));

            press(draw, x, y, 50); // closes the selection
            press(draw, x, y, 2000);
            choose(reader, R.string.book_note_old);
            // The note's own menu: its comment opens on the paragraph with the noted line.
            press(draw, x, y, 50);
            // A tap on the noted line.
            assertEquals(menuOf(reader, R.array.text_note_edit), noteMenu(reader));
            choose(reader, R.string.label_para_comment);
            Intent comment = shadowOf(reader).getNextStartedActivity();
            assertEquals(ParagraphMarkActivity.class.getName(), comment.getComponent().getClassName());
            // The comment opens on the noted line's paragraph.
            assertEquals(paragraph.paragraphIndex, comment.getIntExtra(ParagraphMarkActivity.KEY_PARAGRAPH_INDEX, -1));
            String selected = comment.getStringExtra(ParagraphMarkActivity.KEY_PARAGRAPH_CONTENT);
            assertTrue(selected, selected.length() > 20 && paragraph.getData().toString().startsWith(selected));

            // With the menu closed the page takes taps again: one at its top right corner turns it.
            assertTrue(noteMenu(reader).isEmpty());
            // A tap near the page's top right corner turns it forward.
            press(draw, draw.getWidth() - 10, 10, 50);
            assertTrue("the page turns", run(() -> draw.getCurrentPage().getStartOffset() > 0, 5000));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linesBreakBetweenWordsAndNoLineStartsWithASpace() {
        // No view is involved: the layout is checked through typeset with a paint of size 18 and a
        // width of 320.
        Paint paint = new Paint();
        paint.setTextSize(18);
        StringBuffer text = new StringBuffer("Paragraph 0 of a long story told line by line, with more words to wrap around the screen.");
        int[] lineStarts = new int[20];
        TextLayoutFactory.create(paint, 320, 0).typeset(text, lineStarts, 0);
        // The text needs more than one line at this width.
        assertTrue(lineStarts[1] > 0);
        for (int line = 1; line < lineStarts.length && lineStarts[line] >= 0; line++) {
            // Every start after the first follows a space: no word is cut, and no line starts with
            // the space between words. Starts are read until a negative entry or the array's end.
            assertEquals(text.substring(lineStarts[line]), ' ', text.charAt(lineStarts[line] - 1));
        }
    }

    /** Opens book 701 at a free one-page chapter followed by the paid, unbought chapter paid (30 coins, balance 120). */
    private static TextViewerActivity openWithPaidChapter(FragmentActivity host, TestBackend backend, String paid) throws Exception {
        // The answer for 20018 carries status 1, a balance, a message, and the preview's lines.
        backend.answer(20018, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"status\":1,\"isMoneyEnough\":true,"
                + "\"money\":120,\"giftMoney\":5,\"message\":\"30 coins\",\"forAmountNotEnough\":{\"fewLines\":\"The preview of chapter two.\"}}]}");
        // The paid chapter's own url points at the backend with code 20002 and its id.
        return openBook(host, backend, "{\"id\":\"c1\",\"name\":\"Ch1\",\"isFree\":true},"
                + "{\"id\":\"" + paid + "\",\"name\":\"Paid\",\"isFree\":false,\"coin\":\"30\",\"url\":\"" + backend.url("/") + "?qt=20002&chapterId=" + paid + "\"}");
    }

    @Test
    public void aTurnPastAFreeChapterIntoAPaidOneShowsItsPreviewWithThePayPanelWhoseUnlockBuysIt() throws Exception {
        forgetEarlierReaders();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            // A chapter of its own: previews are kept under the storage root, which outlives a test.
            TextViewerActivity reader = openWithPaidChapter(host, backend, "p2");
            TextDraw draw = reader.textDraw;
            // The free chapter is one page: the paid one's preview comes next and right turns to it.
            assertTrue("the preview is laid out after the free chapter", run(() -> draw.getPageBitmaps().get(3) != null
                    && draw.getPageBitmaps().get(3).getChapterInfo().chapterIndex == 1, 15000));
            // The free chapter is one page, so one right key reaches the paid preview.
            key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(run(() -> draw.getCurrentPage() != null && draw.getCurrentPage().getChapterInfo().chapterIndex == 1, 10000));
            assertTrue(texts(draw.getCurrentPage()).contains("The preview of chapter two."));
            // The turn's animation moves on as the screen is drawn, frame by frame.
            Canvas frame = new Canvas(Bitmap.createBitmap(draw.getWidth(), draw.getHeight(), Bitmap.Config.ARGB_8888));
            assertTrue("the pay panel is on the page", run(() -> {
                reader.getWindow().getDecorView().draw(frame);
                return reader.findViewById(R.id.unlock) != null && reader.findViewById(R.id.unlock).isShown();
            }, 5000));
            // The pay panel shows the message from the answer.
            assertEquals("30 coins", ((TextView) reader.findViewById(R.id.msg_unlock)).getText().toString());
            TextView unlock = reader.findViewById(R.id.unlock);
            assertEquals(reader.getString(R.string.unlock_now), unlock.getText().toString());

            // Unlock buys the chapter (20002) and its text replaces the preview.
            backend.answer(20002, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"downloadUrl\":\""
                    + backend.url("/") + "?qt=20003\",\"money\":90,\"giftMoney\":5}]}");
            // The answer for 20002 points its download at code 20003, whose body is the chapter's
            // text.
            backend.answer(20003, "Chapter 2 line 0.\n");
            unlock.performClick();
            assertTrue("the bought chapter is shown", run(() -> draw.getCurrentPage() != null
                    && texts(draw.getCurrentPage()).contains("Chapter 2 line 0."), 10000));
            // The unlock bought the chapter shown, by its id.
            assertEquals("p2", backend.request(20002).getRequestUrl().queryParameter("chapterId"));
        }
    }

    @Test
    public void theBatchIconRightAfterOpeningAsksForTheChapterOnScreenAndShowsTheAnswer() throws Exception {
        forgetEarlierReaders();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            // The answers for the batch offer (80009) and its message (20004).
            backend.answer(80009, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"hasBatchDown\":true}]}");
            backend.answer(20004, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"item\":{"
                    + "\"message\":\"Buy the next 10 chapters for 300 coins?\",\"href\":\"" + backend.url("/") + "?qt=20006\"}}]}");
            TextViewerActivity reader = openBook(host, backend, "{\"id\":\"c1\",\"name\":\"Ch1\",\"isFree\":true},"
                    + "{\"id\":\"c2\",\"name\":\"Ch2\",\"isFree\":false,\"coin\":\"30\"}");
            TextViewerActivity.showMenu(reader);
            View batch = reader.findViewById(R.id.image_batch_load);
            assertTrue(run(batch::isShown, 3000));
            batch.performClick();
            assertTrue(run(() -> backend.request(20004) != null, 5000));
            // The batch request names the chapter and the book on screen.
            assertEquals("c1", backend.request(20004).getRequestUrl().queryParameter("ChapterId"));
            assertEquals("701", backend.request(20004).getRequestUrl().queryParameter("BookId"));
            // A wait dialog may show first, while the answer comes.
            assertTrue("the answer's message is shown", run(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                    && texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains("Buy the next 10 chapters for 300 coins?"), 5000));
        }
    }

    /**
     * Earlier tests' readers stay registered with the process-wide LocalBroadcastManager and would
     * take a reload first; ClickUtils' throttle keeps its last (test clock) times across tests.
     */
    private static void forgetEarlierReaders() throws Exception {
        // With mInstance null, the next LocalBroadcastManager.getInstance makes a new manager, and
        // the readers that registered with the old one no longer hear its broadcasts.
        Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // ClickUtils keeps its last click times in a static map named LAST; clearing it lets the
        // first tap of this test count.
        Field last = com.tormelin.commonlib.utils.ClickUtils.class.getDeclaredField("LAST");
        last.setAccessible(true);
        ((java.util.Map<?, ?>) last.get(null)).clear();
    }

    /** The texts of the views under a view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first, each view before its children.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Opens the menu with the menu key, taps its listen button and lets the text-to-speech engine
     * come up. Robolectric's engine would finish each utterance at once; here the returned
     * listener is told when one is done, as the engine tells it after reading it out.
     */
    private static UtteranceProgressListener listen(TextViewerActivity reader) throws InterruptedException {
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        View listen = reader.findViewById(R.id.btn_real_voice);
        assertTrue(run(listen::isShown, 3000));
        tap(reader, listen);
        // The engine the reader made on the tap.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("the engine is started", tts);
        UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();
        // The reader's listener is taken first and then removed from the engine, so only the test
        // tells it when an utterance is done.
        tts.setOnUtteranceProgressListener(null);
        // The engine is reported ready by hand; the reader starts speaking after that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        run(() -> false, 200);
        return engine;
    }

    /** The texts given to the engine so far, in order. */
    private static List<String> spoken() {
        // Every text handed to the last engine, in the order spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }


    @Test
    public void listenFromTheMenuReadsThePageLinesInOrderThenTurnsAndReadsTheNextPagesFirstLine() throws Exception {
        TestBackend.onWifi();
        TextViewerActivity reader = openTxt();
        TextPage page = reader.textDraw.getCurrentPage();
        List<String> shown = texts(page);
        // The first paragraph is the file's name without its extension.
        assertEquals("the file's name above its lines", "story", shown.remove(0));
        assertTrue(shown.toString(), shown.size() > 3);
        // The page's lines as one string, to compare with what was spoken.
        String lines = String.join("", shown);

        UtteranceProgressListener engine = listen(reader);
        StringBuilder heard = new StringBuilder();
        int said = 0;
        // Each round hears one queued text, marks it done, and draws frames for 160 ms. It stops
        // once the whole page has been heard or nothing more is queued.
        while (heard.length() < lines.length() && said < spoken().size()) {
            assertSame("the page stays while its lines are read", page, reader.textDraw.getCurrentPage());
            heard.append(spoken().get(said++));
            engine.onDone("u" + said);
            frames(reader, 160);
        }
        assertEquals("the page's lines, in order", lines, heard.toString());

        // After the page's last text is done, the reader turns the page on its own.
        assertTrue("then the page turns", run(() -> { frame(reader); return reader.textDraw.getCurrentPage() != page; }, 3000));
        String next = texts(reader.textDraw.getCurrentPage()).get(0);
        assertTrue(next, next.startsWith("Paragraph " + shown.size() + " "));
        // The next text spoken must begin the new page's first line.
        assertTrue("and its first line is read: " + spoken(), spoken().size() > said && spoken().get(said).length() > 10 && next.startsWith(spoken().get(said)));
    }

    @Test
    public void theMenuKeyOrBackWhileListeningEndsItWithAToastAndTheNextKeyActsAsUsual() throws Exception {
        TestBackend.onWifi();
        TextViewerActivity reader = openTxt();
        UtteranceProgressListener engine = listen(reader);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue("reading aloud", spoken().size() > 0);
        View menu = reader.findViewById(R.id.tool);
        String ended = reader.getString(R.string.display_end_listening);

        // The menu key while listening.
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        run(() -> false, 300);
        assertEquals(ended, ShadowToast.getTextOfLatestToast());
        assertTrue("speaking stops", shadowOf(tts).isStopped());
        int said = spoken().size();
        // A late onDone for an utterance from before the stop must not make the reader speak
        // again.
        engine.onDone("u1");
        run(() -> false, 300);
        assertEquals("nothing more is read", said, spoken().size());
        // The key that ends listening opens no menu.
        assertFalse("that key only ended listening", menu.isShown());
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        assertTrue("the next menu key opens the menu", run(menu::isShown, 3000));

        // Listening again from the menu, back ends it the same way and the next back leaves.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        tap(reader, reader.findViewById(R.id.btn_real_voice));
        // Speaking again means more texts than before the first stop.
        assertTrue("reading aloud again", run(() -> spoken().size() > said, 3000));
        windowKey(reader, KeyEvent.KEYCODE_BACK);
        run(() -> false, 300);
        assertEquals(ended, ShadowToast.getTextOfLatestToast());
        assertTrue("speaking stops", shadowOf(tts).isStopped());
        // The back that ends listening does not leave.
        assertFalse("that back only ended listening", reader.isFinishing());
        windowKey(reader, KeyEvent.KEYCODE_BACK);
        assertTrue("the next back leaves the reader", run(reader::isFinishing, 5000));
    }

    /**
     * Opens book 1616 (chapters c1-c3 named Ch1-Ch3, each file in its download folder, 40004 and
     * 80009 answered) at Ch2 and opens the menu with the menu key.
     */
    private static TextViewerActivity openAtCh2WithMenu(FragmentActivity host, TestBackend backend) throws Exception {
        // Sixty lines a chapter, opened at the second chapter.
        return openWithMenu(host, backend, 2, 60);
    }

    /** As above, at chapter at (1 to 3), each chapter of the given number of lines. */
    private static TextViewerActivity openWithMenu(FragmentActivity host, TestBackend backend, int at, int lines) throws Exception {
        forgetEarlierReaders();
        StringBuilder list = new StringBuilder();
        File[] files = new File[3];
        for (int c = 1; c <= 3; c++) {
            // The chapter files go in book 1616's download folder, every chapter free.
            files[c - 1] = new File(StorageUtil.toAbsolutePath("/download/" + BookPathUtil.getBookDirName("1616") + "/c" + c + ".nd"));
            files[c - 1].getParentFile().mkdirs();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < lines; i++) text.append("Chapter ").append(c).append(" line ").append(i).append(".\n");
            Files.write(files[c - 1].toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            list.append(c == 1 ? "" : ",").append("{\"id\":\"c").append(c).append("\",\"name\":\"Ch").append(c).append("\",\"isFree\":true}");
        }
        backend.answer(1007, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"normalBaseUrl\":\"\","
                + "\"bookInfoDetail\":{\"bookName\":\"B\"},\"pandanotes\":[" + list + "]}]}");
        backend.answer(40004, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"bookName\":\"B\",\"authorName\":\"A\"}]}");
        backend.answer(80009, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"hasBatchDown\":true}]}");
        TextViewerActivity.openBookFromFile(host,
                new ReaderLaunchParams(files[at - 1].getAbsolutePath(), "Ch" + at, at - 1, null, false, "1616", "c" + at), false);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView chapterName = reader.findViewById(R.id.tv_percent_chapter);
        // Waits for the label to name the chapter opened.
        assertTrue(run(() -> reader.textDraw.getCurrentPage() != null && ("Ch" + at).contentEquals(chapterName.getText()), 15000));
        assertTrue(texts(reader.textDraw.getCurrentPage()).contains("Chapter " + at + " line 0."));
        run(() -> false, 1000);
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        // The menu counts as open once its top bar and its previous-chapter button show.
        assertTrue("the menu key opens the menu", run(() -> reader.findViewById(R.id.tool_top).isShown()
                && reader.findViewById(R.id.button_backwark).isShown(), 3000));
        return reader;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMenusPreviousChapterShowsThePreviousChapterOnItsLastPageAndRightGoesOnToTheNext() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            // Two hundred lines a chapter, so each chapter spans many pages.
            TextViewerActivity reader = openWithMenu(host, backend, 3, 200);
            TextView chapterName = reader.findViewById(R.id.tv_percent_chapter);
            // From the third chapter, then from the second (the menu stays open): the chapter
            // before, on its last page, which stays while the chapters around it are fetched.
            for (int c = 2; c >= 1; c--) {
                String last = "Chapter " + c + " line 199.";
                tap(reader, reader.findViewById(R.id.button_backwark));
                assertTrue("chapter " + c + "'s last lines are shown", run(() -> reader.textDraw.getCurrentPage() != null
                        && texts(reader.textDraw.getCurrentPage()).contains(last), 10000));
                // Two seconds of frames while neighbouring chapters load; the page must not move
                // off the chapter's end.
                frames(reader, 2000);
                assertEquals("Ch" + c, chapterName.getText().toString());
                List<String> shown = texts(reader.textDraw.getCurrentPage());
                // Still the last lines, never the chapter's first page.
                assertTrue("and stay: " + shown, shown.contains(last) && !shown.contains("Chapter " + c + " line 0."));
            }
            windowKey(reader, KeyEvent.KEYCODE_MENU);
            assertTrue(run(() -> !reader.findViewById(R.id.button_backwark).isShown(), 3000));
            // The menu is closed now, so right turns the page.
            windowKey(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue("right shows the next chapter's first page", run(() -> {
                frame(reader);
                // The turn must have ended, not just started.
                return texts(reader.textDraw.getCurrentPage()).contains("Chapter 2 line 0.") && !reader.textDraw.isTurnRunning();
            }, 10000));
            // The page's title paragraph names the chapter.
            assertEquals("Ch2", texts(reader.textDraw.getCurrentPage()).get(0));
        }
    }

    @Test
    public void theMenusBrightnessShowsItsPanel() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            TextViewerActivity reader = openAtCh2WithMenu(host, backend);
            assertTrue(run(() -> reader.findViewById(R.id.btn_lighting).isShown(), 3000));
            // The panel may not be inflated yet; null and hidden both count as not shown.
            assertTrue(reader.findViewById(R.id.panel_brightness) == null || !reader.findViewById(R.id.panel_brightness).isShown());
            tap(reader, reader.findViewById(R.id.btn_lighting));
            assertTrue("the brightness panel shows", run(() -> reader.findViewById(R.id.panel_brightness) != null
                    && reader.findViewById(R.id.panel_brightness).isShown(), 3000));
        }
    }

    @Test
    public void aTouchOnTheMenusBackArrowLeavesTheReader() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            TextViewerActivity reader = openAtCh2WithMenu(host, backend);
            tap(reader, reader.findViewById(R.id.top_back));
            assertTrue("the back arrow leaves the reader", run(reader::isFinishing, 5000));
        }
    }

    @Test
    public void theMenusNextChapterShowsTheNextChapterByItsNameInTheSameReader() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            TextViewerActivity reader = openAtCh2WithMenu(host, backend);
            TextView chapterName = reader.findViewById(R.id.tv_percent_chapter);
            tap(reader, reader.findViewById(R.id.button_forware));
            assertTrue("the next chapter is shown", run(() -> reader.textDraw.getCurrentPage() != null
                    && texts(reader.textDraw.getCurrentPage()).contains("Chapter 3 line 0."), 10000));
            assertTrue("named as in the chapter list", run(() -> "Ch3".contentEquals(chapterName.getText()), 5000));
            run(() -> false, 1000);
            assertEquals("Ch3", chapterName.getText().toString());
            assertEquals("Ch3", texts(reader.textDraw.getCurrentPage()).get(0));
            assertNull("no second reader", shadowOf(reader).getNextStartedActivity());
            assertFalse(reader.isFinishing());
        }
    }

    /** A tap given to the window that shows the view (the reader's or a popup's), at its centre. */
    private static void tapIn(TextViewerActivity reader, View view) {
        // The events go to the root of the view's own window, so views in popups, whose root is
        // not the reader's window, are reached too.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Three 16 ms frames let the tap's work and any animation run.
        for (int f = 0; f < 3; f++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            frame(reader);
        }
    }

    @Test
    public void eachPageTurnChoiceTurnsThePageWithTheKeysAlsoInTheReaderOpenedAgain() throws Exception {
        // Simulate, None and Slide (rows 0, 3 and 1 of the dialog); Slide, the default, comes last.
        for (int choice : new int[]{0, 3, 1}) {
            TextViewerActivity reader = openTxt();
            windowKey(reader, KeyEvent.KEYCODE_MENU);
            assertTrue(run(() -> reader.findViewById(R.id.more_setting).isShown(), 3000));
            tap(reader, reader.findViewById(R.id.more_setting));
            // Opens the page turn list in its own popup.
            tapIn(reader, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_page_turn));
            ViewGroup modes = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            tapIn(reader, modes.getChildAt(choice));
            windowKey(reader, KeyEvent.KEYCODE_BACK);
            assertTrue(run(() -> !reader.findViewById(R.id.tool).isShown(), 3000));
            // The turn choice is checked in this reader and then in a new one, which must read it
            // from the saved settings.
            for (TextViewerActivity r : new TextViewerActivity[]{reader, openTxt()}) {
                TextDraw draw = r.textDraw;
                assertTrue(run(() -> draw.getPageBitmaps().get(3) != null, 10000));
                long first = draw.getCurrentPage().getStartOffset();
                // The next page's start, known before the key is pressed.
                long next = draw.getPageBitmaps().get(3).getStartOffset();
                windowKey(r, KeyEvent.KEYCODE_DPAD_RIGHT);
                assertTrue("choice " + choice + ": right shows the next page", run(() -> {
                    frame(r);
                    // Each poll draws a frame, since the turn only moves on as the screen is
                    // drawn, and waits for the turn to end.
                    return draw.getCurrentPage() != null && draw.getCurrentPage().getStartOffset() == next && !draw.isTurnRunning();
                }, 10000));
                windowKey(r, KeyEvent.KEYCODE_DPAD_LEFT);
                assertTrue("choice " + choice + ": left shows the page before", run(() -> {
                    frame(r);
                    return draw.getCurrentPage() != null && draw.getCurrentPage().getStartOffset() == first && !draw.isTurnRunning();
                }, 10000));
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp") // room for all five themes
    public void theNightThemeChosenInTheSettingsPanelShowsThePageInItsColours() throws Exception {
        TextViewerActivity reader = openTxt();
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        assertTrue(run(() -> reader.findViewById(R.id.more_setting).isShown(), 3000));
        tap(reader, reader.findViewById(R.id.more_setting));
        ViewGroup themes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scheme_list);
        // The five themes are rows laid out in the list.
        assertTrue(run(() -> themes.getChildCount() == 5, 3000));
        tapIn(reader, themes.getChildAt(4)); // the night theme: text 0xFF8A8A8E on 0xFF1C1C1E
        windowKey(reader, KeyEvent.KEYCODE_BACK);
        assertTrue(run(() -> !reader.findViewById(R.id.tool).isShown(), 3000));
        assertTrue("the page is dark with grey text", run(() -> {
            Bitmap s = screen(reader);
            int[] night = new int[2];
            for (int x = 0; x < s.getWidth(); x++) {
                for (int y = 0; y < s.getHeight(); y++) {
                    if ((s.getPixel(x, y) & 0xC0C0C0) == 0) night[0]++; // dark, as 0xFF1C1C1E in the 16-bit page background
                    if (s.getPixel(x, y) == 0xFF8A8A8E) night[1]++;
                }
            }
            // More than half the screen is dark, and more than 500 pixels are exactly the night
            // text colour.
            return night[0] > s.getWidth() * s.getHeight() / 2 && night[1] > 500;
        }, 5000));
    }

    /** The main thread run and the screen drawn for ms, as between two touches (a turn ends within it). */
    private static void frames(TextViewerActivity reader, int ms) {
        // Runs ceil(ms / 16) frames of 16 ms each, e.g. 500 gives 32 frames, 512 ms on the looper.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            frame(reader);
        }
    }

    @Test
    public void tapsOnTheMenuOrTheMiddleTurnNoPageAndTapsAndSwipesAtTheSidesTurnOnePageEachWay() throws Exception {
        TextViewerActivity reader = openTxt();
        TextDraw draw = reader.textDraw;
        assertTrue(run(() -> draw.getPageBitmaps().get(3) != null, 15000));
        long second = draw.getPageBitmaps().get(3).getStartOffset();
        float w = draw.getWidth();
        float y = draw.getHeight() / 2f;
        View menu = reader.findViewById(R.id.tool);
        // A tap through the window at the page's middle.
        finger(reader, w / 2, y, w / 2, y);
        frames(reader, 500);
        assertTrue("a tap in the middle opens the menu", menu.isShown());
        tap(reader, reader.findViewById(R.id.more_setting));
        frames(reader, 500);
        // Still the file's first page.
        assertEquals("and turns no page, nor does a tap on its items", 0, draw.getCurrentPage().getStartOffset());
        windowKey(reader, KeyEvent.KEYCODE_BACK);
        frames(reader, 500);
        assertFalse(menu.isShown());

        // Right and left taps, then a swipe to the left and one to the right (off the edge that swipes back).
        float[][] gestures = {{w - 20, y, w - 20, y}, {20, y, 20, y},
                {w * .97f, y, w * .8f, y, w * .6f, y, w * .4f, y, w * .12f, y}, {w * .12f, y, w * .3f, y, w * .5f, y, w * .7f, y, w * .9f, y}};
        // Expected starts after each gesture: the second page, then the first, the second again,
        // then the first again.
        long[] pages = {second, 0, second, 0};
        for (int i = 0; i < gestures.length; i++) {
            finger(reader, gestures[i]);
            frames(reader, 500);
            assertEquals("gesture " + i, pages[i], draw.getCurrentPage().getStartOffset());
        }
    }

    @Test
    public void afterTapTurnsRevokeTakesAJumpWithTheProgressBarBackToThePageBefore() throws Exception {
        TextViewerActivity reader = openTxt();
        TextDraw draw = reader.textDraw;
        float w = draw.getWidth();
        float y = draw.getHeight() / 2f;
        assertTrue(run(() -> draw.getPageBitmaps().get(3) != null, 15000));
        long second = draw.getPageBitmaps().get(3).getStartOffset();
        // Two right taps, each once the next page is ready.
        for (int i = 0; i < 2; i++) {
            assertTrue(run(() -> draw.getPageBitmaps().get(3) != null, 15000));
            finger(reader, w - 20, y, w - 20, y);
            frames(reader, 500);
        }
        long before = draw.getCurrentPage().getStartOffset();
        // Two pages on is past the second page.
        assertTrue("two pages on", before > second);
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        frames(reader, 500);
        View seek = reader.findViewById(R.id.seek);
        assertTrue(seek.isShown());
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        float sy = at[1] + seek.getHeight() / 2f;
        // The finger drags the bar from its start through its middle to 80%.
        finger(reader, at[0] + 1, sy, at[0] + seek.getWidth() / 2f, sy, at[0] + seek.getWidth() * .8f, sy);
        assertTrue("the page far into the file", run(() -> draw.getCurrentPage() != null
                && draw.getCurrentPage().getStartOffset() > txt.length() / 2, 10000));
        View revoke = reader.findViewById(R.id.button_revoke);
        assertTrue("revoke can go back", run(revoke::isEnabled, 3000));
        // revoke goes back to the place before the jump, two pages in, not to the file's start.
        tap(reader, revoke);
        assertTrue("revoke returns to the page before the jump", run(() -> {
            frame(reader);
            return draw.getCurrentPage() != null && draw.getCurrentPage().getStartOffset() == before;
        }, 10000));
    }

    @Test
    public void tapsFromAFreeChapterIntoAPaidOneShowItsPayPanel() throws Exception {
        forgetEarlierReaders();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            // A chapter id of its own, as previews outlive a test; the free chapter is one page.
            TextViewerActivity reader = openWithPaidChapter(host, backend, "p3");
            TextDraw draw = reader.textDraw;
            assertTrue(run(() -> draw.getPageBitmaps().get(3) != null
                    && draw.getPageBitmaps().get(3).getChapterInfo().chapterIndex == 1, 15000));
            // A right tap at the page's edge takes the turn.
            finger(reader, draw.getWidth() - 20, draw.getHeight() / 2f, draw.getWidth() - 20, draw.getHeight() / 2f);
            assertTrue("the preview with the pay panel on the page", run(() -> {
                frame(reader);
                return draw.getCurrentPage() != null && texts(draw.getCurrentPage()).contains("The preview of chapter two.")
                        && reader.findViewById(R.id.unlock) != null && reader.findViewById(R.id.unlock).isShown();
            }, 5000));
            assertEquals("30 coins", ((TextView) reader.findViewById(R.id.msg_unlock)).getText().toString());
        }
    }

    @Test
    public void afterSwipesATapOnASavedNoteOpensItsMenu() throws Exception {
        TextViewerActivity reader = openTxt();
        TextDraw draw = reader.textDraw;
        float x = draw.getWidth() / 2f;
        float y = lineY(draw, 3);
        // A long press: the finger rests on the line for two seconds.
        float[] rest = new float[84];
        // Forty-two resting points, each followed by 48 ms of frames: from down to up is 41 × 48 =
        // 1968 ms.
        for (int i = 0; i < rest.length; i += 2) {
            rest[i] = x;
            rest[i + 1] = y;
        }
        finger(reader, rest);
        choose(reader, R.string.book_note_old);
        assertTrue(run(() -> savedNotes().size() == 1, 3000));
        frames(reader, 500);
        float w = draw.getWidth();
        // A swipe to the left turns a page forward.
        finger(reader, w * .97f, y, w * .8f, y, w * .6f, y, w * .4f, y, w * .12f, y);
        frames(reader, 500);
        // A swipe to the right turns it back.
        finger(reader, w * .12f, y, w * .3f, y, w * .5f, y, w * .7f, y, w * .9f, y);
        frames(reader, 500);
        assertEquals("back on the first page", 0, draw.getCurrentPage().getStartOffset());
        // A tap on the noted line must still find the note after the swipes.
        finger(reader, x, y, x, y);
        assertEquals(menuOf(reader, R.array.text_note_edit), noteMenu(reader));
    }

    /** The page turn choice in the given row of the menu's "Page turn" dialog, the menu closed after. */
    private static void choosePageTurn(TextViewerActivity reader, int row) throws InterruptedException {
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        assertTrue(run(() -> reader.findViewById(R.id.more_setting).isShown(), 3000));
        tap(reader, reader.findViewById(R.id.more_setting));
        tapIn(reader, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title_page_turn));
        // Rows in the list's order, as in the settings tests: 1 is Slide and 2 is Scroll.
        tapIn(reader, ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(row));
        windowKey(reader, KeyEvent.KEYCODE_BACK);
        // Back closes the menu so later keys reach the page.
        assertTrue(run(() -> !reader.findViewById(R.id.tool).isShown(), 3000));
    }

    /**
     * The page drawn across the top of the page view in Scroll (at 0), or the page drawn right above
     * (-1) or below (1) it, checking on the way that the pages are drawn one below the other.
     */
    private static TextPage drawn(TextDraw draw, int at) {
        // Walks slots 0 to 4 in order, skipping empty ones. Each page's top must equal the
        // previous page's top plus its drawn height, within half a pixel.
        List<TextPage> pages = new ArrayList<>();
        int top = -1;
        for (int i = 0; i < 5; i++) {
            TextPage page = draw.getPageBitmaps().get(i);
            if (page == null) continue;
            if (!pages.isEmpty()) {
                TextPage above = pages.get(pages.size() - 1);
                assertEquals("drawn under the page before", above.getMinYOffset() + above.getDrawHeight(), page.getMinYOffset(), 0.5f);
            }
            // The page covering y = 0; e.g. tops of -300 and 500 with heights of 800 make the
            // first one the top.
            if (page.getMinYOffset() <= 0 && page.getMinYOffset() + page.getDrawHeight() > 0) top = pages.size();
            pages.add(page);
        }
        // Null when no page covers the top or the asked offset is out of range.
        return top < 0 || top + at < 0 || top + at >= pages.size() ? null : pages.get(top + at);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScrollChoiceScrollsThePagesDrawnOneBelowTheOtherWithTheKeysAndAFingerAlsoInTheReaderOpenedAgain() throws Exception {
        TextViewerActivity reader = openTxt();
        // Row 2 is Scroll.
        choosePageTurn(reader, 2);
        TextViewerActivity last = reader;
        for (TextViewerActivity r : new TextViewerActivity[]{reader, openTxt()}) {
            TextDraw draw = r.textDraw;
            int[] at = new int[2];
            draw.getLocationInWindow(at);
            // Text is drawn down the whole page view: at the top, middle and bottom of its text area.
            Rect[] bands = new Rect[3];
            for (int b = 0; b < 3; b++) {
                // Three bands across the page view: from 2/8 to 3/8, 4/8 to 5/8 and 6/8 to 7/8 of
                // its height, e.g. 200 to 300, 400 to 500 and 600 to 700 for a height of 800.
                bands[b] = new Rect(at[0], at[1] + draw.getHeight() * (2 + 2 * b) / 8, at[0] + draw.getWidth(), at[1] + draw.getHeight() * (3 + 2 * b) / 8);
            }
            assertTrue(run(() -> {
                frame(r);
                return drawn(draw, 0) != null;
            }, 10000));
            assertEquals("the file's start at the top", "story", texts(drawn(draw, 0)).get(0));
            // Exactly at the top, not scrolled at all.
            assertEquals(0, drawn(draw, 0).getMinYOffset(), 0);
            // Each right key scrolls a screen on: the text drawn below the page at the top comes up
            // to the top.
            for (int turn = 0; turn < 3; turn++) {
                assertTrue(run(() -> {
                    frame(r);
                    return drawn(draw, 1) != null;
                }, 10000));
                for (Rect band : bands) assertTrue("text drawn in " + band, textPixels(screen(r), band) > 0);
                // The text below the top page, taken before the key.
                List<String> below = texts(drawn(draw, 1));
                windowKey(r, KeyEvent.KEYCODE_DPAD_RIGHT);
                assertTrue("right scrolls later text to the top", run(() -> {
                    frame(r);
                    // After the scroll that text is at the top.
                    return !draw.isTurnRunning() && texts(drawn(draw, 0)).equals(below);
                }, 10000));
            }
            // Left keys scroll back, each drawing the text lower, till the file's start is at the top.
            for (int turn = 0; !(texts(drawn(draw, 0)).get(0).equals("story") && drawn(draw, 0).getMinYOffset() == 0); turn++) {
                // The loop runs until the file's start is back at the top; more than six left keys
                // fails.
                assertTrue("at the start after a few left keys", turn < 6);
                TextPage top = drawn(draw, 0);
                float y0 = top.getMinYOffset();
                assertTrue(run(() -> {
                    frame(r);
                    // The page above must be laid out unless the top page is already the file's
                    // first.
                    return drawn(draw, -1) != null || texts(top).get(0).equals("story");
                }, 10000));
                windowKey(r, KeyEvent.KEYCODE_DPAD_LEFT);
                assertTrue("left scrolls the text down", run(() -> {
                    frame(r);
                    // The top page's offset grows, so its text moves down.
                    return !draw.isTurnRunning() && top.getMinYOffset() > y0;
                }, 10000));
                for (Rect band : bands) assertTrue("text drawn in " + band, textPixels(screen(r), band) > 0);
            }

            // A finger moved up the page moves the text up with it.
            TextPage page = drawn(draw, 1);
            // The page below the top, whose top is followed.
            float y0 = page.getMinYOffset();
            float x = at[0] + draw.getWidth() / 2f;
            float y = at[1] + draw.getHeight() * 3 / 4f;
            // The finger moves up by 160 pixels in four steps of 40.
            finger(r, x, y, x, y - 40, x, y - 80, x, y - 120, x, y - 160);
            frame(r);
            // The text moved more than 50 pixels up.
            assertTrue("the text drawn higher", page.getMinYOffset() < y0 - 50);
            for (Rect band : bands) assertTrue("text drawn in " + band, textPixels(screen(r), band) > 0);
            last = r;
        }
        // Slide, the default, again.
        choosePageTurn(last, 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inScrollTheTimeAndPercentRowIsALineHighAtTheBottomUnderTheText() throws Exception {
        TextViewerActivity reader = openTxt();
        choosePageTurn(reader, 2);
        ViewGroup root = reader.findViewById(R.id.textbrowseview);
        View row = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            // The banner is found among the root's children by its class.
            if (root.getChildAt(i) instanceof com.tormelin.bookread.text.textpanel.StateBannerView) row = root.getChildAt(i);
        }
        for (int turn = 0; turn < 2; turn++) {
            // First as opened, then after one right key.
            if (turn == 1) windowKey(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
            frames(reader, 1000);
            assertTrue(row.isShown());
            // More than 0 and under two font sizes high.
            assertTrue("about a line high: " + row.getHeight(), row.getHeight() > 0 && row.getHeight() < 2 * ReadSettings.getInstance().getFontSize());
            int[] at = new int[2];
            row.getLocationInWindow(at);
            Bitmap s = screen(reader);
            Rect r = new Rect(at[0], at[1], at[0] + row.getWidth(), at[1] + row.getHeight());
            int rowPixels = 0, elsewhere = 0;
            for (int x = 0; x < s.getWidth(); x++) {
                for (int y = 0; y < s.getHeight(); y++) {
                    // The banner colour counts inside the row and elsewhere.
                    if (s.getPixel(x, y) == ReadSettings.getInstance().getBannerColor()) {
                        if (r.contains(x, y)) rowPixels++; else elsewhere++;
                    }
                }
            }
            assertTrue("the row drawn in its place", rowPixels > 0);
            assertEquals("and nowhere else", 0, elsewhere);
            assertEquals("no text under it", 0, textPixels(s, r));
            // A band three rows high right above the row.
            assertTrue("text right above it", textPixels(s, new Rect(0, r.top - 3 * row.getHeight(), s.getWidth(), r.top)) > 0);
            // The row's bottom is the root's bottom.
            assertEquals("at the bottom", root.getHeight(), row.getBottom());
        }
        // Slide, the default, again.
        choosePageTurn(reader, 1);
    }

    /** The lines of text drawn on a page, top to bottom. */
    private static List<String> lines(TextPage page) {
        List<String> lines = new ArrayList<>();
        // The positions array holds an x and a y for each character, so entry 2i + 1 is character
        // i's y. A new line starts where the y changes, e.g. "ab" at y 20 and "c" at y 44 give
        // ["ab", "c"].
        StringBuffer text = page.getRenderer().getText(0);
        float[] at = page.getRenderer().getPositions(0);
        for (int i = 0; at != null && i < text.length(); i++) {
            if (i == 0 || at[2 * i + 1] != at[2 * i - 1]) lines.add("");
            lines.set(lines.size() - 1, lines.get(lines.size() - 1) + text.charAt(i));
        }
        return lines;
    }

    /**
     * A TXT of 150 lines that wrap on the screen, opened at the first text size (the settings of an
     * earlier test's reader keep its size) and read on with the given right keys.
     */
    private ActivityController<TextViewerActivity> ferry(int keys) throws Exception {
        // 18 sp is level 6; it is stored only when the app context already exists.
        if (ReaderApp.getContext() != null) ReadSettings.getInstance().saveFontSize(18, false);
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 150; i++) sb.append(String.format("Line %03d: the ferry crossed the grey river twice before the lamps were lit.\n", i));
        Files.write(txt.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class).putExtra("absolutePath", txt.getAbsolutePath())).setup();
        TextDraw draw = controller.get().textDraw;
        // Each key waits for the next page and the end of its turn.
        for (int k = 0; k < keys; k++) {
            assertTrue(run(() -> draw.getPageBitmaps().get(3) != null, 15000));
            TextPage next = draw.getPageBitmaps().get(3);
            windowKey(controller.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(run(() -> { frame(controller.get()); return draw.getCurrentPage() == next && !draw.isTurnRunning(); }, 10000));
        }
        return controller;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookLeftOnAPageBeginningInsideALineOpensAgainFromItsRecordOnTheSameLinesWithEachMarkBesideItsWord() throws Exception {
        ActivityController<TextViewerActivity> controller = ferry(8);
        TextViewerActivity reader = controller.get();
        List<String> shown = lines(reader.textDraw.getCurrentPage());
        // Not starting with "Line " shows the page begins inside a line.
        assertFalse("the page begins inside a line: " + shown, shown.get(0).startsWith("Line "));
        // A word and the full stop after it that do not fit go to the next line together.
        assertTrue(shown.toString(), shown.contains("lit.") && shown.stream().noneMatch(line -> line.startsWith(".")));
        Thread.sleep(1000); // back leaves only a second after the reader came up, by the wall clock
        windowKey(reader, KeyEvent.KEYCODE_BACK);
        assertTrue(run(reader::isFinishing, 5000));
        controller.pause();
        BookRecord[] saved = new BookRecord[1];
        // The array lets the lambda keep the record it found.
        assertTrue("the reading record is saved", run(() -> (saved[0] = DbExecutor.getInstance().getAllBookRecords().stream()
                .filter(r -> txt.getAbsolutePath().equals(r.filePath)).findFirst().orElse(null)) != null, 5000));
        // Opened again from the record as the shelf and the history page open it.
        BookRecord record = saved[0];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened from the record's fields, with its offset.
        TextViewerActivity.openBookFromFile(host, new ReaderLaunchParams(record.filePath, record.chapterName, record.chapterIndex,
                null, false, record.bookId, record.chapterId, record.offset), false);
        TextViewerActivity again = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue("the same lines on the screen", run(() -> again.textDraw.getCurrentPage() != null
                && lines(again.textDraw.getCurrentPage()).equals(shown), 15000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargerTextFromTheSettingsPanelKeepsTheTopLineOfAPageBeginningInsideALineOnTheScreen() throws Exception {
        TextViewerActivity reader = ferry(5).get();
        List<String> before = lines(reader.textDraw.getCurrentPage());
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        assertTrue(run(() -> reader.findViewById(R.id.more_setting).isShown(), 3000));
        // After five pages the menu's progress is past 0.
        assertNotEquals("the menu's progress", "0.00%", ((TextView) reader.findViewById(R.id.tv_percent_text)).getText().toString());
        tap(reader, reader.findViewById(R.id.more_setting));
        View add = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.size_add);
        tapIn(reader, add);
        frames(reader, 1000);
        // Two + taps, one second apart.
        tapIn(reader, add);
        // The top line, with the next one for its place in the file ("lit." ends every line of the file).
        String top = before.get(0) + before.get(1);
        assertTrue("the top line on the larger page", run(() -> {
            TextPage page = reader.textDraw.getCurrentPage();
            // A new layout that still holds the old top line.
            return page != null && !lines(page).equals(before) && String.join("", lines(page)).contains(top);
        }, 10000));
        ReadSettings.getInstance().saveFontSize(18, false); // the first size again for the tests after
    }

    /** The texts the row under the text draws in Scroll: the time and the percent read. */
    private static List<String> bannerTexts(TextViewerActivity reader) {
        List<String> texts = new ArrayList<>();
        View banner = TextViewerActivity.getStateBanner(reader);
        // Catches only the drawText(String, float, float, Paint) calls; text drawn through another
        // overload is not counted.
        banner.draw(new Canvas(Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** The first line of text drawn from the top of the screen, as its strip of pixels. */
    private static Bitmap firstLine(Bitmap screen) {
        // Steps down from the top to the first row of text pixels; the screen must show text in
        // the text colour, or the scan goes past the bitmap's end.
        int top = 0;
        while (textPixels(screen, new Rect(0, top, screen.getWidth(), top + 1)) == 0) top++;
        int bottom = top;
        while (textPixels(screen, new Rect(0, bottom, screen.getWidth(), bottom + 1)) > 0) bottom++;
        // Then down to the first row without any, and returns the strip between.
        return Bitmap.createBitmap(screen, 0, top, screen.getWidth(), bottom - top);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inScrollTheRowsPercentGrowsAsTheTextMovesOnAndTheBookOpensAgainFromItsRecordOnTheSameLines() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Short lines that do not wrap.
        for (int i = 1; i <= 150; i++) sb.append(String.format("Line %03d.\n", i));
        Files.write(txt.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class).putExtra("absolutePath", txt.getAbsolutePath())).setup();
        TextViewerActivity reader = controller.get();
        TextDraw draw = reader.textDraw;
        assertTrue(run(() -> draw.getCurrentPage() != null, 15000));
        choosePageTurn(reader, 2);
        // Each right key scrolls the text a screen on, and the row's percent grows with it.
        float percent = 0;
        for (int turn = 0; turn < 3; turn++) {
            assertTrue(run(() -> {
                frame(reader);
                return drawn(draw, 1) != null;
            }, 10000));
            windowKey(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(run(() -> {
                frame(reader);
                return !draw.isTurnRunning();
            }, 10000));
            frames(reader, 200);
            List<String> row = bannerTexts(reader);
            // The last text the banner draws is the percent, parsed after its % sign is dropped.
            float shown = Float.parseFloat(row.get(row.size() - 1).replace("%", ""));
            assertTrue(row + " after " + percent + "%", shown > percent);
            percent = shown;
        }
        Bitmap before = screen(reader);
        // Read on for a second (back leaves only then, by the wall clock), and leave.
        frames(reader, 1000);
        Thread.sleep(1000);
        windowKey(reader, KeyEvent.KEYCODE_BACK);
        assertTrue(run(reader::isFinishing, 5000));
        // The reader goes through its whole teardown, down to destroy.
        controller.pause().stop().destroy();
        // Opened again from its record as the shelf and the history page open it: the line that was
        // at the top is at the top again.
        BookRecord record = DbExecutor.getInstance().getAllBookRecords().stream()
                .filter(r -> txt.getAbsolutePath().equals(r.filePath)).findFirst().get();
        // Opened again from the record, as the shelf opens it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewerActivity.openBookFromFile(host, new ReaderLaunchParams(record.filePath, record.chapterName, record.chapterIndex,
                null, false, record.bookId, record.chapterId, record.offset), false);
        TextViewerActivity again = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(run(() -> {
            frame(again);
            return drawn(again.textDraw, 0) != null;
        }, 10000));
        // The strips of the top line, compared pixel by pixel.
        assertTrue("the line at the top is at the top again", firstLine(before).sameAs(firstLine(screen(again))));
        // Slide, the default, again.
        choosePageTurn(again, 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volumeDownWhileListeningKeepsThePageAndTheReadingAndTurnsItOnceListeningEnded() throws Exception {
        TestBackend.onWifi();
        TextViewerActivity reader = openTxt();
        TextPage page = reader.textDraw.getCurrentPage();
        List<String> shown = texts(page);
        listen(reader);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue("reading aloud", spoken().size() > 0);
        ShadowToast.reset();
        windowKey(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        frames(reader, 500);
        // The page is unchanged while listening.
        assertEquals("the same page is shown", shown, texts(reader.textDraw.getCurrentPage()));
        assertNull("listening goes on", ShadowToast.getTextOfLatestToast());
        // Speaking goes on.
        assertFalse("and speaking", shadowOf(tts).isStopped());
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        // The menu key ends listening.
        assertTrue("the menu key ends listening", run(() -> shadowOf(tts).isStopped(), 3000));
        windowKey(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue("then volume down turns the page", run(() -> { frame(reader); return reader.textDraw.getCurrentPage() != page; }, 5000));
    }

    /** The percent read that the menu's label shows, the menu opened with the menu key and closed again. */
    private static float menuPercent(TextViewerActivity reader) throws InterruptedException {
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        assertTrue(run(() -> reader.findViewById(R.id.seek).isShown(), 3000));
        // The label's number, without its % sign.
        float shown = Float.parseFloat(((TextView) reader.findViewById(R.id.tv_percent_text)).getText().toString().replace("%", ""));
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        assertTrue(run(() -> !reader.findViewById(R.id.tool).isShown(), 3000));
        return shown;
    }

    /** The number of the first line of the file that starts on the page ("Heron line N:"). */
    private static int firstHeronLine(TextPage page) {
        // The first "Heron line N:" in the page's joined lines; a line cut off at the page's top
        // lacks the label, so it is the first line starting on the page.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Heron line (\\d+):").matcher(String.join("", lines(page)));
        assertTrue(lines(page).toString(), m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The right key, and the main thread run and the screen drawn until the next page is shown. */
    private static void nextPage(TextViewerActivity reader) throws InterruptedException {
        TextDraw draw = reader.textDraw;
        assertTrue(run(() -> draw.getPageBitmaps().get(3) != null, 15000));
        // The page due next, known before the key.
        TextPage next = draw.getPageBitmaps().get(3);
        windowKey(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(run(() -> { frame(reader); return draw.getCurrentPage() == next && !draw.isTurnRunning(); }, 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMenusPercentAndItsProgressBarMatchThePlaceInAUtf8File() throws Exception {
        StringBuilder sb = new StringBuilder();
        // ASCII lines, so bytes and characters count the same.
        for (int i = 1; i <= 60; i++) sb.append("Heron line ").append(i).append(": the grey heron waited in the reeds until the mist lifted off the pond.\n");
        Files.write(txt.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        TextViewerActivity reader = openTxt();
        for (int k = 0; k < 5; k++) nextPage(reader);
        int line = firstHeronLine(reader.textDraw.getCurrentPage());
        assertEquals("the percent at line " + line + " of 60", 100f * (line - 1) / 60, menuPercent(reader), 3);

        // The progress bar dragged to about 70%, then to its end.
        windowKey(reader, KeyEvent.KEYCODE_MENU);
        View seek = reader.findViewById(R.id.seek);
        assertTrue(run(seek::isShown, 3000));
        TextView label = reader.findViewById(R.id.tv_percent_text);
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        float y = at[1] + seek.getHeight() / 2f;
        // Dragged through 40% to 70%.
        finger(reader, at[0] + 1, y, at[0] + seek.getWidth() * .4f, y, at[0] + seek.getWidth() * .7f, y);
        float shown = Float.parseFloat(label.getText().toString().replace("%", ""));
        // The label reads between 60% and 80%.
        assertTrue("the bar at " + shown, shown > 60 && shown < 80);
        assertTrue("the lines " + shown + "% in", run(() -> {
            frame(reader);
            TextPage page = reader.textDraw.getCurrentPage();
            // The first line's share of the file is within 5 of the label.
            return page != null && Math.abs(100f * (firstHeronLine(page) - 1) / 60 - shown) < 5;
        }, 10000));
        // Then on to the bar's end.
        finger(reader, at[0] + seek.getWidth() * .7f, y, at[0] + seek.getWidth() - 1, y);
        assertTrue("the last lines at the end", run(() -> {
            frame(reader);
            TextPage page = reader.textDraw.getCurrentPage();
            return page != null && String.join(" ", lines(page)).contains("Heron line 60: the grey heron");
        }, 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileOfMultiByteCharactersTurnsPageAfterPageWithNoTextLostAndItsPercentAtEachPage() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each line mixes multi-byte characters with accented Latin, so the file's byte offsets
        // differ from character counts.
        for (int i = 1; i <= 40; i++) sb.append(String.format("第%02d行：灰鹭在芦苇中等待，直到雾从池塘上散去。Le héron gris attendit là.\n", i));
        String text = sb.toString();
        Files.write(txt.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Whitespace is dropped so that line breaks and wrapping do not count.
        String all = text.replaceAll("\\s", "");
        TextViewerActivity reader = openTxt();
        StringBuilder read = new StringBuilder();
        for (int page = 0; ; page++) {
            // The page's expected percent is the share of characters read before it, matched
            // within 3 despite multi-byte text. On the first page the title is stripped; on other
            // pages "^$" matches only an empty string, so nothing is stripped.
            assertTrue("within 30 pages", page < 30);
            // The first page begins with the file's name as its title.
            String shown = String.join("", lines(reader.textDraw.getCurrentPage())).replaceAll("\\s", "").replaceFirst(page == 0 ? "^story" : "^$", "");
            // The percent: the share of the text before the page.
            assertEquals("page " + page, 100f * read.length() / all.length(), menuPercent(reader), 3);
            read.append(shown);
            // Stops once every character has been read.
            if (read.length() >= all.length()) break;
            nextPage(reader);
        }
        // Each character is shown once, with none lost and none repeated.
        assertEquals("each character once", all, read.toString());
    }

    @Test
    public void theBrightnessSetInTheMenusPanelIsThePercentItShowsInTheReaderOpenedAgain() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try (TestBackend backend = new TestBackend()) {
            TextViewerActivity reader = openAtCh2WithMenu(host, backend);
            tap(reader, reader.findViewById(R.id.btn_lighting));
            View panel = reader.findViewById(R.id.panel_brightness);
            assertTrue("the brightness panel shows", run(panel::isShown, 3000));
            // Following the system (on as installed) turned off, then + tapped five times (-1, the
            // stored value of a new install, goes to 49).
            tap(reader, panel.findViewById(R.id.btn_system_bright));
            View plus = panel.findViewById(R.id.btn_maxish_brightness);
            for (int i = 0; i < 5; i++) {
                tap(reader, plus);
            }
            String set = ((TextView) panel.findViewById(R.id.txt_percent)).getText().toString();
            assertEquals("19%", set);
            windowKey(reader, KeyEvent.KEYCODE_BACK);
            // A second back if the first did not leave within a second.
            if (!run(reader::isFinishing, 1000)) windowKey(reader, KeyEvent.KEYCODE_BACK);
            assertTrue("back leaves the reader", run(reader::isFinishing, 5000));
            // A few seconds later (past the reader's open throttle) the book is opened again from a
            // screen of the app (here a new one: the left reader is not destroyed under the test).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            FragmentActivity shelf = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            TextViewerActivity again = openAtCh2WithMenu(shelf, backend);
            tap(again, again.findViewById(R.id.btn_lighting));
            View panelAgain = again.findViewById(R.id.panel_brightness);
            assertTrue(run(panelAgain::isShown, 3000));
            // The new panel shows the value set.
            assertEquals("the panel shows the brightness left", set,
                    ((TextView) panelAgain.findViewById(R.id.txt_percent)).getText().toString());
        }
    }
}
