package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.BookMenuConfig;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.ChapterExpireDialog;
import com.tormelin.bookread.common.MarkHelper;
import com.tormelin.bookread.common.ReadStateTracker;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.bookplayer.BookPlayerListener;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.AdBannerHelper;
import com.tormelin.bookread.text.note.NoteMenuWindow;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterData;
import com.tormelin.bookread.text.textpanel.BookContent;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelController;
import com.tormelin.bookread.text.textpanel.WaterMarkPaintHelper;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.util.ScrollHelper;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.net.utils.NetExecutor;
import com.jaygoo.widget.RangeSeekBar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observer;
import java.util.Set;

public class TextViewerActivity extends ViewerActivity implements
        com.tormelin.bookread.text.warehouse.WarehouseListener,
        PageBackground.ReadBgListener,
        com.tormelin.bookread.text.readfile.ChapterLoadListener,
        com.tormelin.bookread.util.ReadUtilsHolder.ReadUtilsListener,
        Observer,
        AdAppTracker.AdCallback,
        ReadMenuListener,
        com.tormelin.frame.activity.DayModeHost,
        com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback {
    public static final int INVALID_CHAPTER_STATE = -3;

    public static final int MODE_DEFAULT = 1;
    public static final int REQUEST_CODE_RECHARGE = 3327;
    public static final int REQUEST_CODE_LOGIN = 12377;
    public static final int REQUEST_CODE_NOTE = 1111;
    public static final int REQUEST_CHAPTER_BUY = 100010;
    private static final int SCREEN_HEIGHT_REF = 460;
    private static final int DEFAULT_DELAY_MS = 4301;
    public static final int BUY_TYPE_SINGLE = 1;
    public static final int BUY_TYPE_AD = 2;
    public static boolean sAutoScrollEnabled = true;
    public static final int AUTO_SCROLL_INTERVAL = 3000;
    private static final boolean DEBUG = AppConfig.isDebug;
    private static final int ANIM_HIDE_DELAY = 232;
    private static final int NO_PAGE_INDEX = -1;
    private static final int STATE_IDLE = 0;
    private static final long TOAST_DELAY_MS = 200;
    public static final int KEY_REPEAT_LIMIT = 5;
    public static final int JUMP_RESULT_CODE = -1001;
    public TextDraw textDraw = null;//文字的显示统一模块
    private String currentBookId;
    private MenuAdapter chapterMenuHelper;
    private int savedIndex;
    private NoteMenuWindow noteHelper;
    private PopupWindow menuPopupWindow;
    TextViewBannerHolder bannerHolder;
    private ImageView fontButton;
    private BookMenuConfig bookMenuConfig;
    private BrightnessRegulator bookMenu;
    ChapterData pageCacheHelper;
    private Handler chapterHandler;
    private boolean bookUpdated;
    private volatile boolean isLoading = false;
    private RangeSeekBar seekBar = null;
    private TextView pageNumberView = null;
    private TextView infoTextView;
    private ReaderMenu readerMenu;

    private View bottomMenuView = null;
    private View bottomBar = null;
    private FrameLayout rootLayout2;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private TextWatcher textWatcher;

    private Animation bottomMenuShowAnim = null;
    private Animation hideLeftAnim = null;
    private Animation hideRightAnim = null;
    private boolean isFirstLaunch = true;
    private View emptyView = null;
    private View hintBarEnd = null;
    private String currentBookId2 = null;
    private boolean firstResume = true;
    private boolean isFirstOpen = false;
    private String lastBookTitle = null;
    private BookPlayer bookPlayer = null;
    public int pageMode = 0;
    private Boolean autoPlayFlag2 = false;
    private BookContent bookContent = null;
    private ScrollHelper scrollHelper = new ScrollHelper();
    public boolean isBookmarked = false;
    public boolean autoScroll2;
    private boolean isPaused = false;
    boolean isAutoScroll = true;
    private TextPanelController bookPlayerHolder;
    private ReturnPushManager returnPushHelper;
    public ButtonClickReceiver buttonClickReceiver;
    private boolean isFirstLoadPending;
    private boolean isBookLoading;
    private WaterMarkPaintHelper mWaterMarkHelper;
    private ReadStateTracker bookStateHelper;
    private boolean skipExpireDialog;
    private long lastScrollTime;
    private Handler loadHandler;
    private Handler downloadHandler;
    private Handler animHandler2;
    private BrightnessRegulator.BrightnessListener bookMenuListener;
    private BookMenuConfig.MenuCallback chapterMenuCallback;
    private MarkHelper.MarkListener markListener;
    BookPlayerListener mPlayerListener;
    private View.OnClickListener leftClickListener2;
    private View.OnClickListener nextClickListener;
    private int lastPageIndex;
    private View.OnClickListener menuClickListener2;
    View.OnClickListener clickListener2;
    AdBannerHelper adBanner;

    ReadSettings readSettings;
    public long lastKeyTime;
    ChapterPageManager chapterWarehouse;
    ChapterUpdateListener chapterListener;
    com.tormelin.content.popupwindow.ContentPopupManager contentPopupManager;
    public PhoneStateHandler mPhoneStateListener;
    BookChapterController flowController;
    private TextPanelController.TextPanelListener mTextPanelListener;

    private void refreshBannerAndMode() {
        if (bannerHolder != null) {
            bannerHolder.refresh();
        }
        boolean isDayMode = !ReadSettings.getInstance().isNightMode();
        // Passes 1 in day mode and 0 in night mode, so the system bar style follows the reading
        // theme.
        com.tormelin.common.ViewHelper.setSystemUiFlag(readerMenu.getRootView(), isDayMode ? 1 : 0);
    }

    private void hideBottomPanels() {
        hideReadMenu(true);
    }

    private void hideReadMenu(boolean isNeedAnim) {
        if (adBanner != null) {
            adBanner.release();
        }

        View view = findViewById(R.id.ll_btn_left);
        if (view != null) {
            view.setVisibility(View.GONE);
            if (isNeedAnim && hideRightAnim != null) {
                view.startAnimation(hideRightAnim);
            }
        }

        View view2 = findViewById(R.id.btn_right);
        // The right button is hidden only when a book path is set.
        if (view2 != null && !TextUtils.isEmpty(archivePath)) {
            view2.setVisibility(View.GONE);
            if (isNeedAnim && hideLeftAnim != null) {
                view2.startAnimation(hideLeftAnim);
            }
        }

        // Focus is cleared before the menu becomes invisible so a hidden view does not keep focus.
        bottomMenuView.clearFocus();
        rootLayout2.requestLayout();
        bottomMenuView.setVisibility(View.INVISIBLE);
        if (textDraw != null) {
            textDraw.setAction(true);
        }
        if (isNeedAnim && bottomMenuShowAnim != null) {
            bottomMenuView.startAnimation(bottomMenuShowAnim);
        }

        if (textDraw != null) {
            textDraw.setMenuShow(false);
        }

        if (bookMenuConfig != null) {
            int id = R.id.LinearLayoutListener;
            // Jump state is hidden unless the listen panel is currently visible.
            boolean hideJump = !(findViewById(id) != null && findViewById(id).getVisibility() == View.VISIBLE);
            bookMenuConfig.applyMenuState(hideJump, readSettings.isListenMode(), isNeedAnim);
        }

        // Relies on initListenState assigning bookStateHelper before isActive is read on the next
        // line.
        if (bookStateHelper == null) {
            initListenState();
        }
        if (bookStateHelper.isActive()) {
            bookStateHelper.saveState(this);
        }
    }

    private void buySingleChapter(ChapterData halfScreenModel, boolean afterPay) {
        PreviewChapterCache.updateCacheTime();
        com.tormelin.commonlib.analytics.AnalyticsManager.getAnalyticsApi().onEvent(this, "single_chapter_buy", null);
        // afterPay selects flow type 17, otherwise 1.
        startBuyFlow(afterPay ? 17 : 1);
    }

    private void handlePendingChapter() {
        // The pending model is consumed exactly once. Both fields are reset even when nothing was
        // pending.
        if (pageCacheHelper != null) {
            if (bookUpdated) {
                handleHalfScreen(pageCacheHelper, true);
            } else {
                showBuyDialog();
            }
        }
        pageCacheHelper = null;
        bookUpdated = false;
    }

    private void loadChapterBuyData(final ChapterData halfScreenModel, final boolean isSuccess) {
        PreviewChapterCache.updateCacheTime();
        showWait();

        // The network call runs off the UI thread. The activity is held weakly and re-checked
        // before the request, before posting back and again on the UI thread, so nothing touches a
        // destroyed screen.
        final WeakReference<Activity> activityRef = new WeakReference<>(this);
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityRef.get();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                final BaseData data = BatchBuyUtil.requestBuyStatus(activity, archivePath, isSuccess);

                final Activity activityOnUi = activityRef.get();
                if (activityOnUi == null || activityOnUi.isDestroyed()) {
                    return;
                }
                activityOnUi.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final TextViewerActivity activity = (TextViewerActivity) activityRef.get();
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }

                        activity.hideWait();
                        // A null response leaves the wait indicator hidden and shows no toast.
                        if (data == null) {
                            return;
                        }
                        // The server description is toasted even when the purchase did not
                        // succeed.
                        com.tormelin.commonlib.common.ToastUtil.show(data.Description);

                        // Proceeds when the server returns 10000 or the caller already reported
                        // success. Otherwise only the toast is shown.
                        if (data.StatusCode == 10000 || isSuccess) {
                            onBuyDataReady(activity);
                        }
                    }
                });
            }
        });
    }

    // 隐藏顶部提示栏
    private void hideJumpTop() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            Animation animationHead = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_jump_top_anim);
            // The body starts lineSpacing * 70 px lower and slides back to 0 over 300 ms. A
            // spacing of 1.2 gives an 84 px slide.
            Animation animationBody = new TranslateAnimation(0, 0,
                    readSettings.getLineSpacing() * 70.0F, 0);
            animationBody.setDuration(300);
            animationBody.setFillAfter(true);
            emptyView.setVisibility(View.GONE);
            // The jump controls are disabled first, so taps during the hide animation do nothing.
            findViewById(R.id.jumpother_head).setEnabled(false);
            findViewById(R.id.jumpi_head).setEnabled(false);
            emptyView.startAnimation(animationHead);
            textDraw.startAnimation(animationBody);
            statePanel.startAnimation(animationBody);
            // The listener is attached in the same UI-thread turn the animation is started, before
            // it begins running, so onAnimationEnd still fires and clears the fill-after offset.
            animationBody.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setJumpPanelVisible(TextViewerActivity.this, false);
                    textDraw.clearAnimation();
                    textDraw.setHEshow(false);
                }

            });
        }
    }

    private void hideJumpBottom() {
        // hintBarEnd must already be set; unlike the top bar it is not null-checked.
        if (hintBarEnd.getVisibility() == View.VISIBLE) {
            Animation animationBottom = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_jump_bottom_anim);
            Animation animationBody = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_jump_bottom_text_anim);
            animationBody.setFillAfter(true);
            hintBarEnd.setVisibility(View.GONE);
            findViewById(R.id.jumpother_end).setEnabled(false);
            findViewById(R.id.jumpi_end).setEnabled(false);
            hintBarEnd.startAnimation(animationBottom);
            textDraw.startAnimation(animationBody);
            statePanel.startAnimation(animationBody);
            animationBody.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setJumpPanelVisible(TextViewerActivity.this, false);
                    textDraw.clearAnimation();
                    textDraw.setHEshow(false);
                }

            });
        }
    }

    private void handleBookNote(BookNoteBean bookNoteBean) {

    }

    /**
     * Gives up once retryCount passes 5. A caller starting at 0 gets the first check plus at most
     * five retries, each about 1000 ms after the last.
     */
    private void checkChapterExpire(final BookChapterInfo info, final ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> buyChapters, final int retryCount) {
        if (retryCount > 5) {
            return;
        }

        if (info == null) {
            return;
        }
        // chapterId 为空时稍后重试
        if (TextUtils.isEmpty(info.getChapterId())) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryChapterExpireCheck(TextViewerActivity.this, info, buyChapters, retryCount + 1);
                    }
                }, 1000);
            }
            return;
        }
        if (buyChapters == null) {
            return;
        }
        GetBuyChaptersInfoResponse.BuyChapterFromAd buyChapterFromAd = findBuyChapterFromAd(info.getChapterId(), buyChapters);
        if (buyChapterFromAd == null) {
            return;
        }

        // Only chapters the server marks invalid go on. A chapter with no match in buyChapters is
        // ignored.
        if (!buyChapterFromAd.bInvalid) {
            return;
        }
        // Without a preview the buy dialog is shown straight away. The skip flag and the seen-set
        // below apply only to previewed chapters.
        if (!info.hasPreview()) {
            showBuyDialog();
        } else {
            // 通用跳过逻辑
            if (skipExpireDialog) {
                skipExpireDialog = false;
                return;
            }

            try {
                if (!PreferenceHelper.expireCheckEnabled) {
                    return;
                }

                // The key is bookId_chapterId, so each chapter of each book shows the expiry
                // dialog at most once. The key is recorded only when the dialog was actually
                // shown.
                String key = info.bookId + "_" + info.getChapterId();
                Set<String> viewedSettings = PreferenceHelper.getSettings().getStringSet(
                        "chapter_expre", new HashSet<>());
                // The fragment tag check keeps a second dialog from stacking while one tagged
                // "chapter" is still attached.
                if (!viewedSettings.contains(key)
                        && getSupportFragmentManager().findFragmentByTag("chapter")
                        == null) {
                    ChapterExpireDialog.show(this,
                            buyChapterFromAd,
                            "chapter"
                    );
                    viewedSettings.add(key);
                }

                // Keeps the stored set bounded. The loop runs for i = 10 down to 0, removing up to
                // eleven entries in the set's iteration order, so 101 entries become 90.
                if (viewedSettings.size() > 100) { // 限制缓存上限
                    Iterator<String> it = viewedSettings.iterator();
                    for (int i = 10; it.hasNext() && i >= 0; --i) {
                        it.next();
                        it.remove();
                    }
                }
                // The set is written back on every pass, even when nothing was added or removed.
                PreferenceHelper.getSettings().putStringSet("chapter_expre", viewedSettings);
            } catch (Exception err) {
                LogUtils.logError(err);
            }
        }
    }

    private void onNextChapterClick() {
        tryGoNextChapter(false);
    }

    // 已是最后一章时结束阅读，否则进入下一章
    private void tryGoNextChapter(boolean fromUser) {
        // Returns silently when there is no current chapter or the chapter cache is not loaded
        // yet.
        BookChapterInfo bookChapterInfo = chapterWarehouse == null
                ? null
                : chapterWarehouse.getCurrentChapterChecked(true);
        if (bookChapterInfo == null) {
            return;
        }

        int currentIndex = bookChapterInfo.chapterIndex;
        BookCacheHolder.BookChapterCache bookCache = (BookCacheHolder.BookChapterCache) getChapterViewModel().getBookCacheData().getValue();
        if (bookCache == null) {
            return;
        }

        // Chapter indices are 0-based. With 20 chapters, index 19 is the last and ends reading
        // instead of moving on.
        if (currentIndex < bookCache.getChapterCount() - 1) {
            // A user tap navigates directly. The automatic path only asks the warehouse to prepare
            // the reader.
            if (fromUser) {
                navigateToChapter(false, false, 0, false, true);
            } else {
                if (chapterWarehouse != null) {
                    chapterWarehouse.prepareReader();
                }
            }
        } else {
            notifyBookOpened();
        }
    }

    /**
     * 关闭弹窗
     *
     * @return true:关闭了弹框
     */
    private boolean dismissPopupIfShowing() {
        // Restores the text panel after closing the note window: noting off, loading cancelled,
        // page redrawn, popup flag cleared. The true result tells the caller a popup consumed the
        // event.
        if (noteHelper != null && noteHelper.isShowing()) {
            noteHelper.dismiss();
            textDraw.setNoting(false);
            textDraw.cancelLoading();
            textDraw.refreshCurrentPage();
            textDraw.setPopWndShowing(false);
            return true;
        }
        return false;
    }

    private void scheduleRefresh(int delay) {
        final WeakReference<Activity> activityRef = new WeakReference<>(this);

        // The destroyed check stops a delayed refresh from running after the screen has gone.
        postOnDecor(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                runScheduledRefresh(TextViewerActivity.this);
            }
        }, delay);
    }

    private void notifyChapterChanged(BookChapterInfo bookChapterInfo) {
        ChapterPageManager warehouse = chapterWarehouse;
        if (warehouse != null) {
            warehouse.onChapterChanged(bookChapterInfo);
        }
    }

    private void updateFontButton() {
        if (textDraw != null && textDraw.getStateList() != null) {
            ReadStateHistory list = textDraw.getStateList();

            if (fontButton != null) {
                // The button is usable only when the reading history can go back. When disabled it
                // is dimmed to half alpha and marked selected.
                boolean flag = list.canGoBack();
                fontButton.setAlpha(flag ? 1.0f : 0.5f);
                fontButton.setEnabled(flag);
                fontButton.setSelected(!flag);
            }
        }
    }

    private void syncMenuShowState() {
        if (textDraw != null) {
            boolean isShow = bottomMenuView.getVisibility() == View.VISIBLE;
            textDraw.setMenuShow(isShow);
        }
    }

    private void setupMenuClick() {
        BookCacheHolder.BookChapterCache value = (BookCacheHolder.BookChapterCache) getChapterViewModel().getBookCacheData().getValue();

        if (bannerHolder != null) {
            bannerHolder.bind(value);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views without an action in this tag ignore the click. Tagged actions get
                // request_code 178 added before they run.
                String ndAction = (String) v.getTag(R.id.style_click_wrap_data);
                if (ndAction == null) {
                    return;
                }

                ndAction = NdActionParser.addPara(ndAction, "request_code", 178);
                executeNdAction(ndAction);
            }
        };

        // With no cached book data the menu receives a null action.
        readerMenu.setClickListener(value == null ? null : value.ndAction, clickListener);
    }

    private void updatePercent() {
        float percent = textDraw.getShowPercent();
        if (statePanel != null) {
            statePanel.setPercent(percent);
        }

        if (stateBanner != null) {
            stateBanner.setPercent(percent);
        }
    }

    private void hideListenSetting() {
        getWindow().clearFlags(2048);
        View view = findViewById(R.id.LinearLayoutListener);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        textDraw.setListenSettingShow(false);
    }

    private void openChapter(BookChapterInfo bookChapterInfo) {
        jumpToChapter(bookChapterInfo, false);
    }

    /**
     * 停止自动滚屏
     */
    private void stopRolling() {

        isLoading = false;
        autoScroll2 = false;
        if (textDraw != null) {
            textDraw.setRollingShow(false);
        }
    }

    private void updateSeekBarEnabled() {
        BookChapterInfo info = chapterWarehouse == null
                ? null
                : chapterWarehouse.getCurrentChapterInfo();
        if (info != null) {
            boolean hasPreview = info.hasPreview();
            // Previewed chapters lock the seek bar and chapter menu. Nothing changes when there is
            // no current chapter.
            seekBar.setEnabled(!hasPreview);
            com.tormelin.bookread.text.menu.MenuViewUtils.setMenuEnabled(chapterMenuHelper, !hasPreview);
        }
    }

    private void loadChapterContent(final BookChapterInfo info, final ChapterPageManager.PageState nextState) {
        // Chapter info is refreshed before the null check, so a null chapter is still passed on.
        refreshChapterInfo(info);
        if (info == null) {
            return;
        }
        // Non-preview chapters load their notes on the network executor before being applied.
        // Previewed chapters are updated at once without notes.
        if (!info.hasPreview()) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    // Both the background and UI steps stop when the activity is finishing,
                    // destroyed or the task is cancelled.
                    if (isFinishing()) {
                        return null;
                    }

                    if (isDestroyed()) {
                        return null;
                    }

                    if (isCancelled()) {
                        return null;
                    }

                    try {
                        info.bookNoteBeans = BookManager.loadNoteBeans(info);
                        info.newResponseUpdate = true;
                    } catch (Throwable t) {
                        LogUtil2.logError(t);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    if (isFinishing()) {
                        return;
                    }

                    if (isCancelled()) {
                        return;
                    }

                    if (isDestroyed()) {
                        return;
                    }

                    applyLoadedChapter(TextViewerActivity.this, info, nextState);
                }
            }.executeOnExecutor(NetExecutor.getExecutor());
        } else {
            updateChapterState(info, nextState);
        }
    }

    private void refreshMenuState() {
    }

    private void refreshChapterInfo(BookChapterInfo currentBookInfo) {
        applyChapterInfo(currentBookInfo, false);
    }

    private void observeUserInfo() {
        CommonRequests.ObserverRequest request = new CommonRequests.ObserverRequest();
        // Binding the observer to this activity's lifecycle makes user-info updates reach the
        // popup manager only while the screen is alive.
        request.owner = this;
        request.observer = new androidx.lifecycle.Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfo) {
                // 通知
                if (contentPopupManager != null) {
                    contentPopupManager.updateUserInfo(userInfo);
                }
            }
        };
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10005, request);
    }

}
