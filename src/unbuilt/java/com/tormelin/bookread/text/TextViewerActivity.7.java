package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.lifecycle.Lifecycle;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.BookMenuConfig;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.LoadingPanel;
import com.tormelin.bookread.common.ReadCacheTask;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.bookplayer.PlayerListener;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.AdController;
import com.tormelin.bookread.text.advertise.AdHelper;
import com.tormelin.bookread.text.advertise.ReadTaskTimeCompletePopWindow;
import com.tormelin.bookread.text.note.NoteMenuWindow;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.ChapterParagraph;
import com.tormelin.bookread.text.readfile.ReadFileHelper;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.ReaderCache;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.common.AppActivityStack;
import com.tormelin.common.recharge.RechargeManager;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.net.utils.NetworkUtils;
import com.tormelin.ump.UmpEventListener;
import com.tormelin.ump.UmpHelper;
import com.jaygoo.widget.RangeSeekBar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observer;

public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    public static final String CHAPTER_INDEX_KEY = "chapterIndex";
    public static final int REQUEST_CODE_OPEN = 1111;
    public static Bundle pendingBundle;
    private static final int DELAY_MS = 2000;
    private static final String CLOSE_LINK_EXECUTED_KEY = "KEY_CLOSE_LINK_EXCUTED";
    public static final String BUTTON_ID_KEY = "ButtonId";
    private static final int MSG_REFRESH_VIEW = 100001;
    public static final int ACTION_CODE_SHARE = 100004;
    public static final int ACTION_CODE_FEEDBACK = 100005;
    public static final int ACTION_CODE_MENU = 100008;
    public static final int REQUEST_CHAPTER_BUY = 100010;
    public static final String HISTORY_KEY_NAME = "history_key";
    public static final int ACTION_CODE_EXIT = 100011;
    private static final int REQUEST_CODE_SETTINGS = 3326;
    public static final int REQUEST_CODE_RECHARGE = 3327;
    private static final int MSG_FIRST_PAGE = 1;
    public static final int AUTO_SCROLL_INTERVAL = 3000;
    private static final long TOAST_DELAY_MS = 200L;
    private static final int STATE_PANEL_SHOWN = 2;
    public static final String KEY_MARK_BOOK_ID = "markBookId";
    private static final boolean DEBUG = AppConfig.isDebug;
    public static final String ACTION_BUTTON_CLICK = AppConfig.getActionPrefix() + "com.tormelin.notifications.intent.action.ButtonClick";
    ReadTaskTimeCompletePopWindow readTaskCompleteWindow;
    private UmpEventListener umpCallback;
    private NoteMenuWindow noteHelper;
    BookChapterInfo currentBookChapter;
    private Runnable pendingRunnable;
    private int currentSettingState;
    private BookMenuConfig bookMenuConfig;
    private float currentFontScale;
    private BrightnessRegulator brightnessRegulator;
    ChapterPageManager chapterWarehouse;
    private ReadCacheTask cacheTask;
    ReadSettingController settingController;
    private Runnable hideRunnable;
    private LoadingPanel commonDialog;
    //内存缓存
    ReaderCache contentWarehouse;
    ReadFileHelper readFileHelper;
    protected int chapterIndex2;
    private BroadcastReceiver actionReceiver;
    private boolean allReadPayBook;
    private AdController adController;
    private ReadingTimeAccumulator readingTimer;
    private boolean autoPlayFlag;
    private boolean bookUpdated;
    public boolean hasReadBefore;
    private BannerRefresher bannerRefresher;
    private ReadingExitPopupManager exitPopupManager;
    private ReadTopMenu bookInfoPanel;
    private RechargeManager rechargeManager;
    private AdHelper adHelper;
    StateBannerView stateBanner;
    private ReturnPushManager returnPushHelper;
    public TextDraw textDraw = null;
    private RelativeLayout rootLayout = null;
    private int pendingOffset = 0;
    private long bitmapOperationCount = 0L;
    private volatile boolean isLoading = false;
    private RangeSeekBar seekBar = null;
    private EditText inputEdit = null;
    private View bottomBarView = null;
    private int stateIndex = 0;
    private HashSet<String> loadedChapterIds = new HashSet<>();
    private int noteButtonHeight = -1;
    private long mNoteStartOffset = 0L;
    private boolean autoPlayFlag2 = false;
    private LinearLayout.LayoutParams bottomLayoutParams = null;
    private BookPlayer bookPlayer = null;
    public int pageMode = 0;
    private Boolean searchMode = Boolean.FALSE;
    private PageMeasurer bookContent = null;
    private boolean isAudioWaiting = false;
    private boolean menuShown = false;
    private boolean autoScrollEnabled = true;
    private boolean autoScrollFlag = true;
    private Boolean robotVoiceSupported = Boolean.TRUE;
    private final int initialValue;
    protected boolean chapterLoading;
    private int chapterState;
    ReadSettings readSettings;
    private String pendingBookId;
    Handler hideHandler;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener leftClickListener;
    int pageCounter;
    int scrollBaseDistance;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private Handler chapterHandler;
    private TextWatcher textWatcher;
    private Handler animHandler;
    private Handler animHandler2;
    PlayerListener mPlayerListener;
    private boolean mIsHardwareSupport;
    private View.OnClickListener mOnClickListener;
    private ReadPanel.Listener loadStateListener;
    View.OnClickListener clickListener2;

    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Media-mounted and screen-on broadcasts are also received but ignored; only
            // screen-off triggers an action.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                TextViewerActivity.onScreenOff(TextViewerActivity.this);
            }
        }
    }

    private boolean isChapterSwitchPending(Integer msgObj) {
        // True only when the message object is 1 and TextDraw is in MODE_ALT or MODE_FLIP_ALT, or
        // in search mode while playing in MODE_NORMAL. A null object or a missing TextDraw gives
        // false.
        return (msgObj != null && msgObj == 1) && (textDraw != null && (
                textDraw.getChapterSwiterState() == TextDraw.MODE_ALT ||
                        textDraw.getChapterSwiterState() == TextDraw.MODE_FLIP_ALT ||
                        (searchMode && textDraw.isPlaying() && textDraw.getChapterSwiterState() == TextDraw.MODE_NORMAL)
                )
        );
    }

    private void startRobotVoice() {
        // The network check comes first, so offline users see the no-network toast even when robot
        // voice is unsupported.
        if (ReadNetwork.NetworkChecker.isConnected(this)) {
            if (!robotVoiceSupported) {
                ToastUtil.show(R.string.tip_robotvoice_not_support);
                return;
            }

            onReadActionTriggered();
        } else {
            ToastUtil.showLong(getString(R.string.no_net_toast));
        }
    }

    static ReadPanel.Listener getSettingCallback(TextViewerActivity activity) {
        return activity.loadStateListener;
    }

    static void setRechargeHelper(TextViewerActivity activity, RechargeManager rechargeManager) {
        activity.rechargeManager = rechargeManager;
    }

    static void loadChapterInfo(TextViewerActivity activity, BookChapterInfo info) {
        activity.jumpToChapter(info);
    }

    private void registerUmpCallback() {
        UmpHelper umpHelper = UmpHelper.INSTANCE;
        if (!umpHelper.needShowConsent()) {
            return;
        }
        // 使用 WeakReference 防止内存泄漏
        WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);

        umpCallback = new UmpEventListener() {
            @Override
            public void onEvent() {
                // 每次触发时检查 Activity 是否有效
                TextViewerActivity activity = activityRef.get();
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }

                // Events that arrive while the activity is paused or stopped are dropped rather
                // than queued.
                if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    BookChapterInfo currentChapter = activity.getCurrentChapter();
                    if (currentChapter != null) {
                        handleChapterInfo(activity, currentChapter);
                    }
                }
            }
        };
        // The listener is registered only when consent still has to be shown.
        umpHelper.addEventListener(umpCallback);
    }

    private Boolean isNetworkAvailable() {
        return NetworkUtils.check();
    }

    public static void openBookFromFile(Activity activity, ReaderLaunch.Params readData, boolean isFromRead) {
        if (!BitmapUtil.isAllowed(1666, 1500)) {
            return;
        }

        Intent launchIntent = new Intent(activity, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString("absolutePath", readData.absolutePath);
        bundle.putString("chapterName", readData.chapterName);
        bundle.putString("bookId", readData.bookId);
        bundle.putInt("chapterIndex", readData.chapterIndex);
        bundle.putInt("sectOffset", (int) readData.sectOffset);
        bundle.putInt("source", readData.source);
        bundle.putString("chapterId", readData.chapterId);
        bundle.putString("directionaltask", readData.directionalTask);
        bundle.putBoolean("history_key", readData.history);
        // The file list is always empty for launches from a file.
        bundle.putStringArrayList("fileList", null);
        launchIntent.putExtras(bundle);

        // 如果实例存在，直接调用，否则直接启动activity
        Activity viewer = AppActivityStack.getInstance().findActivity(TextViewerActivity.class);
        // It is reused only when the viewer is both found and currently on top; its state is then
        // reloaded from the new intent without starting a new activity.
        if (AppActivityStack.getInstance().getTopActivity() == viewer && viewer != null) {
            if (viewer instanceof TextViewerActivity) {
                ((TextViewerActivity) viewer).initFromIntent(null, launchIntent);
            }
        } else {
            // 强制关闭原有实例重新创建
            if (viewer != null) {
                // The old instance is finished before the new one starts, so only one viewer stays
                // in the stack. A viewer that is not on top is never reused.
                viewer.finish();
            }
            activity.startActivity(launchIntent);
        }
    }

    static View getBottomPanel(TextViewerActivity activity) {
        return activity.bottomBarView;
    }

    static void setPendingBookId(TextViewerActivity activity, String bookId) {
        activity.pendingBookId = bookId;
    }

    static void loadChapterFromWarehouse(TextViewerActivity activity, BookChapterInfo info, ChapterPageManager.PageState state) {
        activity.loadChapterContent(info, state);
    }

    private void reservedHook() {
    }

    private void registerScreenReceiver() {
        try {
            // The receiver is created once and reused on later registrations.
            if (actionReceiver == null)
                actionReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registration errors are logged and swallowed so the viewer still opens without the
            // receiver.
            registerReceiver(actionReceiver, filter);
        } catch (Throwable e) {
            LogUtil2.error(e);
        }
    }

    static Handler getAnimHandler(TextViewerActivity activity) {
        return activity.animHandler;
    }

    static void setStateIndex(TextViewerActivity activity, int index) {
        activity.stateIndex = index;
    }

    static void loadChapterAtOffset(TextViewerActivity activity, BookChapterInfo info, boolean jumpto, long offset) {
        activity.loadChapter(info, jumpto, offset);
    }

    private void resumeAudioPlayback(boolean checkAudioOn) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // When music is playing or the flag is set, the player is not in state 2 or 3, and the
        // launch did not ask for auto play, the calling thread sleeps for 200 ms before resuming.
        if ((audio.isMusicActive() || BitmapUtil.isFlagEnabled()) && getPlayerState() != 2 && getPlayerState() != 3) {
            if (getIntent().getIntExtra("key_auto_playbook", 0) == 0) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    LogUtil2.warn(e);
                    isAudioWaiting = false;
                }
            }
        }

        // With no pages laid out, the listener is told and playback is not started.
        if (textDraw != null && textDraw.isPagesEmpty()) {
            mPlayerListener.handleState(true);
            return;
        }

        // In read mode 0, a page that cannot be switched is first scrolled to its first line's
        // offset before playback.
        if (readSettings.getReadMode() == 0) {
            if (textDraw != null && !textDraw.isPageSwitchable()) {
                textDraw.scrollToOffset((int) textDraw.getFirstLineOffset());
            }
        }

        // 恢复主题
        if (bookInfoPanel != null) bookInfoPanel.updateListenBarTheme(ReadSettings.getInstance().getDayMode());

        isAudioWaiting = false;
        // Tries to continue from the saved position first and plays from the start only if
        // resuming fails.
        if (!bookPlayer.tryResume(checkAudioOn, false)) bookPlayer.play();
    }

    private String getPrimevalUrl() {
        String learnMore = getIntent().getStringExtra("key_primeval_url");

        // A null or empty extra is returned unchanged, so callers can get null back.
        if (!TextUtils.isEmpty(learnMore)) {
            learnMore = learnMore.replace("readonline", "readuserdo");
            if (learnMore.contains("&restype=5")) {
                learnMore = learnMore.replace("&restype=5", "");
            }
            if (learnMore.contains(",")) {
                // Everything from the last comma to the end becomes ",10)". Example: "x(1,2,5)"
                // becomes "x(1,2,10)". String.replace swaps every occurrence of that tail, not
                // only the last one.
                learnMore = learnMore.replace(learnMore.substring(learnMore.lastIndexOf(",")), ",10)");
            } else {
                // With no comma, every ")" becomes ",10)". Example: "x(1)" becomes "x(1,10)".
                learnMore = learnMore.replace(")", ",10)");
            }
            return learnMore;
        }

        return learnMore;
    }

    /**
     * 应用阅读设置：重置翻页状态，读取速度与滚动模式并启动相应的滚动方式。
     */
    private synchronized void applyReadSettings2() {
        if (textDraw != null) {
            textDraw.resetTurnState();
        }

        currentSettingState = readSettings.getSettingState();
        // Read mode 1 is stored as 3 before speed and scroll mode are applied.
        if (readSettings.getReadMode() == 1) {
            readSettings.setReadMode(3);
        }

        int speed = readSettings.getSpeedValue();
        if (textDraw != null) {
            textDraw.setSpeed(speed);
            // Gesture support is on only when both this activity's check and the global setting
            // allow it.
            boolean gestureSupport = isSupportEnabled() ? ReadSettings.getInstance().supportEnabled : false;
            textDraw.setSupport(gestureSupport);
            if (readSettings.getReadMode() != 1) {
                runAutoScrollLoop();
            } else {
                if (textDraw.isRollingSupported())
                    restoreReadPosition();
                else
                    runAutoScrollLoop();
            }
        }
    }

    static TextWatcher getTextWatcher(TextViewerActivity activity) {
        return activity.textWatcher;
    }

    static void setLoadingPanel(TextViewerActivity activity, LoadingPanel panel) {
        activity.commonDialog = panel;
    }

    static void refreshChapterState(TextViewerActivity activity) {
        activity.updateChapterState();
    }

    private void loadChapterContentAsync(final BookNoteBean note, final ContentCallback callback) {
        // On null input the callback is never invoked, so callers must not wait for a result in
        // that case.
        if (note == null || callback == null) {
            return;
        }

        // The chapter is captured before the task starts, so the text is read from the chapter
        // that was current at call time even if the reader moves on.
        final BookChapterInfo chapter = chapterWarehouse == null ? null : chapterWarehouse.getCurrentChapter();
        if (chapter == null) return;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String locked = null;
                ChapterParagraph wrapper = null;

                try {
                    wrapper = contentWarehouse.acquire(chapter);
                    wrapper.open();
                    locked = wrapper.getTextRange(note.getStartOffset(), note.getLength());
                } catch (Throwable e) {
                    LogUtil2.warn(e);
                } finally {
                    // Release runs even when acquire or open throws, in which case it receives a
                    // null wrapper.
                    contentWarehouse.release(chapter, wrapper);
                }

                // Normalize Windows line endings
                return (locked != null && !locked.equals("")) ? locked.replaceAll("\r\n", "\n") : locked;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the main thread. The result may be null when reading failed, or empty.
                callback.onResult(result);
            }
        }.executeOnExecutor(NetExecutor.getExecutor());
    }

    private void dismissLoading(boolean isToast) {
        // The loading flag is cleared even when no dialog was ever set.
        isLoading = false;
        if (commonDialog != null) commonDialog.dismiss(isToast);
    }

    static int getChapterState(TextViewerActivity activity) {
        return activity.chapterState;
    }

    static void setNeedReload(TextViewerActivity activity, boolean needReload) {
        activity.bookUpdated = needReload;
    }

    static void refreshChapterData(TextViewerActivity activity) {
        activity.resumeReadViews();
    }

    private void ensureBookId() {
        // The book id extra is used only when archivePath is unset and the extra is non-empty.
        if (archivePath == null) {
            String bookId = getIntent().getStringExtra("bookId");

            if (!TextUtils.isEmpty(bookId)) {
                archivePath = bookId;
            }
        }
    }

    /**
     * 根据速度设置计算自动滚动参数。
     */
    private int[] computeScrollParams(final int scrollTime) {
        // Worked example: with pageCounter 11 and scrollTime 50, params[0] is rint(50 * 0.01 * 10
        // + 1) = 6, and params[1] with scrollBaseDistance 20 is 20 * 1.5 = 30. At scrollTime 0 the
        // first value equals pageCounter.
        int baseDistance = scrollBaseDistance;
        int totalSteps = pageCounter;
        int[] params = new int[2];

        // The scrollTime 100 branch gives 1, which is the same as the formula's rint(0 + 1), so
        // both paths agree at that speed.
        params[0] = (int) ((scrollTime == 100)
                ? 1.0
                : Math.rint((100 - scrollTime) * 0.01 * (totalSteps - 1) + 1.0));
        // Caps the step count at pageCounter. If pageCounter is 0, even the scrollTime 100 case
        // gives 0 here.
        params[0] = Math.min(params[0], totalSteps);

        params[1] = (int) (baseDistance * (1.0 + scrollTime * 0.01));

        LogUtil2.debug("scroll time " + params[1] + " scroll pilex state[0] " + params[0]);
        return params;
    }

    private void postDelayedRefresh() {
        // Removing before sending collapses a burst of calls into one refresh, sent 100 ms after
        // the last call.
        animHandler2.removeMessages(1113);
        animHandler2.sendEmptyMessageDelayed(1113, 100L);
    }

    static BannerRefresher getBannerRefresher(TextViewerActivity activity) {
        return activity.bannerRefresher;
    }

    static void setBookMenuConfig(TextViewerActivity activity, BookMenuConfig config) {
        activity.bookMenuConfig = config;
    }

    static void onScreenOff(TextViewerActivity activity) {
        activity.finishScreenOff();
    }

    private void notifyBookIdChanged() {
        ReaderInterface.Params cip = new ReaderInterface.Params();
        cip.bookId = archivePath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 11002, cip);
    }

    private int getPlayerState() {
        // Returns 4 when no player exists, so the state checks in resumeAudioPlayback treat a
        // missing player like any other state outside 2 and 3.
        return bookPlayer != null ? bookPlayer.getState() : 4;
    }

    private void notifyBookOpened() {
        ReaderInterface.Params cip = new ReaderInterface.Params();
        cip.activity = this;
        cip.bookId = archivePath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10007, cip);
    }

    private void resetReadState() {
        // Both flags are set before the dialog closes and the view redraws, so the redraw sees the
        // updated state.
        bookUpdated = true;
        hasReadBefore = true;

        dismissLoading(false);
        invalidateReadView();
    }

    static RechargeManager getRechargeHelper(TextViewerActivity activity) {
        return activity.rechargeManager;
    }

    static void setAutoPlayFlag(TextViewerActivity activity, boolean flag) {
        activity.autoPlayFlag = flag;
    }

    static void applyChapterContent(TextViewerActivity activity, TextParagraph paragraph, String content) {
        activity.setParagraphContent(paragraph, content);
    }

    private void cacheChapterInfo() {
        try {
            // Any failure, including an unexpected cache type, is logged, and the chapter id and
            // title keep their previous values.
            ChapterCaches.Cache cj = (ChapterCaches.Cache) getChapterViewModel().getChapterCache().getValue();
            if (cj != null) {
                ChapterCaches.Entry pc = cj.getEntry(chapterIndex);
                if (pc != null) {
                    ContentResponse.PandaChapterInfoForBinary cc = pc.chapterInfo;
                    chapterId = cc.id;
                    fileTitle = cc.name;
                    // The index is stored as a string key, so chapter 5 is recorded as "5".
                    loadedChapterIds.add(chapterIndex + "");
                }
            }
        } catch (Throwable e) {
            LogUtils.error(e);
        }
    }

    private int getNoteButtonHeight() {
        // -1 marks "not measured yet". The height is measured once and then cached for the
        // activity's lifetime.
        if (noteButtonHeight == -1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the drawable's size; no bitmap is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.note_btn_leftup, options);
            // 获取屏幕密度
            float mDensityDpi = getResources().getDisplayMetrics().density;
            // 转换到真实的像素值
            noteButtonHeight = Float.valueOf(options.outHeight * mDensityDpi).intValue();
        }

        return noteButtonHeight;
    }

    private void finishIfDone() {
        finishIfFromFileBrowser(0);
    }

    private void cancelPendingTask() {
        if (hideRunnable != null) {
            // Runs the pending runnable ahead of work already queued rather than cancelling it.
            ThreadHelper.postAtFrontOfQueue(hideRunnable);
        }
    }

    private void seekToProgress(float progressValue) {
        // Seeking is skipped entirely until TextDraw exists, even though only the chapter manager
        // is used.
        if (textDraw == null) {
            return;
        }

        if (chapterWarehouse != null) {
            chapterWarehouse.seekToProgress(progressValue);
        }
    }

    static ReadingExitPopupManager getExitPopupManager(TextViewerActivity activity) {
        return activity.exitPopupManager;
    }

    static void setBrightnessRegulator(TextViewerActivity activity, BrightnessRegulator regulator) {
        activity.brightnessRegulator = regulator;
    }

    static void seekToOffset(TextViewerActivity activity, int a, int b) {
        activity.seekToOffsetInternal(a, b);
    }

    private void loadBuyChapters(BookChapterInfo currentBookChapterInfo, ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> buyChapterFromAds) {
        showAdBuyChapters(currentBookChapterInfo, buyChapterFromAds);
    }

    private void finishIfFromFileBrowser(int action) {
        if (isExtension(".txt")) {
            // Only .txt files opened from the file browser, or from a source ending in
            // "chapteractivity", close the viewer; all other cases leave it open.
            if (fromSource != null && fromSource.equals("filebrowser")) {
                finish();
                return;
            } else if (fromSource != null && fromSource.endsWith("chapteractivity")) {
                finish();
                return;
            }
        }
    }

    static ReturnPushManager getReturnPushHelper(TextViewerActivity activity) {
        return activity.returnPushHelper;
    }

    static void setNoteHelper(TextViewerActivity activity, NoteMenuWindow helper) {
        activity.noteHelper = helper;
    }

    static void runDeferredStep(TextViewerActivity activity) {
        try {
            activity.requestCommonInterfaceDefault();
        } catch (Throwable undeclared) {
            // Rethrows checked exceptions unchanged without declaring them on this method.
            throw sneakyThrow(undeclared);
        }
    }

    private void showPreviewIfNeeded() {
        BookChapterInfo bookChapter = getCurrentChapterInfo();
        if (bookChapter == null) {
            return;
        }

        if (!bookChapter.hasPreview()) {
            return;
        }

        showPreview();
    }

    /**
     * 导航到下一章节（或压缩包中的下一个文件）
     *
     * @param autoScroll         是否自动滚动
     * @param showChapterName    是否显示章节名
     * @param autoPlayBook       听书状态
     * @param isNeedAnim         需要动画
     */
    private void navigateToChapter(boolean autoScroll, boolean showChapterName, int autoPlayBook, boolean isNeedAnim, boolean forceLoadNextChapter) {
        autoScrollFlag = false;
        if (isLoading) {
            dismissLoading(false);
        }
        // Waits for drawing to settle before the content under TextDraw is replaced.
        waitForDrawIdle();

        // A PageMeasurer saved by an earlier deferred call takes priority over the arguments. This
        // way the call that follows the partial-page slide reuses the original autoScroll,
        // chapter-name and listen settings.
        if (bookContent != null) {
            autoScroll = bookContent.isAutoScroll();
            showChapterName = bookContent.isShowChapterName();
            autoPlayBook = bookContent.getAutoPlayBook();
        }
        if (hasCompressEntry()) {
            jumpToNextChapter(autoScroll, autoPlayBook, isNeedAnim, forceLoadNextChapter);
            return;
            // 当前为外置存储卡的压缩包浏览器
        } else if (fromSource != null && fromSource.equals("RARBrowser")) {
            // 当前为最后一个文件
            if (filePosition == filePathList.size() - 1) {
                openDefaultPage(-1);
                return;
            }

            // If part of the current page is still unseen, it slides that area first and stores
            // the options in bookContent for the next call, rather than changing files now.
            if (!isPlayBook(autoPlayBook) && textDraw != null && textDraw.isSinglePageScrollable() && isNeedAnim) {
                //还有未见区域，先滑动未见区域
                bookContent = new PageMeasurer(null);
                bookContent.setAutoPlayBook(autoPlayBook);
                bookContent.setAutoScroll(autoScroll);
                bookContent.setShowChapterName(showChapterName);
                textDraw.onTurnPage(2);
                return;
            }

            // The position is advanced before both lists are read, so compressEntryIdList and
            // filePathList must have an entry at the new index. The check above guarantees
            // filePathList does.
            filePosition++;
            if (compressEntryIdList != null) {
                // Entries in compressEntryIdList must be numeric strings, or parseInt throws here.
                chapterIndex = Integer.parseInt(compressEntryIdList.get(filePosition));
                clearTitle();
            }
            // 开始加载下一个文件
            innerFilePath = filePathList.get(filePosition);
            openCompressedFileViewer(autoScroll, isNeedAnim ? -2 : 0, autoPlayBook);
            // In listen mode the viewer opened for the next file does not need this activity to
            // finish.
            if (isPlayBook(autoPlayBook)) {
                // 如果是听书，不用再finish一次本Activity
                return;
            }
            // overridePendingTransition-style animations must follow finish() to take effect on
            // this exit.
            finish();
            overrideChapterAnim(R.anim.in_from_right, R.anim.out_to_left);
            return;
            // 当前为umd或ndb文件
        } else if (isExtension(".ndb") || isExtension(".umd")) {
            if (readSettings.getReadMode() == 1) {
                textDraw.getShowLocation_h();
                textDraw.getIndex_h();
            } else {
                textDraw.getReadLocation();
                textDraw.getIndex();
            }
            openDefaultPage(-1);

            return;
        } else if (getIntent().getStringExtra("key_primeval_url") != null) {
            jumpToNextChapter(autoScroll, autoPlayBook, isNeedAnim, false);
            return;
        } else if (!isExtension(".txt")
                && !isPlayBook(autoPlayBook)
                && hasNextChapter()
                && textDraw != null
                && textDraw.isSinglePageScrollable()
                && isNeedAnim) {
            //还有未见区域，先滑动未见区域
            bookContent = new PageMeasurer(null);
            bookContent.setAutoPlayBook(autoPlayBook);
            bookContent.setAutoScroll(autoScroll);
            bookContent.setShowChapterName(showChapterName);
            textDraw.onTurnPage(2);
            return;
        }

        // 打开下一章节
        if (!openNextChapter(autoScroll, autoPlayBook)) {
            // 如果失败
            textDraw.resetTurnState();
        } else
            overrideChapterAnim(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 记录章节访问，若有预览且余额不足则触发购买流程。
     *
     * @param currentBookChapterInfo 章节信息，为null时直接返回
     */
    private void recordChapterAccess(BookChapterInfo currentBookChapterInfo) {
        if (currentBookChapterInfo == null) {
            return;
        }

        if (!currentBookChapterInfo.hasPreview()) {
            // The key joins book id and chapter index, for example book "123" chapter 5 gives
            // "123_5". Only chapters without a preview are recorded.
            ChapterAccess.Recorder.getInstance().record(currentBookChapterInfo.bookId + "_" + currentBookChapterInfo.chapterIndex);
        }

        // The buy prompt appears only for preview chapters whose balance check fails.
        if (currentBookChapterInfo.hasPreview() && !currentBookChapterInfo.hasEnoughMoney()) {
            promptChapterBuy(currentBookChapterInfo);
        }
    }

}
