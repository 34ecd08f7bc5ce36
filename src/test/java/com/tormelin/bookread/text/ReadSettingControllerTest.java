/*
 * Each test opens a reader over a 100-line TXT file and waits for its settings controller. It then
 * opens the settings panel with the menu's settings button, clicks the panel's controls, and
 * checks three things: the values stored in ReadSettings, the panel's labels, and the page view.
 * ReadSettings is one process-wide instance, so a test first stores the size and spacing it later
 * reads back, rather than relying on whatever an earlier test left behind. Layout work is posted
 * with delays, so the tests wait through run(), which moves the main looper's clock until a
 * condition holds.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.SettingSchemeHelper;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The reader's settings panel (ReadSettingController -> ReadSettingDialog): size, spacing, themes, page turn. */
@RunWith(RobolectricTestRunner.class)
public class ReadSettingControllerTest {
    /**
     * The reader opened in setUp; every test drives this one activity.
     */
    private TextViewerActivity reader;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.txt");
        StringBuilder sb = new StringBuilder();
        // A hundred short lines: more than one page holds, which the spacing test needs so that
        // wider spacing visibly ends the page earlier.
        for (int i = 0; i < 100; i++) sb.append("Line ").append(i).append(" of the book.\n");
        Files.write(txt.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
                .putExtra("absolutePath", txt.getAbsolutePath());
        // Robolectric's setup() takes the activity through create, start, resume and visible, so
        // its views are attached before the test touches them.
        reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        // The settings controller is not there right after setup; getSettingPanel returns null
        // until it is, so the wait polls for up to 10 s of wall time.
        assertTrue("settings controller set up",
                run(() -> TextViewerActivity.getSettingPanel(reader) != null, 10000));
    }

    /**
     * Returns true as soon as done holds, or done's value once more after the deadline, so a
     * condition met in the last round still counts. Each round moves the looper's clock 50 ms but
     * costs only the 10 ms sleep plus the work run. The looper can therefore run up to five times
     * ahead of the wall clock: 500 ms of wall time is at most 50 rounds, 2500 ms on the looper.
     */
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
     * Opens the panel as a user would and returns its content view, so tests find the panel's
     * controls by id in it.
     */
    private View openPanel() {
        reader.findViewById(R.id.more_setting).performClick(); // the reader menu's settings button
        // The click's work is posted; idling runs it so the popup exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The settings panel is the latest popup the application shadow has seen; another popup
        // shown in between would be picked instead.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(TextViewerActivity.getSettingPanel(reader).isShowing());
        return popup.getContentView();
    }

