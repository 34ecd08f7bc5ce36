/*
 * Shows the gift-sending screen for one book: a grid of gifts to pick from, a looping list of
 * recent send records and the coin and point balances, all fed by GiftViewModel. Tapping a gift
 * sets the view model's selectedGift, and its observer retitles the send button. Sending a gift
 * that has a button action runs that action first, and only a 10000 message starts
 * GiftResultPollTask; any other gift goes straight to the view model's sendGift. A successful send
 * downloads the gift's effect file and plays it as an SVGA animation, or else shows a static gift
 * view. Async callbacks hold the activity weakly and check that it is still valid before they
 * touch the UI.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.AdAnalytics;
import com.tormelin.beandata.gift.Response400102;
import com.tormelin.beandata.gift.ResponseGift400101;
import com.tormelin.beandata.gift.ResponseRecord400101;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.ScrollLinearLayoutManager;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.gift.FileDownloadTask;
import com.tormelin.reader.gift.GiftContentAdapter;
import com.tormelin.reader.gift.GiftDownloadTaskManager;
import com.tormelin.reader.gift.GiftMessageAdapter;
import com.tormelin.reader.gift.GiftResultPollTask;
import com.tormelin.reader.gift.GiftSuccessView;
import com.tormelin.reader.ndaction.RechargeCoinNdAction;
import com.tormelin.reader.ndaction.ToWebNdAction;
import com.tormelin.reader.viewmodel.GiftViewModel;
import com.tormelin.reader.viewmodel.VerifyCallback;
import com.opensource.svgaplayer.SVGACache;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import imageloader.ImageLoader;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActGiftSendLayoutBinding;
import session.SessionHolder;
import files.FileUtils;

public class GiftSendActivity extends BaseViewModelActivity<ActGiftSendLayoutBinding> {

    /**
     * Intent extra key for the book id; initViews closes the screen when it is missing, and
     * sendGiftRequest reads it again for the poll task.
     */
    private static String bookIdExtra = "book_id";

    public static void start(Activity activity, String bookId) {
        Intent intent = new Intent(activity, GiftSendActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        activity.startActivity(intent);
    }

    GiftContentAdapter contentAdapter;
    GiftMessageAdapter messageAdapter;
    ScrollLinearLayoutManager layoutManager;


    /**
     * Created once in initViews; loadSvgaEffect uses it to decode downloaded effect files.
     */
    SVGAParser svgaParser;

    /**
     * Built from the view stub the first time an effect is shown; back press and onDestroy check
     * it for null first.
     */
    private GiftSuccessView effectView;

    private SessionHolder sessionHolder;

    /**
     * True while scrollRunnable is scheduled or looping, so repeated records updates do not post a
     * second copy of the loop.
     */
    private boolean scrollLoopRunning;

    /**
     * Auto-scroll loop for the records list: each pass smooth-scrolls 40dp over 1500 ms and
     * reposts itself after 3000 ms. When the first visible position reaches a nonzero multiple of
     * the record count, the pass jumps back to position count instead of scrolling.
     */
    Runnable scrollRunnable = new Runnable() {

        // Cleared right after a jump so that the immediate rerun scrolls instead of jumping again,
        // because the new first position, the count itself, is also a multiple of the count.
        private boolean canScroll = true;

        @Override
        public void run() {
            // Ends the loop once the activity is going away; onDestroy also removes any pending
            // pass.
            if (isFinishing() || isDestroyed() || layoutManager == null || binding == null) {
                return;
            }
            // With 3 records or fewer the loop ends; a later update with more records starts it again.
            if (messageAdapter.getRecords().size() <= 3) {
                scrollLoopRunning = false;
                return;
            }
            // Example with 5 records: a first visible position of 10 gives 10 % 5 == 0, so the
            // list jumps to 5 and reruns at once with a 0 ms delay. Position 0 is excluded, so the
            // start of the list never jumps.
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstItemPosition != 0
                    && firstItemPosition % messageAdapter.getRecords().size() == 0 && canScroll) {
                canScroll = false;
                binding.sendedList.scrollToPosition(messageAdapter.getRecords().size());
                ThreadHelper.postDelayedOnMain(this, 0);
                return;
            }
            canScroll = true;
            // A 1500 ms scroll followed by a 3000 ms repost leaves the list resting about 1.5 s
            // between steps.
            binding.sendedList.smoothScrollBy(0, DensityUtils.dp2px(40f), null, 1500);
            ThreadHelper.postDelayedOnMain(this, 3000);
        }
    };


    @Override
    protected void onBeforeInit() {
        super.onBeforeInit();
        // Turns off the enter transition; finish does the same for the exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_gift_send_layout;
    }

    @Override
    public void initViews() {
        sessionHolder = ImageLoader.getSession();

        String bookId = getIntent().getStringExtra(bookIdExtra);
        // Without a book id there is nothing to load or send against, so the screen closes before
        // any views are set up.
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }
        if (null == svgaParser) {
            svgaParser = new SVGAParser(this);
        }
        binding.close.setOnClickListener(v -> onCloseClick(v));
        binding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止重复点击
                if (!ClickUtils.canClick(v.getId(), 1500)) {
                    return;
                }
                onSendClick();
            }
        });
        // White bottom panel whose first four radius values are 25dp and last four are 0; the
        // gradient panel below uses the same radii.
        GradientDrawable bottomBg = DrawableUtils.createRoundDrawable(this,
                Color.parseColor("#ffffff"), new float[]{DensityUtils.dp2px(25), DensityUtils.dp2px(25f), DensityUtils.dp2px(25f), DensityUtils.dp2px(25f),0,0,0,0});

        ViewBackgroundUtil.setBackground(binding.bottomBg, bottomBg);
        GradientDrawable bottomTopBg = DrawableUtils.createGradientDrawable(this,
                new int[]{Color.parseColor("#fee8e8"), Color.parseColor("#ffffff")}, GradientDrawable.Orientation.TOP_BOTTOM, new float[]{DensityUtils.dp2px(25), DensityUtils.dp2px(25f), DensityUtils.dp2px(25f), DensityUtils.dp2px(25f),0f,0f,0f,0f});

        ViewBackgroundUtil.setBackground(binding.bottomTopBg, bottomTopBg);

        messageAdapter = new GiftMessageAdapter(this);
        binding.sendedList.setAdapter(messageAdapter);
        layoutManager = new ScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        binding.sendedList.setLayoutManager(layoutManager);
        binding.sendedList.setCanTouch(false);
        messageAdapter.setLayoutManager(layoutManager);

        contentAdapter = new GiftContentAdapter(this);
        contentAdapter.setOnGiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each gift cell carries its gift under the gift_click_flag tag; any other tag
                // value is ignored.
                Object object = v.getTag(R.id.gift_click_flag);
                if (object instanceof ResponseGift400101) {
                    getViewModel(GiftViewModel.class).selectedGift.setValue((ResponseGift400101) object);
                }
            }
        });
        binding.giftPager.setAdapter(contentAdapter);


        GiftViewModel viewModel = getViewModel(GiftViewModel.class);
        // The wait indicator stays up until the first gifts update hides it.
        showWait();
        viewModel.loadData(bookId);
        viewModel.refreshBalance();
        viewModel.selectedGift.observe(this, new Observer<ResponseGift400101>() {
            @Override
            public void onChanged(ResponseGift400101 gift) {
                contentAdapter.setSelectedGift(gift);
                contentAdapter.notifyDataSetChanged();
                String btnTitle;
                // Price titles are formatted by LocalPriceHelper using the item id parsed from the
                // button action; any other title is shown as the server sent it.
                if (gift.btnTitleIsPrice) {
                    String itemId = RechargeCoinNdAction.getItemId(NdActionParser.NdAction.parse(gift.btnNdaction));
                    btnTitle = LocalPriceHelper.INSTANCE.getPriceText(gift.btnTitle, itemId, 0);
                    binding.sendBtn.setText(btnTitle);
                } else {
                    btnTitle = gift.btnTitle;
                    binding.sendBtn.setText(btnTitle);
                }
                binding.sendBtn.setTag(gift.btnNdaction);

                AdAnalytics.reportAdExposureFromView(binding.getRoot(), gift.btnNdaction);
            }
        });
        viewModel.gifts.observe(this, new Observer<ArrayList<ResponseGift400101>>() {
            @Override
            public void onChanged(ArrayList<ResponseGift400101> gift) {
                hideWait();
                // Row height is a third of the screen width plus 30dp. On a 1080px-wide screen at
                // density 3 that is 360 + 90 = 450px, so the pager is 900px for up to 6 gifts and
                // 990px for more.
                int height = getResources().getDisplayMetrics().widthPixels / 3 + DensityUtils.dp2px(30f);
                if (gift.size() > 6) {
                    // 超过6个时露出部分第三行
                    binding.giftPager.getLayoutParams().height = (int) (height * 2.2f);
                } else {
                    binding.giftPager.getLayoutParams().height = height*2;
                }
                contentAdapter.setGifts(gift, false);
                preloadGiftEffects(gift);
            }
        });
        viewModel.records.observe(this, new Observer<ArrayList<ResponseRecord400101>>() {
            @Override
            public void onChanged(ArrayList<ResponseRecord400101> records) {
                if (records == null) {
                    return;
                }
                int count = records.size();
                // Under 3 records there is no fading edge, no looping and the list sits at
                // position 0. With 3 or more, looping is on and the list starts at position count.
                if (count < 3) {
                    binding.sendedList.setFadingEdgeLength(DensityUtils.dp2px(0));
                    messageAdapter.setLoopEnabled(false);
                } else {
                    binding.sendedList.setFadingEdgeLength(DensityUtils.dp2px(60f));
                    messageAdapter.setLoopEnabled(true);
                }
                messageAdapter.setRecords(records);
                if(count>=3) {
                    binding.sendedList.scrollToPosition(count);
                }else {
                    binding.sendedList.scrollToPosition(0);
                }
                // 当超过3条才会启动滑动任务，防止出现滑动到一半停在中间位置
                if(count>3 && !scrollLoopRunning) {
                    scrollLoopRunning = true;
                    // The first pass runs 2000 ms after records arrive; later updates only
                    // reposition the list while the loop is running.
                    ThreadHelper.postDelayedOnMain(scrollRunnable, 2000);
                }

            }
        });
        viewModel.coinBalance.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer t) {
                // A null balance is skipped, so the previous text stays on screen.
                if (t == null) {
                    return;
                }
                binding.balanceCoinNum.setText(String.valueOf(t));
            }
        });
        viewModel.pointBalance.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer t) {
                if (t == null) {
                    return;
                }
                binding.balancePointNum.setText(String.valueOf(t));
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from a request made with ToWebNdAction's code reloads the balances.
        if (ToWebNdAction.REQUEST_CODE == requestCode) {
            // 刷新余额
            getViewModel(GiftViewModel.class).refreshBalance();
        }
    }

    @Override
    public void onBackPressed() {
        // A showing effect is dismissed first, and back closes the screen only when nothing was
        // showing.
        if(null != effectView && effectView.dismissIfShowing()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops any running animation and drops the pending scroll pass before the views are torn
        // down.
        if(null != effectView) {
            effectView.stopAnimation();
        }
        ThreadHelper.removeOnActivity(this, scrollRunnable);
        super.onDestroy();
    }

    /**
     * Hands every non-empty effect URL to GiftDownloadTaskManager.preload. Anything thrown is only
     * logged, so one bad entry cannot break the gifts observer.
     */
    private void preloadGiftEffects(ArrayList<ResponseGift400101> gifts) {
        try {
            if (null == gifts) {
                return;
            }
            for (ResponseGift400101 responseGift400101 : gifts) {
                if (!TextUtils.isEmpty(responseGift400101.giftEffect)) {
                    GiftDownloadTaskManager.getInstance().preload(responseGift400101.giftEffect);
                }
            }
        } catch (Throwable e) {
            LogUtils.logThrowable(e);
        }
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onSendClick() {
        // Only the first selected gift is sent; with no selection the tap does nothing.
        if (null != contentAdapter.getSelectedGifts() && !contentAdapter.getSelectedGifts().isEmpty()) {
            ResponseGift400101 mData = contentAdapter.getSelectedGifts().get(0);
            if (null == mData) {
                return;
            }
            // A gift with a button action runs it first, and the send poll starts only when the
            // handler receives message code 10000. A gift without one is sent directly through the
            // view model.
            if (!TextUtils.isEmpty(mData.btnNdaction)) {
                WeakReference<GiftSendActivity> activityRef = new WeakReference<>(this);
                executeNdAction(mData.btnNdaction, new ActionHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        GiftSendActivity activity = activityRef.get();
                        if (ActivityUtils.isInvalid(activity)) {
                            return;
                        }
                        if (msg.what == 10000) {
                            activity.sendGiftRequest(mData);
                        }
                    }
                });
            } else {
                showWait();
                requestSendGift(mData);

            }


        }
    }

    /**
     * delayHideWait also clears the wait indicator after 5000 ms. The poll task gets the gift and
     * the book id taken again from the launching intent.
     */
    private void sendGiftRequest(ResponseGift400101 mData) {
        showWait();
        delayHideWait(5000);
        GiftResultPollTask giftResultPollTask = new GiftResultPollTask(this, mData, getIntent().getStringExtra(bookIdExtra));
        giftResultPollTask.executeOnExecutor(NetExecutor.getExecutor(), new Void[0]);
    }

    private void onSendTimeout(long sendTime) {
        // Any send error only hides the wait indicator; no message is shown.
        hideWait();
    }

    private void onSendSuccessUi(Response400102 data, long consumeTime) {
        hideWait();

        onGiftSent(data);
    }

    private void requestSendGift(ResponseGift400101 mData) {
        // Captured before the request so that both result handlers receive the same send time.
        long sendTime = System.currentTimeMillis();
        WeakReference<GiftSendActivity> activityRef = new WeakReference<>(this);
        getViewModel(GiftViewModel.class).sendGift(mData.giftId, new VerifyCallback<Response400102>() {
            @Override
            public void onSuccess(Response400102 data) {
                GiftSendActivity activity = activityRef.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }
                activity.onSendSuccessUi(data, sendTime);
            }

            @Override
            public void onError(String msg) {
                GiftSendActivity activity = activityRef.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }
                activity.onSendTimeout(sendTime);
            }
        });
    }

    private void loadSvgaEffect(Response400102 data,final String url, String localPath) {
        try {
            // A path that is set but missing falls back to the static gift view. An empty path
            // goes on to FileInputStream, and its failure is only logged by the catch below.
            if ((!TextUtils.isEmpty(localPath) && !new File(localPath).exists())) {
                showStaticGift(data);
                return;
            }
            WeakReference<GiftSendActivity> activityRef = new WeakReference<>(this);
            svgaParser.decodeFromInputStream(new FileInputStream(localPath),
                    SVGACache.INSTANCE.buildCacheKey(url), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                            GiftSendActivity activity = activityRef.get();
                            if (ActivityUtils.isInvalid(activity)) {
                                // If the screen is gone, the decoded entity is cleared instead of
                                // being shown.
                                if (svgaVideoEntity != null) {
                                    svgaVideoEntity.clear();
                                }
                                return;
                            }
                            activity.showEffectView(new SVGADrawable(svgaVideoEntity), data);
                        }

                        @Override
                        public void onError() {
                            // On a decode error with the file still present, the file is deleted
                            // and nothing is shown; the static gift appears only when the file is
                            // absent.
                            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                                FileUtils.deleteFile(localPath);
                                return;
                            }

                            GiftSendActivity activity = activityRef.get();
                            if (ActivityUtils.isInvalid(activity)) {
                                return;
                            }
                            activity.showStaticGift(data);
                        }
                    }, true, null, String.valueOf(url.hashCode()));

        } catch (Throwable e) {
            LogUtils.logThrowable(e);
        }
    }

    private void showEffectView(Drawable drawable, Response400102 data) {
        // A decode can finish after the screen closed, so nothing is played then.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (null == effectView) {
            // The view stub is wrapped only on first use; later effects reuse the same view.
            effectView = new GiftSuccessView((ViewStub) findViewById(R.id.gift_svg_view_stub));
        }
        effectView.playSvga(drawable, data);
    }

    private void showStaticGift(Response400102 data) {
        if (null == effectView) {
            effectView = new GiftSuccessView((ViewStub) findViewById(R.id.gift_svg_view_stub));
        }
        effectView.showGift(data);
    }

    private void loadGiftEffect(Response400102 data) {
        if (null == data) {
            return;
        }
        // With no effect URL the static gift is shown at once; otherwise the file is downloaded
        // and then passed to loadSvgaEffect.
        if (TextUtils.isEmpty(data.giftEffect)) {
            showStaticGift(data);
            return;
        }
        WeakReference<GiftSendActivity> activityRef = new WeakReference<>(this);
        GiftDownloadTaskManager.getInstance().download(data.giftEffect,
                new FileDownloadTask.DownloadCallback() {
            @Override
            public void onDownloaded(String url, String localPath) {
                GiftSendActivity activity = activityRef.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }
                activity.loadSvgaEffect(data,url, localPath);
            }
        });

    }


    /**
     * Handles a finished send: starts the gift effect and reloads the balances. onSendSuccessUi
     * reaches it after hiding the wait indicator.
     */
    public void onGiftSent(Response400102 data) {
        // 送礼物后 刷新余额
        loadGiftEffect(data);
        getViewModel(GiftViewModel.class).refreshBalance();
    }
}
