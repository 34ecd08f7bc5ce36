/*
 * Exercises the pay panel of a locked chapter at two levels. The unit tests inflate
 * layout_chapter_pay through a ViewStub into PayInfoHolder. Each binds a BookChapterInfo whose
 * preview comes from a cached "_20018.nd" file beside the chapter text. They check the labels, the
 * unlock button, the auto-buy tick box and the recharge entry, while a local broadcast receiver
 * logs each lock-chapter reload type. The reader test runs the whole flow against TestBackend,
 * through 1007, 20018, 20002 and 20003, until the bought text replaces the preview. setUp switches
 * auto-buy off for book 501, so each test starts from the same state.
 */
package com.tormelin.bookread.text.readfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.bookread.text.TextReadReceiver;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.recharge.MixVipHolder;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import launch.ReaderLaunchParams;

/** The pay panel of a locked chapter: buying it, or a recharge for the book. */
@RunWith(RobolectricTestRunner.class)
public class PayInfoViewTest {
    private TestBackend backend;
    private BaseActivity host;
    private PayInfoHolder holder;
    /**
     * Holds the refresh type of each reload broadcast, or -1 when the intent carries none.
     */
    private final List<Integer> refreshes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        backend = new TestBackend();
        FrameLayout page = new FrameLayout(host);
        // The stub sits inside a page under the content view, so PayInfoHolder can inflate the
        // panel in its place.
        ViewStub stub = new ViewStub(host, R.layout.layout_chapter_pay);
        page.addView(stub);
        host.setContentView(page);
        holder = new PayInfoHolder(stub);
        // Auto-buy for book 501 is reset here, so the auto-buy assertions do not depend on which
        // test ran before.
        ChapterDownloader.disableAutoBuy("501");
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getIntExtra(TextReadReceiver.EXTRA_REFRESH_TYPE, -1));
            }
        }, new IntentFilter(TextReadReceiver.ACTION_LOCK_CHAPTER_RELOAD));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /** The locked chapter as the reader loads it: the chapter file with its cached 20018 preview. */
    private BookChapterInfo lockedChapter(String preview) throws Exception {
        // The chapter goes under download/book501 in the files dir. Its preview file takes the
        // chapter file's name with "_20018.nd" added.
        File dir = new File(host.getFilesDir(), "download/book501");
        dir.mkdirs();
        File txt = new File(dir, "Chapter 9.txt");
        Files.write(txt.toPath(), "preview".getBytes(StandardCharsets.UTF_8));
        // The preview is wrapped in the same envelope as a live answer, with status 10000 and a
        // one-item ResponseObject.
        Files.write(new File(dir, "Chapter 9_20018.nd").toPath(),
                ("{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[" + preview + "]}").getBytes(StandardCharsets.UTF_8));
        BookChapterInfo info = new BookChapterInfo(txt.getAbsolutePath(), "501", "Book", "", 8, "Chapter 9");
        // Building the BookChapterInfo reads the cached preview into response. Checking it here
        // means a wrong cache path fails at this point rather than later, at bind.
        assertNotNull("preview read from the cache", info.response);
        return info;
    }

    private View view(int id) {
        return holder.payInfoView.findViewById(id);
    }

    /**
     * The balance is 120 coins plus 5 gift coins and the chapter costs 30, so the panel should
     * offer a direct unlock.
     */
    private static final String ENOUGH = "{\"status\":1,\"isMoneyEnough\":true,\"money\":120,\"giftMoney\":5,"
            + "\"message\":\"This chapter costs 30 coins\"}";

    @Test
    public void enoughCoinsUnlockBuysTheChapterAndTurnsOnAutoBuy() throws Exception {
        holder.bind(lockedChapter(ENOUGH));

        TextView unlock = (TextView) view(R.id.unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertEquals(host.getString(R.string.unlock_now), unlock.getText().toString());
        // Money and gift money are shown as plain numbers.
        assertEquals("120", ((TextView) view(R.id.coins)).getText().toString());
        assertEquals("5", ((TextView) view(R.id.gifts)).getText().toString());
        assertEquals(host.getString(R.string.current_balance), ((TextView) view(R.id.banlance)).getText().toString());
        assertEquals(host.getString(R.string.auto_unlock_next_chapter), ((TextView) view(R.id.check_hint)).getText().toString());

        unlock.performClick();
        // The result of the purchase arrives through the main looper, so the looper is idled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reload broadcast, of type 1, follows the purchase.
        assertEquals(List.of(1), refreshes);
        // The box was left ticked, so after the purchase book 501 no longer reads as not bought.
        assertFalse(ChapterDownloader.isBookNotBought("501"));
    }

    @Test
    public void thePayParagraphOfTheReaderShowsTheChapterPayInfo() throws Exception {
        // the reader registers its pool of pay views; its no-arg create gives none
        com.tormelin.common.data.ContextObjectPoolCenter.register(host, PayInfoView.class, () -> null, 10);
        // The paragraph's text is a single space laid out on a 1080x1920 ParagraphLayout.
        PayInfoParagraph paragraph = new PayInfoParagraph(host, new StringBuffer(" "),
                new com.tormelin.bookread.text.textpanel.ParagraphLayout(new android.graphics.Paint(), 1080, 1920));
        // The chapter is set on the field before bindView, which reads it to fill the panel.
        paragraph.chapterInfo = lockedChapter(ENOUGH);
        paragraph.bindView(new FrameLayout(host));

        // The same checks as the holder tests, this time through the paragraph's own view.
        PayInfoView panel = paragraph.getParagraphView();
        assertEquals("120", ((TextView) panel.findViewById(R.id.coins)).getText().toString());
        panel.findViewById(R.id.unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), refreshes);
    }

    @Test
    public void anUntickedAutoBuyBoxBuysOnlyThisChapter() throws Exception {
        holder.bind(lockedChapter(ENOUGH));
        // Clicking the row turns the tick off before the unlock.
        view(R.id.panel_check_hint).performClick();
        assertFalse(view(R.id.img_check_hint).isSelected());

        view(R.id.unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), refreshes);
        // The tick was off, so book 501 still reads as not bought after this one purchase.
        assertTrue(ChapterDownloader.isBookNotBought("501"));
    }

    @Test
    public void tooFewCoinsOffersTheRechargeForTheBook() throws Exception {
        // Only 3 coins are held and isMoneyEnough is false. The separator text should become the
        // hint.
        holder.bind(lockedChapter("{\"status\":1,\"isMoneyEnough\":false,\"money\":3,"
                + "\"forAmountNotEnough\":{\"separator\":\"Not enough coins\"}}"));

        assertEquals(View.GONE, view(R.id.unlock).getVisibility());
        assertEquals("Not enough coins", ((TextView) view(R.id.unlock_hint)).getText().toString());
        // The stub is gone from the tree, which shows that the recharge area was inflated in its
        // place.
        assertEquals(null, holder.payInfoView.findViewById(R.id.panel_pay_stub));
        View recharge = rechargeItem();
        assertNotNull("the recharge item is shown", recharge);
        recharge.performClick();

        // The recharge click starts RechargeActivity with the book id in its "bookid" extra.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra("bookid"));
    }

    /** Runs the main looper with its clock moving (the reader lays out pages in delayed steps). */
    private static boolean run(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        // idleFor moves the looper clock 50 ms per round, so delayed layout steps fire, and each
        // round sleeps 10 ms of real time. The condition is checked once more after the deadline,
        // so work that lands in the last round still counts.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** In the reader: a locked chapter opened from its preview (20018), its panel, and unlock buying it (20002). */
    @Test
    public void theReaderShowsALockedChapterWithThePanelWhoseUnlockBuysIt() throws Exception {
        // In the catalogue, c1 is free and c2 costs 30 coins. c2's relative url carries qt=20002,
        // and normalBaseUrl points at the backend, where that purchase request is later found.
        backend.answer(1007, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"normalBaseUrl\":\"" + backend.url("/") + "\","
                + "\"bookInfoDetail\":{\"bookName\":\"B\"},\"pandanotes\":[{\"id\":\"c1\",\"name\":\"Ch1\",\"isFree\":true},"
                + "{\"id\":\"c2\",\"name\":\"Ch2\",\"isFree\":false,\"coin\":\"30\",\"url\":\"?qt=20002&chapterId=c2\"}]}]}");
        // The fewLines text is the preview the reader must show as its first paragraph.
        backend.answer(20018, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"status\":1,\"isMoneyEnough\":true,"
                + "\"money\":120,\"giftMoney\":5,\"message\":\"30 coins\",\"forAmountNotEnough\":{\"fewLines\":\"The preview of chapter two.\"}}]}");
        // the preview as the catalogue and the shelf fetch it before opening the reader
        String[] preview = new String[1];
        // The callback gives the path of the saved preview, and that path becomes the file the
        // reader opens.
        PreviewChapterCache.fetchPreview("701", "c2", "B", "Ch2", path -> preview[0] = path);
        Main.idleUntil(() -> preview[0] != null, 5000);
        TextViewerActivity.openBookFromFile(host,
                new ReaderLaunchParams(preview[0], "Ch2", 1, null, false, "701", "c2"), false);
        // The reader is built from the intent that openBookFromFile started on the host.
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        com.tormelin.bookread.text.textpanel.TextDraw draw = reader.findViewById(R.id.text_draw);
        assertTrue(run(() -> draw.getCurrentPage() != null, 15000));
        assertEquals("The preview of chapter two.", draw.getCurrentPage().getParagraphs().get(0).getData().toString());
        assertTrue("the pay panel is on the page", run(() -> reader.findViewById(R.id.unlock) != null
                && reader.findViewById(R.id.unlock).isShown(), 5000));
        TextView unlock = reader.findViewById(R.id.unlock);
        assertEquals(reader.getString(R.string.unlock_now), unlock.getText().toString());
        // A width above 0 shows that the button has been laid out, not just inflated.
        assertTrue("the unlock button has its width", unlock.getWidth() > 0);
        assertEquals("120", ((TextView) reader.findViewById(R.id.coins)).getText().toString());

        // Unlock buys the chapter (20002) and its text, fetched from the answer's address, replaces the preview.
        backend.answer(20002, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"downloadUrl\":\""
                + backend.url("/") + "?qt=20003\",\"money\":90,\"giftMoney\":5}]}");
        // The 20002 answer gives the download address and a balance of 90, which is 120 minus the
        // 30 coins. The 20003 answer is the chapter text itself.
        backend.answer(20003, "Chapter 2 line 0.\n");
        unlock.performClick();
        // The wait ends when any paragraph on the current page matches the bought line.
        assertTrue("the bought chapter is shown", run(() -> draw.getCurrentPage() != null
                && draw.getCurrentPage().getParagraphs().stream().anyMatch(p -> "Chapter 2 line 0.".contentEquals(p.getData())), 10000));
        // The purchase carried chapterId c2, taken from the catalogue's url for that chapter.
        assertEquals("c2", backend.request(20002).getRequestUrl().queryParameter("chapterId"));
    }

    @Test
    public void theSvipRowOfTheRechargeAreaHasNoCountdownBeforeItsViewIsBuilt() {
        // With a null view passed in, the span count and the time left both stay 0.
        MixVipHolder vip = new MixVipHolder(null);
        assertEquals(0, vip.getSpanCount());
        assertEquals(0, vip.getLeftTime());
    }

    /** The recharge panel: the clickable view inflated in place of panel_pay_stub (it has no id). */
    private View rechargeItem() {
        // Only the panel's direct children are scanned. The first one that is visible and
        // clickable and is not unlock, the check row or coupon unlock is taken as the recharge
        // item.
        for (int i = 0; i < holder.payInfoView.getChildCount(); i++) {
            View child = holder.payInfoView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.hasOnClickListeners() && child.getId() != R.id.unlock
                    && child.getId() != R.id.panel_check_hint && child.getId() != R.id.coupon_unlock) {
                return child;
            }
        }
        return null;
    }
}