    @Test
    public void plusButtonsRaiseTheStoredFontSizeAndSpacing() {
        // The font size is stored in sp as level + 12, so 18 is level 6, which the panel's size
        // label shows as "6".
        ReadSettings.getInstance().saveFontSize(6 + 12, false);
        ReadSettings.getInstance().saveParagraphSpace(12);
        int level = 6;
        int paragraph = 12;
        View panel = openPanel();
        TextView size = panel.findViewById(R.id.size);
        TextView space = panel.findViewById(R.id.line_space);
        assertEquals(String.valueOf(level), size.getText().toString());
        assertEquals(String.valueOf(paragraph), space.getText().toString());

        panel.findViewById(R.id.size_add).performClick();
        panel.findViewById(R.id.line_space_add).performClick();

        assertEquals(level + 1, ReadSettings.getInstance().getTextSize());
        // After one + click the level is 7, stored as 7 + 12 = 19 sp, which is level + 13 for the
        // starting level 6.
        assertEquals(level + 13, ReadSettings.getInstance().getFontSize());
        assertEquals(String.valueOf(level + 1), size.getText().toString());
        assertEquals(paragraph + 1, ReadSettings.getInstance().getParagraphSpace());
        assertEquals(String.valueOf(paragraph + 1), space.getText().toString());
        // The clicks change settings in place; the reader must not restart or finish over them.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void aSizeBeyondTheLastLevelIsRefusedWithATip() {
        // 18 + 12 = 30 sp is level 18, the last level, so the + click has nowhere to go.
        ReadSettings.getInstance().saveFontSize(18 + 12, false);
        View panel = openPanel();

        panel.findViewById(R.id.size_add).performClick();

        // The refusal shows text_size_tip as a toast, and neither the stored level nor the label
        // moves.
        assertEquals(reader.getString(R.string.text_size_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(18, ReadSettings.getInstance().getTextSize());
        assertEquals("18", ((TextView) panel.findViewById(R.id.size)).getText().toString());
    }

    /** The size the page view draws its text with. */
    private float drawnTextSize() throws Exception {
        // Reads TextDraw's private field named paint by reflection; renaming that field makes
        // getDeclaredField throw NoSuchFieldException here.
        Field paint = TextDraw.class.getDeclaredField("paint");
        paint.setAccessible(true);
        return ((Paint) paint.get(reader.textDraw)).getTextSize();
    }

    /**
     * The first paragraph of the page on screen. Page objects come from a pool, but a page laid
     * out again reads its paragraphs anew.
     */
    private Object firstParagraphOnScreen() {
        TextPage page = reader.textDraw.getCurrentPage();
        // Null both before any page is laid out and while the page holds no paragraphs, so callers
        // can poll on it.
        return page == null || page.getParagraphs().isEmpty() ? null : page.getParagraphs().getFirst();
    }

    @Test
    public void aNewSizeOrSpacingLaysThePageOnScreenOutAgain() throws Exception {
        ReadSettings.getInstance().saveFontSize(6 + 12, false);
        ReadSettings.getInstance().saveParagraphSpace(12);
        // The first layout has to finish before the page's paragraph is taken as the "before"
        // reference.
        assertTrue("first page laid out", run(() -> firstParagraphOnScreen() != null, 10000));
        // scaledDensity turns sp into pixels, the unit Paint.getTextSize reports.
        float scale = reader.getResources().getDisplayMetrics().scaledDensity;
        View panel = openPanel();

        Object before = firstParagraphOnScreen();
        panel.findViewById(R.id.size_add).performClick();
        assertTrue("page laid out again after the size",
                run(() -> firstParagraphOnScreen() != null && firstParagraphOnScreen() != before, 4000));
        // Level 7 is 19 sp; adding 0.5 and truncating rounds to the nearest pixel, e.g. a scale of
        // 2 gives (int) 38.5 = 38.
        assertEquals((int) ((7 + 12) * scale + 0.5f), drawnTextSize(), 0f);

        Object sized = firstParagraphOnScreen();
        // The page's end offset at the new size, kept so the spacing change can be seen to fit
        // less text.
        long sizedEnd = reader.textDraw.getCurrentPage().getLastEndOffset();
        panel.findViewById(R.id.line_space_add).performClick();
        assertTrue("page laid out again after the spacing",
                run(() -> firstParagraphOnScreen() != null && firstParagraphOnScreen() != sized, 4000));
        // Wider paragraph spacing leaves room for less of the chapter on the page.
        assertTrue(reader.textDraw.getCurrentPage().getLastEndOffset() < sizedEnd);
    }

    @Test
    public void theThemeListShowsEveryTheme() throws Exception {
        View panel = openPanel();
        RecyclerView schemes = panel.findViewById(R.id.scheme_list);
        // The list must hold one row per configured scheme, whatever that count is.
        int themes = SettingSchemeHelper.getSchemeConfigs().size();
        assertTrue("every theme listed", run(() -> schemes.getAdapter().getItemCount() == themes, 2000));
        // An adapter count alone says nothing of layout; at least one child view shows rows were
        // actually laid out.
        assertTrue("the themes are on screen", run(() -> schemes.getChildCount() > 0, 2000));
    }

    @Test
    public void aPageTurnModeSetsTurnAndPageModeAsTheReaderMapsThem() throws Exception {
        View panel = openPanel();
        // The page turn title opens a second popup that lists the modes.
        panel.findViewById(R.id.title_page_turn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mode list is now the latest popup, and its content view's four children are its
        // rows, in order.
        ViewGroup modes = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, modes.getChildCount());

        modes.getChildAt(2).performClick(); // up and down: one scrolling strip
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 stores effect 2 with page mode 0, so the reader scrolls instead of paging.
        assertEquals(2, ReadSettings.getInstance().getPageTurnEffect());
        assertEquals(0, ReadSettings.getInstance().getPageMode());

        modes.getChildAt(1).performClick(); // slide: pages side by side
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 stores effect 1 with page mode 1; in both rows checked, the effect matches the row
        // index.
        assertEquals(1, ReadSettings.getInstance().getPageTurnEffect());
        assertEquals(1, ReadSettings.getInstance().getPageMode());
    }
}
