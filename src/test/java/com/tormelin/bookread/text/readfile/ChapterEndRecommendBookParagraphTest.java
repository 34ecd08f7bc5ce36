/*
 * Checks that the chapter-end recommendation paragraph shows its book name and hands its href to
 * ActionRouter when tapped. setUp saves the app's ActionRouter executor and puts in one that
 * records each activity and url pair. tearDown restores the saved executor, so the global executor
 * is swapped only for the length of each test. The paragraph() helper builds the paragraph from an
 * EndChapterPushDto, on a panel that does no text layout, and binds it into the page.
 */
package com.tormelin.bookread.text.readfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.scorechapter.EndChapterPushDto;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.text.textpanel.TxtLayoutData;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The book recommended at a chapter's end, opening its href when tapped. */
@RunWith(RobolectricTestRunner.class)
public class ChapterEndRecommendBookParagraphTest {
    /**
     * Each entry holds the activity and the url that one call to either open method received.
     */
    private final List<Object[]> opened = new ArrayList<>();
    private ActionRouter.ActionExecutor appExecutor;
    private Activity activity;
    private FrameLayout page;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new FrameLayout(activity);
        activity.setContentView(page);
        Main.idleUntil(() -> false, 200); // the app installs its executor by then
        // The app's executor is saved here so tearDown can put it back. Without that, later tests
        // would keep the recording executor.
        appExecutor = ActionRouter.getExecutor();
        // records what reaches the app's action executor
        ActionRouter.setExecutor(new ActionRouter.ActionExecutor() {
            @Override
            public void openUrl(Activity context, String strUrl) {
                // Both open methods record the same way, so the test does not depend on which one
                // the paragraph calls.
                opened.add(new Object[]{context, strUrl});
            }

            @Override
            public void openUrlWithHandler(Activity context, String strUrl, com.tormelin.commonlib.ndaction.ActionHandler handler) {
                opened.add(new Object[]{context, strUrl});
            }
        });
    }

    @After
    public void tearDown() {
        ActionRouter.setExecutor(appExecutor);
    }

    private ChapterEndRecommendBookParagraph paragraph(String href) {
        EndChapterPushDto dto = new EndChapterPushDto();
        dto.title = "You may like";
        dto.bookName = "Moon River";
        dto.buttonText = "Read";
        dto.href = href;
        // layoutParagraph returns an empty array, so no text layout runs for the "--BOOK--"
        // buffer.
        TextPanel2 panel = new TextPanel2(new Paint(), 1080, 1920, true) {
            @Override
            public float[] layoutParagraph(StringBuffer b, int[] lines, int lineOffset, boolean limit, int count,
                    TxtLayoutData.ParagraphData p) {
                return new float[0];
            }
        };
        ChapterEndRecommendBookParagraph p = new ChapterEndRecommendBookParagraph(activity, new StringBuffer("--BOOK--"), dto, panel);
        // The paragraph is bound the way a page binds it, so tests can read its inflated view
        // right away.
        p.bindView((ViewGroup) page);
        return p;
    }

    @Test
    public void theBookIsShownAndATapOpensItsHref() {
        ChapterEndRecommendBookParagraph p = paragraph("ndaction:readonline(bookid=42)");
        View root = p.getParagraphView();
        assertEquals("Moon River", ((TextView) root.findViewById(R.id.book_name)).getText().toString());
        // The click goes to the root view, so the whole card is what gets tapped.
        root.performClick();
        assertEquals(1, opened.size());
        // The activity passed to the constructor is the same one handed on to the router.
        assertSame(activity, opened.get(0)[0]);
        assertEquals("ndaction:readonline(bookid=42)", opened.get(0)[1]);
    }

    @Test
    public void aTapOnABookWithoutHrefOpensNothing() {
        // The href is empty, so the tap must not reach the executor at all.
        paragraph("").getParagraphView().performClick();
        assertTrue(opened.isEmpty());
    }
}
