package com.tormelin.bookread.text;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.ArrayRes;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.BookMenuConfig;
import com.tormelin.bookread.common.BookStateHelper;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.ChapterCacheTask;
import com.tormelin.bookread.common.PopupState;
import com.tormelin.bookread.common.StatusBarHelper;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.AdController;
import com.tormelin.bookread.text.advertise.ReadTaskTimeCompletePopWindow;
import com.tormelin.bookread.text.note.NoteMenuWindow;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.HalfScreenModel;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.common.SystemBarStyle;
import com.tormelin.common.recharge.RechargeManager;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.net.JsonResolver;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.netprotocol.Response_200186;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;

public class TextViewerActivity extends ViewerActivity
        implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    public static final int REQUEST_NOTE_MENU = 1239;
    public static final int REQUEST_SHARE_MENU = 1240;
    public static final int REQUEST_LOGIN = 989;
    public static final int REQUEST_CHAPTER_BUY = 100010;
    public static final int MSG_RETRY_LIMIT = 7;
    public static final int MSG_REFRESH_PAGE = 9;
    public static final int MAX_TYPE_EIGHT = 8;
    public static final int STATE_BUY_PENDING = 5;
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final int MSG_FIRST_PAGE = 1;
    private static final int MSG_RETURN_TIMEOUT = 101;
    public TextDraw textDraw = null;
    ChapterPageManager chapterWarehouse;
    ReadTaskTimeCompletePopWindow readTaskCompleteWindow;
    Response_500431 readTaskResponse;
    private ChapterCacheTask cacheTask;
    private BookMenuConfig bookMenuConfig;
    private Animation bottomMenuShowAnim = null;
    private Animation fadeOutAnim = null;
    private Animation hideLeftAnim = null;
    private Animation popupInAnimation = null;
    private Animation hideRightAnim = null;
    public int pageMode = 0;
    private Boolean autoPlayFlag2 = false;
    private NoteMenuWindow noteHelper;
    private PageMeasurer bookContent = null;
    private int lastChapterIndex = -1;
    private int pendingPageIndex2 = -1;
    private boolean isAudioWaiting = false;
    private boolean isNoteShowing = false;
    private HashSet<Integer> loadedChapterIndexes = new HashSet<Integer>();
    private String pendingBookId2 = null;
    boolean isAutoScroll = true;
    private ReadingExitPopupManager adHelper2;
    private Runnable afterAdAction;
    private ReadTopMenu bookInfoPanel;
    private ReaderMenu readerMenu;
    private boolean hasReturnedFromLogin;
    private boolean hasReturnedFromPay;
    private RechargeManager rechargeManager;
    private FrameLayout rootLayout2;
    private Handler uiHandler;
    Handler hideHandler;
    int pageCounter;
    private Handler chapterHandler;
    public Handler autoPlayHandler;
    private Handler animHandler;
    private Handler chargeHandler;
    private Handler downloadHandler;
    private Handler loadHandler;
    private Handler bookmarkHandler;
    private Handler adjustScrollHandler;
    private View.OnTouchListener touchListener;
    private Handler animHandler2;
    private BrightnessRegulator.BrightnessListener bookMenuListener;
    private BookMenuConfig.MenuConfigListener chapterMenuCallback;
    private View.OnClickListener leftClickListener2;
    private View.OnClickListener nextClickListener;
    private int chapterOffset;
    private int lastPageIndex;
    Handler delayHandler;
    private boolean isIdle;
    private boolean isMenuVisible;
    public boolean isWaitingForBuy;
    private String mDirectionalTaskName;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener prevClickListener;
    private ReadPanel.ReadPanelListener loadStateListener;
    ReadSettings readSettings;
    private AdController adController;
    private ReturnPushManager returnPushHelper;
    private boolean isBookLoading;
    BookChapterInfo currentBookChapter;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private BookStateHelper bookStateHelper;
    private HttpHelper httpHelper;

    private NoteMenuWindow showNoteMenu(@ArrayRes int text_note_res, BookNoteBean curretnBrean) {
        // Without a text panel there is nothing to anchor to, so no menu is created and callers
        // get null.
        if (null == textDraw)
            return null;
        NoteMenuWindow noteMenu = new NoteMenuWindow(this);
        int[] array = ResourceUtil.getIntArray(text_note_res);
        List<Integer> data = new ArrayList<>();
        for (int it : array) {
            // The error-report entry is dropped unless the `use_google` flag is set. All other ids
            // keep their resource order.
            if (it == R.string.readpage_error_button && !ResourceUtil.getBool(R.bool.use_google)) {
                continue;
            }
            data.add(Integer.valueOf(it));
        }
        noteMenu.setItems(data, new BookNoteClickListener(curretnBrean));

        int size = ReadSettings.getInstance().getFontSize();
        float densitys = this.getResources().getDisplayMetrics().scaledDensity;
        // Line height of one note line in pixels, rounded to nearest: font size 18 at
        // scaledDensity 3 gives (18 + 12) * 3 + 0.5 = 90.5, so 90.
        final int fontHeight = Float.valueOf((size + 12) * densitys + 0.5f).intValue();
        int screenTop = (int) textDraw.toScreenY(textDraw.getNoteStartY());
        int menuHeight = noteMenu.getHeight();
        int gap = BookPathUtil.toPx(0);
        int statusTop2;
        // First try to place the menu above the note, its bottom edge `gap` pixels above the
        // note's first line.
        statusTop2 = screenTop - menuHeight - gap;

        int status = ReadSettings.getInstance().isFullScreen() ? 0 : StatusBarHelper.getStatusBarHeight(this);
        int bottomMargin = 0;
        int noteTop = 0;
        // The menu would rise into the status bar; that bar counts as 0 in full screen. In that
        // case move it below the note's last line, clearing the bottom margin, one line height and
        // 15dp, and then a further 10dp.
        if (statusTop2 < status - BookPathUtil.toPx(10)) {
            noteTop = (int) (textDraw.toScreenY(textDraw.getNoteEndY()) + BookPathUtil.toPx(ReadSettings.getInstance().getBottomMargin()) + fontHeight + BookPathUtil.toPx(15));
            statusTop2 = noteTop + BookPathUtil.toPx(10);
            noteMenu.setPlacementBelow(false);
        }
        // The window is only shown while the activity is alive. Otherwise it is still returned,
        // but unshown.
        if (!isFinishing() && !isDestroyed()) {
            bottomMargin = BookPathUtil.toPx(ReadSettings.getInstance().getBottomMargin());
            // The menu's bottom edge, less the bottom margin, runs past the screen. Use the shared
            // popup anchor if one is enabled.
            if ((statusTop2 + menuHeight - bottomMargin) > textDraw.getScreenHeight()) {
                if (PopupState.getInstance().enabled) {
                    statusTop2 = PopupState.getInstance().anchorY - menuHeight;
                }

                // The menu keeps its top position only if it starts below the note and its full
                // height fits above the screen bottom. Otherwise it is centred.
                if (statusTop2 - (noteTop - BookPathUtil.toPx(15)) > 0 && textDraw.getScreenHeight() - statusTop2 > menuHeight) {
                    noteMenu.setPlacementBelow(false);
                    noteMenu.showAtLocation(textDraw.getRootView(), Gravity.TOP, 0, statusTop2);
                } else {
                    // From here `statusTop2` holds a gravity value, not a y coordinate, and the
                    // offsets are zero.
                    statusTop2 = Gravity.CENTER;
                    noteMenu.setPlacementBelow(true);
                    noteMenu.showAtLocation(textDraw.getRootView(), statusTop2, 0, 0);
                }
            } else {
                noteMenu.showAtLocation(textDraw.getRootView(), Gravity.TOP, 0, statusTop2);
            }
        }
        noteMenu.setFocusable(true);
        return noteMenu;
    }

    private void applyChapterResponse(BookChapterInfo desChapterInfo, Response_200186 response) {
        // The response is stored even when no page matches.
        returnPushHelper.response = response;
        // Page style 2 counts as a preview chapter. Only then is the response passed to the
        // buy-now view; otherwise it gets null.
        boolean isPreviewChapter = (currentBookChapter != null)
                && (currentBookChapter.getPageStyle() == 2);
        TextPage pageState = getCurrentPage();
        // Only the page that still shows the same chapter is updated. A response for a chapter the
        // reader has already left is kept, but not drawn.
        if (pageState != null && pageState.chapterInfo != null && pageState.chapterInfo.chapterIndex == desChapterInfo.chapterIndex) {
            pageState.showChargeBuyNow(!isPreviewChapter ? null : response, this);
        }
    }

    private void loadChapterWithRetry(final BookChapterInfo chapterInfo, final int tryTimes) {
        if (chapterInfo == null) {
            return;
        }
        // A chapter that already has a preview is left as is and is not loaded again.
        if (chapterInfo.hasPreview()) {
            return;
        }
        // Network chapters are retried on a 1s delay while `tryTimes` is 0, 1 or 2. The third
        // retry, with `tryTimes` 3, falls through to a direct load.
        if (StringUtil.isNetworkChapterId(chapterInfo.getChapterId()) && tryTimes < 3) {
            // Held weakly so a pending retry does not keep a finished activity alive. The run
            // checks validity before going on.
            final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
            ThreadHelper.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity activity = activityRef.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    scheduleChapterLoad(activity, chapterInfo, tryTimes + 1);
                }
            }, 1000);
            return;
        }
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        loadChapter(chapterInfo, new ChapterScoreLoader.ScoreCallback() {
            @Override
            public void onScoreLoaded(Response9085Data scoreChapterData) {
                TextViewerActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                applyScoreChapter(activity, chapterInfo, scoreChapterData);
            }
        });
    }

    private void requestChapterUpdate() {
        // Both the book path and the chapter id are needed for the request body.
        if (TextUtils.isEmpty(this.archivePath) || TextUtils.isEmpty(this.chapterId)) {
            return;
        }
        cacheChapterInfo();
        InterfaceRequest.Params packageData = new InterfaceRequest.Params();
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("bookid", this.archivePath);
        extra.put("chapterid", this.chapterId);
        packageData.data = extra;
        // 9058 is passed in `value`. On status 0 the interface replaces `value` with the request
        // URL string; any other result sends nothing.
        packageData.value = 9058;
        String protocol = null;
        int status = CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, packageData);
        if (status == 0 && packageData.value instanceof String) {
            protocol = (String) packageData.value;
        }
        if (!TextUtils.isEmpty(protocol)) {
            // Fire-and-forget request: silent, with its response body discarded.
            httpHelper.newRequest().responseType(Void.class)
                    .parser(JsonResolver.class)
                    .url(protocol)
                    .silent(true)
                    .execute();
        }
    }

    private void loadChapterAt(int nextIndex, OnlineHanderObject handerObject) {
        // The quick-click key is per chapter: index 4 gives key 41, with a 1000 ms window. If it
        // is rejected, the waiting state set by the caller is cleared here, since no completion
        // callback will run.
        if (!ClickUtils.isQuickClick(10 * nextIndex + 1, 1000)) {
            if (null != textDraw) {
                textDraw.setWaiting(false);
            }
            return;
        }
        ReadChapterViewModel model = getViewModel();
        boolean s = false;
        try {
            ChapterSource.BookChapterCache wrapper = model.getChapters().getValue();
            // A chapter is only opened when its index is below the known chapter count. An index
            // past the end reports the book as opened instead.
            if (wrapper.getChapterCount() > nextIndex) {
                s = true;
            }
        } catch (Throwable e) {
            LogUtil2.error(e);
            // a failed lookup still goes on to open the chapter
            s = true;
        }

        if (!s) {
            notifyBookOpened();
            return;
        }

        handerObject.chapterIndex = nextIndex;
        // Whatever the result, completion clears the waiting state that `loadNextChapter` turned
        // on.
        model.openChapter(nextIndex, handerObject, new ReadChapterViewModel.ChapterJumpCallback() {
            @Override
            public void complete() {
                if (null != textDraw) {
                    textDraw.setWaiting(false);
                }
            }
        });
    }

    static BookMenuConfig.MenuConfigListener getPopupListener(TextViewerActivity activity) {
        return activity.chapterMenuCallback;
    }

    static void runLeftClick(TextViewerActivity activity) {
        activity.onNextChapterClick();
    }

    static void runChapterTask(TextViewerActivity activity) {
        activity.updateFontButton();
    }

    private boolean checkReadLocation() {
        if (readSettings.getPageMode() == 0) {
            textDraw.getReadLocation();
        } else {
            textDraw.getShowLocation_h();
        }
        if (readSettings.getPageMode() == 0) {
            textDraw.getIndex();
        } else {
            textDraw.getIndex_h();
        }
        if (readSettings.getPageMode() == 0) {
            textDraw.getNextLineLocation();
        } else {
            textDraw.getOffsetByLine(2);
        }
        if (readSettings.getPageMode() == 0) {
            textDraw.getNextLineIndex();
        } else {
            textDraw.getLineOffset(2);
        }
        textDraw.getActualOffset();
        textDraw.getNextLineActualOffset();
        return false;
    }

    private void loadChapterFile(final ChapterSource.ChapterData chapterData, final int chapterIndex, final ChapterPageManager.PageState pageState) {
        if (chapterData == null) {
            return;
        }

        final ContentResponse.PandaChapterInfoForBinary chapterBinary = chapterData.chapterBinary;
        if (chapterBinary == null) {
            return;
        }

        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        // The cached chapter file is checked and built off the main thread. The result is handed
        // back through `ThreadHelper.postTimeout`.
        NetExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TextViewerActivity activity = activityRef.get();
                // The activity is checked on both threads, because it can be destroyed between the
                // background step and the posted step.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                if (chapterData == null) {
                    return;
                }
                String path = StorageUtil.getCacheFilePath(chapterData.path);
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                File file = new File(path);
                // A chapter whose cache file is absent is skipped with no error or retry.
                if (!file.exists()) {
                    return;
                }

                final BookChapterInfo chapterInfo = new BookChapterInfo(file.getAbsolutePath(), activity.archivePath, activity.getBookName(), chapterBinary.url, chapterIndex, chapterBinary.name);

                chapterInfo.setChapterId(chapterBinary.id);
                // Charge state is the inverse of the binary's free flag.
                chapterInfo.isCharge = !chapterBinary.isFree();
                chapterInfo.lockType = chapterBinary.lockType;
                chapterInfo.updateWatermark(chapterData.watermark);
                ThreadHelper.postTimeout(new Runnable() {
                    @Override
                    public void run() {
                        TextViewerActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }

                        loadChapterFromWarehouse(activity, chapterInfo, pageState);
                    }
                });
            }
        });
    }

    private void placeholderHook() {
    }

    private void retryBuyStatus(int param1, int buyRetryCount) {
        // Each resend carries one retry fewer. Starting at 3, it re-posts with 2 after 1.5s, then
        // with 1. Any count below 2 stops and hides the wait indicator.
        if (buyRetryCount < 2) {
            hideWait();
            return;
        }

        Message buyStatusMessage = Message.obtain();
        buyStatusMessage.arg1 = param1;
        buyStatusMessage.arg2 = buyRetryCount - 1;
        // Message 15 on `animHandler2` comes back with the buy parameter in arg1 and the remaining
        // retries in arg2.
        buyStatusMessage.what = 15;
        animHandler2.sendMessageDelayed(buyStatusMessage, 1500);
    }

    private void jumpToNextChapter(final boolean isAutoScroll, final int autoPlayBook, final boolean isNeedAnim, final boolean forceLoadNextChapter) {
        loadNextChapter(true, isAutoScroll, autoPlayBook, isNeedAnim, forceLoadNextChapter);
    }

    static BookMenuConfig getBookMenuConfig(TextViewerActivity activity) {
        return activity.bookMenuConfig;
    }

    static void runTurnPage(TextViewerActivity activity, boolean fromUser) {
        activity.turnPage(fromUser);
    }

    static void runSaveReadTime(TextViewerActivity activity) {
        activity.loadPreviousChapter();
    }

    static Handler getChapterHandler(TextViewerActivity activity) {
        return activity.chapterHandler;
    }

    static void runPrevChapterClick(TextViewerActivity activity) {
        activity.onPrevChapterClick();
    }

    static void runSetNightState(TextViewerActivity activity, boolean overflow) {
        activity.saveMenuTopWizard(overflow);
    }

    /**
     * All handlers are emptied so no delayed work touches this activity afterwards. Handlers that
     * were never created are skipped.
     */
    private void clearAllHandlers() {
        removeHandlerMessages(uiHandler);
        removeHandlerMessages(hideHandler);
        removeHandlerMessages(chapterHandler);
        removeHandlerMessages(autoPlayHandler);
        removeHandlerMessages(chargeHandler);
        removeHandlerMessages(animHandler);
        removeHandlerMessages(downloadHandler);
        removeHandlerMessages(loadHandler);
        removeHandlerMessages(bookmarkHandler);
        removeHandlerMessages(adjustScrollHandler);
        removeHandlerMessages(animHandler2);
        removeHandlerMessages(delayHandler);
    }

    private void applyReadTaskData(Response_500431 response) {
        // A null response leaves the current task data unchanged.
        if (response == null) {
            return;
        }

        // The completion window is created once and reused; later responses only replace its task
        // data.
        if (readTaskCompleteWindow == null) {
            readTaskCompleteWindow = new ReadTaskTimeCompletePopWindow(getActivity());
        }
        readTaskCompleteWindow.setTaskData(response.readTimeTask);
        final Response_500431.SpecialTask specialTask = response.specialTask;

        // The special task is shown only when both the task and the ad controller exist.
        if (specialTask != null && adController != null) {
            adController.showSpecialTask(specialTask, textDraw);
        }

        // The latest response is also kept and handed to the exit popup manager when one exists.
        readTaskResponse = response;
        if (adHelper2 != null) {
            adHelper2.setResponse(response);
        }

    }

    private void notifyCommonInterface() {
        InterfaceRequest.Params packageData = new InterfaceRequest.Params();
        packageData.data = this;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10004, packageData);
    }

    private void saveReadState(ReadState readState) {
        if (textDraw == null) {
            return;
        }

        // Page mode 1 reads the horizontal location and index. Mode 0 and any other value read the
        // vertical ones. The offset is read the same way in every mode.
        int mode = readSettings.getPageMode();
        switch (mode) {
            case 0:
                readState.setLocation(textDraw.getReadLocation());
                readState.setIndex(textDraw.getIndex());
                break;
            case 1:
                readState.setLocation(textDraw.getShowLocation_h());
                readState.setIndex(textDraw.getIndex_h());
                break;
            default:
                readState.setLocation(textDraw.getReadLocation());
                readState.setIndex(textDraw.getIndex());
                break;
        }

        readState.setOffset(textDraw.getActualOffset());
    }

    private void loadNextChapter(final boolean isHite, final boolean isAutoScroll,
                                 final int autoPlayBook, final boolean isNeedAnim,
                                 final boolean forceLoadNextChapter) {
        BookChapterInfo currentChapter = chapterWarehouse != null ? chapterWarehouse.getCurrentChapter() : null;
        if (currentChapter == null) {
            return;
        }

        // The next chapter is always the warehouse's current chapter plus one. With no current
        // chapter nothing happens and waiting is not set.
        final int nextChapterNumber = currentChapter.chapterIndex + 1;
        clearTitle();
        // Waiting is turned on before the async open. `loadChapterAt` turns it off on rejection or
        // completion.
        if (textDraw != null) {
            textDraw.setWaiting(true);
        }
        final OnlineHanderObject handlerObj = new OnlineHanderObject();
        handlerObj.setJumpToNext();
        handlerObj.setAutoScroll(isAutoScroll);
        handlerObj.setAutoPlayBook(autoPlayBook);
        handlerObj.setNeedAnim(isNeedAnim);
        loadChapterAt(nextChapterNumber, handlerObj);
    }

    static NoteMenuWindow getNoteWindow(TextViewerActivity activity) {
        return activity.noteHelper;
    }

    static void runSetMenuState(TextViewerActivity activity, boolean isSetLocked) {
        activity.turnChapter(isSetLocked);
    }

    static void runHalfScreenLoad(TextViewerActivity textViewerActivity, int i) {
        textViewerActivity.jumpToPage(i);
    }

    private void removeHandlerMessages(Handler handler) {
        if (handler != null) {
            // Passing null as the token removes every pending message and runnable on that
            // handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void saveMenuBottomWizard(boolean isBottomMenuWizard) {
        SharedPreferences.Editor editor = AppPreferences.Holder.instance.getPreferences("menu_bottom_wizard", 0).edit();
        editor.putBoolean("menu_bottom_wizard", isBottomMenuWizard);
        // `commit` writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    private void loadChapterFromDb(final int chapterIndex, final OnlineHanderObject target) {
        DbExecutor.getInstance().query(this.archivePath, chapterIndex, new DbCallback<BookRecord>() {
            @Override
            public void onComplete(BookRecord record) {
                ReadChapterViewModel model = getViewModel();
                if (record != null) {
                    // With no saved record the handler's offset keeps its default. With a record,
                    // the saved offset is restored.
                    target.offset = record.offset;
                }
                target.chapterIndex = chapterIndex;
                model.openChapter(chapterIndex, target, new ReadChapterViewModel.ChapterJumpCallback() {
                    @Override
                    public void complete() {
                        if (null != textDraw) {
                            textDraw.setWaiting(false);
                        }
                    }
                });
            }
        });
    }

    static BookStateHelper getBookStateHelper(TextViewerActivity activity) {
        return activity.bookStateHelper;
    }

    static void runCloseDialog(TextViewerActivity activity) {
        activity.runAfterAdCheck();
    }

    static void runHideState(TextViewerActivity activity) {
        activity.dismissLoading();
    }

    private void showReturnMessage() {
        String returnMsg = extras.getString("returnMsg");
        if (!TextUtils.isEmpty(returnMsg)) {
            String message = "";
            if (message.length() != 0) {
                message += "\n";
            }
            ToastUtil.show(message + returnMsg);
            extras.remove("returnMsg");
        }
    }

    private void applyStatusBarStyle() {
        try {
            SystemBarStyle.Builder builder = SystemBarStyle.Builder.with(this);
            builder.setStatusBarColor(ReadSettings.getInstance().getStatusBarColor());
            if (readSettings.isFullScreen()) {
                builder.hideStatusBar();
            }
            builder.apply();
        } catch (Exception e) {
            int colorRes = ReadSettings.getInstance().isDayMode() ? R.color.white : R.color.black;
            SystemBarStyle.Builder.with(this).setStatusBarColor(ResourceUtil.getColor(colorRes)).apply();
        }
    }

    private void observeChapterList(ReadChapterViewModel viewModel) {
        viewModel.getChapters().observe(this, new androidx.lifecycle.Observer<ChapterSource.BookChapterCache>() {
            @Override
            public void onChanged(ChapterSource.BookChapterCache chapterWrapper) {
                // One-shot observer: it removes itself on the first delivery, so only the first
                // chapter list clears the title.
                getViewModel().getChapters().removeObserver(this);
                clearTitle();
            }
        });
    }

    private void jumpToPrevChapter(boolean isNeedAnim, boolean forceLoadPreChapter) {
        loadPrevChapter(true, isNeedAnim, forceLoadPreChapter);
    }

    static Runnable getAfterAdAction(TextViewerActivity activity) {
        return activity.afterAdAction;
    }

    static ReaderMenu getReaderMenu(TextViewerActivity activity) {
        return activity.readerMenu;
    }

    static void runRefreshReadState(TextViewerActivity activity) {
        activity.refreshReadState();
    }

    static void runUpdatePauseState(TextViewerActivity activity, boolean needPause) {
        activity.updatePauseState(needPause);
    }

    private void showHalfScreenBuy(HalfScreenModel halfScreenModel, final boolean notifyOnFail) {
        // Half-screen state is reset first, even when a missing chapter or missing buy info ends
        // the call early.
        HalfScreenState.reset();
        if (getCurrentChapterInfo() == null) {
            return;
        }
        if (halfScreenModel.buyInfo == null) {
            return;
        }
        BookChapterInfo info = getCurrentChapterInfo();
        if (info == null) {
            return;
        }
        halfScreenModel.buyInfo.setChapter(info);
        HalfScreenBuyHelper.BuyInfo buyInfo = halfScreenModel.buyInfo;
        buyInfo.notifyOnFail = notifyOnFail;
        buyInfo.buyFrom = halfScreenModel.buyFrom;
        buyInfo.extraData = halfScreenModel.extraData;
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        // The listener holds the activity weakly. After a successful buy, chapters are reloaded so
        // the paid content replaces the locked pages.
        HalfScreenBuyHelper.show(this, halfScreenModel.buyInfo, new HalfScreenBuyHelper.BuyListener() {
            @Override
            public void onSuccess(HalfScreenBuyHelper.BuyInfo paidInfo, String firstChapterFilePath) {
                TextViewerActivity activity = activityRef.get();
                if (activity != null) {
                    activity.refreshAfterBuy();
                    ReadChapterViewModel model = activity.getViewModel();
                    if (model != null) {
                        model.reloadChapters();
                    }
                }
            }

            @Override
            public void onFailed(HalfScreenBuyHelper.BuyInfo paidInfo) {
                TextViewerActivity activity = activityRef.get();
                // A failed or cancelled buy is only reported back when the caller asked for it.
                if (activity != null && !activity.isDestroyed() && notifyOnFail) {
                    runBuyCanceled(activity);
                }
            }
        });
    }

    private void buyChaptersFromAdOnIdle(final BookChapterInfo chapterInfo, final ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> adChapters) {
        addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runBuyChaptersFromAd(TextViewerActivity.this, chapterInfo, adChapters, 0);
                // Returning false removes the idle handler, so the ad purchase starts once, on the
                // first idle pass, beginning at item 0.
                return false;
            }
        });
    }

    private void updateReaderMenuCount(String count) {
        ReaderMenu menu = this.readerMenu;
        if (menu != null) {
            menu.setCount(count);
        }
    }

    private void loadPrevChapter(final boolean isHite, final boolean isNeedAnim, final boolean forceLoadPreChapter) {
        // The chapter being left is recorded before the index moves back.
        lastLoadedIndex = chapterIndex;
        // At chapter 0 there is no previous chapter, so the reader gets a toast and the turn is
        // reset.
        final int targetIndex = chapterIndex - 1;
        if (targetIndex < 0) {
            textDraw.resetTurnState();
            ToastUtil.show(getString(R.string.first_chapter));
            return;
        }
        if (textDraw != null) {
            textDraw.setWaiting(true);
        }

        OnlineHanderObject handerObject = new OnlineHanderObject();
        handerObject.setJumpToPrev();
        handerObject.setNeedAnim(isNeedAnim);
        loadChapterFromDb(chapterIndex - 1, handerObject);
    }

    static Handler getRefreshHandler(TextViewerActivity activity) {
        return activity.adjustScrollHandler;
    }

    static int getLastPageIndex(TextViewerActivity activity) {
        return activity.lastPageIndex;
    }

    static void runShowChapterInfo(TextViewerActivity activity, BookChapterInfo chapterInfo) {
        activity.onBuyWaiting(chapterInfo);
    }

    static void runUpdateState(TextViewerActivity activity) {
        activity.startRobotVoice();
    }
}
