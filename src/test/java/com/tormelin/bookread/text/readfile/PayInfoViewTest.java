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
import com.tormelin.bookread.text.TextReadReceiver;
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

/** E7: the pay panel of a locked chapter: buying it, or a recharge for the book. */
@RunWith(RobolectricTestRunner.class)
public class PayInfoViewTest {
    private TestBackend backend;
    private BaseActivity host;
    private PayInfoHolder holder;
    private final List<Integer> refreshes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        backend = new TestBackend();
        FrameLayout page = new FrameLayout(host);
        ViewStub stub = new ViewStub(host, R.layout.layout_chapter_pay);
        page.addView(stub);
        host.setContentView(page);
        holder = new PayInfoHolder(stub);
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
        File dir = new File(host.getFilesDir(), "download/book501");
        dir.mkdirs();
        File txt = new File(dir, "Chapter 9.txt");
        Files.write(txt.toPath(), "preview".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "Chapter 9_20018.nd").toPath(),
                ("{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[" + preview + "]}").getBytes(StandardCharsets.UTF_8));
        BookChapterInfo info = new BookChapterInfo(txt.getAbsolutePath(), "501", "Book", "", 8, "Chapter 9");
        assertNotNull("preview read from the cache", info.response);
        return info;
    }

    private View view(int id) {
        return holder.payInfoView.findViewById(id);
    }

    private static final String ENOUGH = "{\"status\":1,\"isMoneyEnough\":true,\"money\":120,\"giftMoney\":5,"
            + "\"message\":\"This chapter costs 30 coins\"}";

    @Test
    public void enoughCoinsUnlockBuysTheChapterAndTurnsOnAutoBuy() throws Exception {
        holder.bind(lockedChapter(ENOUGH));

        TextView unlock = (TextView) view(R.id.unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertEquals(host.getString(R.string.unlock_now), unlock.getText().toString());
        assertEquals("120", ((TextView) view(R.id.coins)).getText().toString());
        assertEquals("5", ((TextView) view(R.id.gifts)).getText().toString());

        unlock.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), refreshes);
        assertFalse(ChapterDownloader.isBookNotBought("501"));
    }

    @Test
    public void thePayParagraphOfTheReaderShowsTheChapterPayInfo() throws Exception {
        // the reader registers its pool of pay views; its no-arg create gives none
        com.tormelin.common.data.ContextObjectPoolCenter.register(host, PayInfoView.class, () -> null, 10);
        PayInfoParagraph paragraph = new PayInfoParagraph(host, new StringBuffer(" "),
                new com.tormelin.bookread.text.textpanel.ParagraphLayout(new android.graphics.Paint(), 1080, 1920));
        paragraph.chapterInfo = lockedChapter(ENOUGH);
        paragraph.bindView(new FrameLayout(host));

        PayInfoView panel = paragraph.getParagraphView();
        assertEquals("120", ((TextView) panel.findViewById(R.id.coins)).getText().toString());
        panel.findViewById(R.id.unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), refreshes);
    }

    @Test
    public void anUntickedAutoBuyBoxBuysOnlyThisChapter() throws Exception {
        holder.bind(lockedChapter(ENOUGH));
        view(R.id.panel_check_hint).performClick();
        assertFalse(view(R.id.img_check_hint).isSelected());

        view(R.id.unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), refreshes);
        assertTrue(ChapterDownloader.isBookNotBought("501"));
    }

    @Test
    public void tooFewCoinsOffersTheRechargeForTheBook() throws Exception {
        holder.bind(lockedChapter("{\"status\":1,\"isMoneyEnough\":false,\"money\":3,"
                + "\"forAmountNotEnough\":{\"separator\":\"Not enough coins\"}}"));

        assertEquals(View.GONE, view(R.id.unlock).getVisibility());
        assertEquals("Not enough coins", ((TextView) view(R.id.unlock_hint)).getText().toString());
        assertEquals(null, holder.payInfoView.findViewById(R.id.panel_pay_stub));
        View recharge = rechargeItem();
        assertNotNull("the recharge item is shown", recharge);
        recharge.performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra("bookid"));
    }

    /** The recharge panel: the clickable view inflated in place of panel_pay_stub (it has no id). */
    private View rechargeItem() {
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
