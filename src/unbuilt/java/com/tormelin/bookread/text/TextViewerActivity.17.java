package com.tormelin.bookread.text;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.read.Response_8100;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderFlags;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.ChapterMenu;
import com.tormelin.bookread.common.MarkPanel;
import com.tormelin.bookread.common.ReadSessionConfig;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.bookplayer.PlayerListener;
import com.tormelin.bookread.lib.util.BitmapCounter;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.note.db.execute.NoteDbExecutor;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.ReadAdHelper;
import com.tormelin.bookread.text.note.NoteErrorWindow;
import com.tormelin.bookread.text.note.NoteMenuWindow;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.HalfScreenModel;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.text.textpanel.PlayerPanelHolder;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.text.textpanel.ThemeColors;
import com.tormelin.bookread.text.textpanel.WaterMarkPaintHelper;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.recharge.RechargeHelper;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.popupwindow.PopupController;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.extend.HttpCallback;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.net.utils.NetExecutor;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import chapter.BookChapterCache;
import chapter.ChapterData;
import pay.PayConstants2;
import request.RequestBuilder;
import track.SettingTracker;

/**
 * Reader screen for text books. One instance is the listener for the chapter warehouse, page
 * background, chapter loading, ads, the read menu, day mode and buy-now callbacks.
 */
public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    /**
     * Static, so it outlives this activity instance. Only the first save after it is null fills
     * it. Later saves rewrite just its key_auto_scroll flag.
     */
    public static Bundle pendingBundle;

    public static final int MAX_TYPE_EIGHT = 8;

    public static final int PAGE_TYPE_SIX = 6;

    public static final int PAGE_TYPE_THREE = 3;

    private static final String CLOSE_LINK_EXECUTED_KEY = "KEY_CLOSE_LINK_EXCUTED";
    private static final int JUMP_STATE_NONE = 0;
    private static final int REQUEST_CODE_231 = 231;

    public static final int JUMP_RESULT_CODE = -1001;
    public static final int PAGE_TYPE_TWO = 2;
    public static final int REQUEST_CODE_1112 = 1112;
    private static final int MSG_RETURN_TIMEOUT = 101;
    public static final short MAX_SHORT_COUNT = 15;
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * The build's action prefix is prepended. ButtonClickReceiver matches this exact string, and
     * registerButtonReceiver subscribes to it.
     */
    public final static String ACTION_BUTTON_CLICK = AppConfig.getActionPrefix() + "com.tormelin.notifications.intent.action.ButtonClick";
    private static final int DELAY_MS2 = 500;

    /**
     * Each resume refreshes metrics, timers and menus. The settings and bitmap re-init branch runs
     * only when firstResume is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (textDraw != null) {
            textDraw.recycleBitmaps2();
        }
        PanelMetrics.init(this);
        // report the time from start to the first resume only once
        if (!isUpLoadTime) {
            isUpLoadTime = true;
            long reportTime = System.currentTimeMillis();
            // Elapsed milliseconds since lastScrollTime. For example, 1000 then and 4000 now
            // reports 3000.
            long playDuration = reportTime - lastScrollTime;
            AnalyticsReporter.reportPlayDuration(50000000L, 7, playDuration);
        }

        AdAppTracker.onPageResume(getAdPosition());
        // Idle time is counted again from this resume.
        lastActionTime = System.currentTimeMillis();
        if (this.readingTimer != null)
            this.readingTimer.resume();
        SettingTracker.INSTANCE.record("setting", 0);
        if (bookPlayer != null && bookPlayer.isListening()) {
            textDraw.setListenSettingShow(true);
        }

        applyFullScreenFlags();

        updateStateBanner();
        updateBackButtonBackground();
        // A read menu left open when the screen went to the background is closed on return.
        if (bottomMenuView.getVisibility() == View.VISIBLE) {
            hideReadMenu(false);
        }
        // Any wait for a purchase is dropped once the screen is back in front.
        isWaitingForBuy = false;

        if (!this.firstResume) {
            // The state views are raised above their siblings before the reset, so they stay over
            // the re-laid-out page. The catch only logs, so the flag is still cleared and the view
            // redrawn even if the reset failed.
            if (readSettings.isSettingChanged()) {
                try {
                    LogUtil2.info("settingchange:open");
                    if (statePanel != null)
                        statePanel.bringToFront();
                    if (stateBanner != null)
                        stateBanner.bringToFront();

                    TextPanel2.reset();
                    onResumeReading();
                } catch (Exception ex) {
                    LogUtil2.error(ex);
                }
                if (statePanel != null)
                    statePanel.setColor(ReadSettings.getInstance().getTextColor());
                if (stateBanner != null)
                    stateBanner.setColor(ReadSettings.getInstance().getTextColor());
                readSettings.setSettingChanged(false);
                textDraw.invalidate();
                textDraw.setWaiting(false);
            } else if (textDraw == null) {
                handler.sendEmptyMessage(1);
            } else if (bitmapOperationCount != 0) {
                if (bitmapOperationCount != BitmapCounter.getInstance().getOperationCount()) {
                    LogUtil2.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :"
                            + bitmapOperationCount);
                    bitmapOperationCount = BitmapCounter.getInstance().getOperationCount();
                    if (!menuShown) {
                        try {
                            redrawTextView();
                        } catch (Exception aex) {
                            LogUtil2.error(aex);
                        }
                    } else {
                        menuShown = false;
                    }
                }
            }
        }

        // A pending reset closes the note menu, the input dialog and the brightness panel. The
        // flag is cleared last, so the reset runs once per request.
        if (ReaderFlags.isResetPending()) {
            if (textDraw != null)
                if (textDraw.isLoadingChapter()) {
                    textDraw.refresh();
                    textDraw.clearHighlight();
                }
            if ((noteHelper != null) && noteHelper.isShowing()) {
                noteHelper.dismiss();
            }

            if ((dialog != null) && dialog.isShowing()) {
                // The keyboard is hidden before the dialog that owns the edit box is dismissed.
                BitmapUtil.hideSoftInput(inputEdit);
                dialog.dismiss();
            }

            if (bookMenu != null && bookMenu.isPanelShowing()) {
                bookMenu.hidePanel();
            }
            onReadActionTriggered();
            ReaderFlags.setResetPending(false);
        }

        if (this.menuShown)
            this.menuShown = false;
        // A view that exists but has no pages is handed to handler message 4.
        if (textDraw != null && !textDraw.hasPages())
            handler.sendEmptyMessage(4);

        placeholderHook();
        updateReadProgress();
        refreshPreviewState();
        handlePendingChapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In play state 2, nothing beyond the superclass state is saved, not even bundleArgs.
        if ((bookPlayer != null) && (bookPlayer.getPlayState() == 2)) {
            return;
        }

        outState.putAll(bundleArgs);
        // The jump state is always saved as none, so a restored screen does not repeat a jump.
        outState.putBoolean("key_auto_scroll", isLoading || autoScroll2);
        outState.putInt("key_jump_state", JUMP_STATE_NONE);
        outState.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));

        // Position sources in priority order: the live view (after the first resume, with pages),
        // then the restored state, then the launching intent. For turn modes other than 0 and 1,
        // the previous readLocation and currentIndex are kept.
        if (textDraw != null && !firstResume && textDraw.hasPendingPages() && !textDraw.isEmptyPages()) {
            int readKind = readSettings.getTurnMode();
            switch (readKind) {
                case 1:
                    readLocation = textDraw.getShowLocation_h();
                    currentIndex = textDraw.getIndex_h();
                    break;
                case 0:
                    readLocation = textDraw.getReadLocation();
                    currentIndex = textDraw.getIndex();
                    break;
            }
            // actualOffset is refreshed only from a live view. Otherwise the last value is saved
            // again.
            if (textDraw != null)
                actualOffset = (int) textDraw.getActualOffset();
        } else if (savedState != null) {
            readLocation = savedState.getLong("offset");
            currentIndex = savedState.getInt("index");
        } else {
            // Requires the launching intent to carry extras. Missing keys read as 0.
            readLocation = getIntent().getExtras().getLong("location");
            currentIndex = getIntent().getExtras().getInt("sectOffset");
        }
        outState.putLong("offset", readLocation);
        outState.putInt("index", currentIndex);
        outState.putInt("actualoffset", actualOffset);
        outState.putString("returnMsg", "");
        outState.putString("absolutePath", filePath);
        outState.putString("chapterName", chapterName);
        outState.putString("from", fromSource);
        outState.putInt("chapterIndex", chapterIndex);
        // The chapter list is read from "chaptersList" but stored under "fileList".
        outState.putStringArrayList("fileList", bundleArgs.getStringArrayList("chaptersList"));
        outState.putString("siteID", fromTag);
        outState.putString("bookID", archivePath);
        outState.putInt("siteFlag", loadCount);
        if (pendingBundle == null) {
            pendingBundle = new Bundle();
            pendingBundle.putAll(outState);
            pendingBundle.putString("statePath", getIntent().getStringExtra("absolutePath"));
            pendingBundle.putInt("stateChapterIndex", chapterIndex);
            pendingBundle.putString("stateChapterName", chapterName);
            pendingBundle.putBoolean("mNoJumpAdjust", noJumpAdjust);
        }
        // When auto-scroll is disabled the pending copy always gets false. Otherwise it mirrors
        // the value written to outState.
        if (BitmapUtil.isAutoScrollDisabled(this))
            pendingBundle.putBoolean("key_auto_scroll", false);
        else
            pendingBundle.putBoolean("key_auto_scroll", isLoading || autoScroll2);

        // bundleArgs is already merged flat above. This also nests it whole under "bundle" when
        // the session config asks for it.
        if (ReadSessionConfig.getInstance().saveBundle)
            outState.putBundle("bundle", bundleArgs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bookPlayerHolder != null) {
            bookPlayerHolder.start();
        }
        // isBookmarked is true only between onStart and onStop. The player panel follows the same
        // start and stop.
        isBookmarked = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bookPlayerHolder != null) {
            bookPlayerHolder.stop();
        }
        isBookmarked = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public void onHalfScreenAction(HalfScreenModel halfScreenModel) {
        if (halfScreenModel == null) {
            return;
        }

        // Weak reference, so a pending router callback does not keep a closed activity alive.
        WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);

        // The router path is taken only for a non-empty action URL on an unpaid model. Message
        // 9089 then runs handleHalfScreen with bought true, and any other message does nothing.
        boolean needAd = !StringUtil.isEmpty(halfScreenModel.actionUrl) && !halfScreenModel.paid;
        if (needAd) {
            ActionRouter.getInstance().execute(this, halfScreenModel.actionUrl, new ActionHandler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 9089) {
                        TextViewerActivity thisActivity = activityRef.get();
                        if (thisActivity != null && !thisActivity.isDestroyed())
                            thisActivity.handleHalfScreen(halfScreenModel, true);
                    }
                }
            });
        } else {
            handleHalfScreen(halfScreenModel, halfScreenModel.paid);
        }
    }

    public void setRechargeWorking(boolean show) {
        if (rechargeManager != null)
            rechargeManager.setWorking(show);
    }

    @Override
    public void onBookUpdated(String bookId) {
        if (bookId != null && bookId.equals(this.archivePath)) {
            refreshBookInfo();
        }
    }

    public void refreshOnBack() {
        // Three paths: the native reader state, a plain turn-state reset, or a full page reload.
        // The reload needs a live, unpaused view after the first resume.
        if (shouldOpenNativeReader()) {
            updateScreenStatus(5);
            textDraw.resetTurnState();
        } else if (textDraw == null || textDraw.isPaused() || firstResume) {
            if (textDraw != null) {
                textDraw.resetTurnState();
            }
        } else {
            reloadPages(true, true, false, false);
        }
    }

    @Override
    public void onReadThemeChanged() {
        if (textDraw != null) {
            textDraw.redrawPages(true);
        }
        if (stateBanner != null) {
            stateBanner.setColor(ThemeColors.getStateColor());
        }
        refreshBannerAndMode();
        applyStatusBarStyle();
        if (mWaterMarkHelper != null) {
            mWaterMarkHelper.refresh();
        }
    }

    public void setPauseTimer(boolean isPauseTimer) {
        this.isBatchDownloading = isPauseTimer;
    }

    /**
     * File checks run on the network executor and the result is applied on the UI thread. The
     * activity is re-checked on both threads because it can be destroyed in between.
     */
    @Override
    public void onChapterRequested(int chapterStub) {
        WeakReference<TextViewerActivity> activityWeakReference = new WeakReference<>(this);
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TextViewerActivity activity = activityWeakReference.get();
                if (activity == null || activity.isDestroyed())
                    return;
                ReadChapterViewModel readChapterViewModel = activity.getReadChapterViewModel();
                BookChapterInfo chapterInfo = null;
                if (readChapterViewModel != null) {
                    BookChapterCache cache = readChapterViewModel.getChapters().getValue();
                    if (cache != null) {
                        ChapterData chapterData = cache.getChapter(chapterStub);
                        if (chapterData != null) {
                            ContentResponse.PandaChapterInfoForBinary c = chapterData.chapterInfo;
                            if (c != null) {
                                String path = StorageUtil.getFilePath(chapterData.savePath);
                                // A path still pending in the preview cache is treated as not yet
                                // available.
                                if (path != null && !PreviewChapterCache.isPending(path)) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // Preview info is built only from an existing, valid file.
                                        // An invalid file is deleted, so a later request cannot
                                        // pick it up.
                                        if (!ClickUtils.isInvalid(file)) {
                                            chapterInfo = new BookChapterInfo(file.getAbsolutePath(), activity.archivePath,
                                                    c.name, c.url, chapterStub, c.name);
                                            chapterInfo.setChapterId(c.id);
                                            chapterInfo.isCharge = !c.isFree();
                                            chapterInfo.lockType = c.lockType;
                                            // chapterNum holds the total chapter count of the
                                            // cache, not this chapter's number.
                                            chapterInfo.chapterNum = cache.getChapterCount();
                                        } else {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (ActivityUtils.isActivityGone(activity)) {
                    return;
                }

                BookChapterInfo previewInfo = chapterInfo;
                ThreadHelper.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        TextViewerActivity activity = activityWeakReference.get();
                        if( activity==null||activity.isDestroyed()){
                            return;
                        }
                        if (ActivityUtils.isActivityGone(activity)) {
                            return;
                        }
                        if (previewInfo != null) {
                            loadChapterInfo(activity, previewInfo);
                        } else {
                            BookChapterInfo currentInfo = activity.getCurrentChapterInfo();
                            // With no local file, the buy type is updated instead. Mode 33 is the
                            // default. Mode 161 is used when the requested chapter lies before the
                            // current chapter index.
                            int mode = 33;
                            if(currentInfo!=null&&chapterStub<currentInfo.chapterIndex){
                                mode = 161;
                            }
                            updateChapterBuyType(activity, chapterStub, mode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing without a current chapter or a model. Types 2 and 6 share one path, unknown
     * types are ignored, and type 3 passes 4 whatever bought is.
     */
    public void handleHalfScreen(HalfScreenModel halfScreenModel, boolean bought) {
        BookChapterInfo book = getCurrentChapterInfo();
        if (book == null)
            return;

        if (halfScreenModel == null)
            return;

        switch (halfScreenModel.type) {
            case 0:
                if(halfScreenModel.markBought) {
                    ChapterDownloader.markBookBought(book.bookId);
                }
                startChapterBuy(bought ? 17 : 1);
                break;
            case 1:
                loadChapterBuyData(halfScreenModel, bought);
                break;
            case 3:
                AnalyticsManager.getAnalyticsApi().onEvent(this, "single_chapter_buy", null);
                if(halfScreenModel.markBought) {
                    ChapterDownloader.markBookBought(book.bookId);
                }
                startChapterBuy(4);
                break;
            case 5: {
                buySingleChapter(halfScreenModel, bought);
                break;
            }
            case 2:
            case 6:
                showHalfScreenBuy(halfScreenModel, bought);
                break;
            default:
                break;
        }
    }

    public void setTiming(boolean isSetTiming) {
        this.needsRefresh = isSetTiming;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Starting the recharge screen cancels the pending task. The start call itself always goes
        // through first.
        if (requestCode == PayConstants2.RECHARGE_REQUEST_CODE) {
            cancelPendingTask();
        }
    }

    public void notifyBookInfo() {
        BookChapterInfo book = getCurrentChapterInfo();
        if (book == null)
            return;

        if (chapterWarehouse != null)
            chapterWarehouse.notifyChapter(book);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is ignored. Any notification just marks the book as updated and refreshes
        // the preview cache time.
        bookUpdated = true;
        PreviewChapterCache.updateCacheTime();
    }

    public void setTimeCount(int timeCount) {
        this.lastPageIndex = timeCount;
    }

    public void registerButtonReceiver() {
        buttonClickReceiver = new ButtonClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BUTTON_CLICK);
        // Not exported, so only broadcasts from this app reach it. Each call creates and registers
        // a new receiver and replaces the field.
        ContextCompat.registerReceiver(this, buttonClickReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setTimeIndex(int timeIdx) {
        this.chapterOffset = timeIdx;
    }

    public void setTimeInit(int timeInit) {
        this.pendingFontSize = timeInit;
    }

    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff(TextViewerActivity.this);
            }
        }
    }

    public class ButtonClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON_CLICK)) {
                //通过传递过来的ID判断按钮点击事件
                int buttonId = intent.getIntExtra("ButtonId", 0);
                // A missing ButtonId reads as 0 and is ignored. Id 2 resumes when the page index
                // is 2, otherwise pauses unless already pausing, and refreshes the notification
                // either way. Id 3 stops playback and leaves listen mode.
                switch (buttonId) {
                    case 2:
                        if (bookPlayer != null) {
                            if (getCurrentPageIndex(TextViewerActivity.this) == 2) {
                                bookPlayer.resumePlay();
                                runSetLocked(TextViewerActivity.this, true);
                            } else if (!bookPlayer.isPausing()) {
                                bookPlayer.pausePlay();
                                bookPlayer.setPlaying(false);
                            }
                        }
                        showListenNotification();
                        break;
                    case 3:
                        if (bookPlayer != null) {
                            bookPlayer.stop();
                        }
                        exitListenMode(TextViewerActivity.this);
                        break;
                }
            }
        }
    }

    private class ClickFlag {
        public boolean clicked;

        private ClickFlag(boolean clicked) {
            this.clicked = clicked;
        }
    }

    private class BookNoteClickListener implements NoteMenuWindow.NoteMenuListener {

        private BookNoteBean noteBean;

        public BookNoteClickListener(BookNoteBean noteBean) {
            this.noteBean = noteBean;
        }

        @Override
        public void onMenuItemClick(@StringRes int resId) {
            if (noteBean == null) {
                return;
            }

            // The note is removed from the chapter and the page redrawn only after the database
            // delete completes. The menu closes at once without waiting.
            if (resId == R.string.readpage_cancelmark_button) {
                NoteDbExecutor.getInstance().deleteNote(noteBean.getNoteId(), new DbCallback<Integer>() {
                    @Override
                    public void onComplete(Integer data) {
                        getCurrentChapterInfo().removeBookNote(noteBean);
                        textDraw.resetPageContents();
                        textDraw.setNoteEditing(false);
                        textDraw.setPopWndShowing(false);
                    }
                });

                dismissNoteMenu(TextViewerActivity.this);

            } else if (resId == R.string.book_note_old) {
                editOldNote(TextViewerActivity.this);

                dismissNoteMenu(TextViewerActivity.this);
                textDraw.cancelLoading();

            } else if (resId == R.string.label_para_comment) {

                TextParagraph select = textDraw.findParagraph(noteBean);

                try {
                    String text = noteBean.getContent();
                    if (text != null) {
                        applyChapterContent(TextViewerActivity.this, select, text);
                    }
                } catch (Exception ex) {
                    LogUtils.error(ex);
                }

                dismissNoteMenu(TextViewerActivity.this);
            } else if (resId == R.string.readpage_error_button) {
                // If selection fails, the error text stays empty. The report request is sent only
                // when the paragraph and its chapter info are found, and the menu closes in every
                // case.
                StringBuilder sb = null;
                String text = "";
                try {
                    sb = textDraw.getSelectedText(noteBean);
                    if (sb != null)
                        text = sb.toString();
                } catch (Exception ex) {
                    LogUtils.error(ex);
                }

                TextParagraph select = textDraw.findParagraph(noteBean);

                if (select != null && select.getChapterInfo() != null) {
                    final String url = new RequestBuilder().buildUrl(8100);
                    final String errorText = text;
                    getHttpHelper(TextViewerActivity.this).newRequest().responseClass(Response_8100.class).url(url).requestCode(8100).forceRefresh(Boolean.TRUE).callback(new HttpCallback<BaseData<Response_8100>>() {
                        @Override
                        public void onPulled(@Nullable BaseData<Response_8100> ndData) {
                            // Only status 10000 opens the error window. Any other status shows the
                            // server description.
                            if (ndData.StatusCode == 10000) {
                                NoteErrorWindow popupWindow = new NoteErrorWindow(TextViewerActivity.this, select, ndData.get().errorTypes, errorText);
                                // The response arrives later, so the window is shown only if the
                                // activity is still alive.
                                if (!isFinishing() && !isDestroyed())
                                    popupWindow.show();
                            } else {
                                ToastUtil.show(ndData.Description);
                            }
                        }

                        @Override
                        public void onError(int errCode, @Nullable Throwable error) {
                            ToastUtil.show(ResourceUtils.getString(com.tormelin.commonlib.R.string.no_net_toast));
                        }
                    }).send();
                }
                dismissNoteMenu(TextViewerActivity.this);
            } else if (resId == R.string.note_color) {

                dismissNoteMenu(TextViewerActivity.this);
            }
        }
    }

    /**
     * Judges by file name only. A directory whose name has a listed ending is accepted too.
     */
    public class TextFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (TextViewerActivity.this.isFileEndingMatched(pathname.getName(), R.array.fileEndingText)) {
                return true;
            }
            return false;
        }
    }

    private BrightnessRegulator bookMenu;
    ReadSettings readSettings;

    PopupController popupManager;

    private View loadingView;

    private ReadingTimeAccumulator readingTimer;

    ChapterPageManager chapterWarehouse;

    protected int chapterIndex2;

    protected boolean chapterLoading;

    private MenuAdapter chapterMenuHelper;

    private NoteMenuWindow noteHelper;

    private boolean needsRefresh;

    private boolean bookUpdated;

    private ReadAdHelper adHelper;

    private int pendingFontSize;

    private String mDirectionalTaskName;

    private int chapterOffset;

    private int lastPageIndex;

    private long lastScrollTime;

    private Handler chapterHandler;

    private TextWatcher textWatcher;

    private BrightnessRegulator.BrightnessListener bookMenuListener;

    private ChapterMenu.ChapterMenuCallback chapterMenuCallback;

    private MarkPanel.MarkListener markListener;

    private WaterMarkPaintHelper mWaterMarkHelper;
    private RechargeHelper rechargeManager;

    private StatePanelView statePanel;
    private StateBannerView stateBanner;

    private PlayerPanelHolder bookPlayerHolder;

    PlayerListener mPlayerListener;

    private BookPlayer bookPlayer = null;

    private boolean menuShown = false;
    public int pageMode = 0;
    /**
     * Starts true. While true, onResume skips the re-init branch, refreshOnBack does not reload,
     * and saving ignores the live view.
     */
    private boolean firstResume = true;
    private Bundle savedState = null;
    public boolean autoScroll2;
    private boolean isFirstLoadPending;

    public ButtonClickReceiver buttonClickReceiver;

    private int currentIndex = 0;

    private long readLocation = 0L;

    private PageMeasurer bookContent = null;

    /**
     * Snapshot of the global bitmap operation count. Zero means none has been taken yet.
     */
    private long bitmapOperationCount = 0L;

    public TextDraw textDraw = null;

    /**
     * -1 means no chapter recorded yet.
     */
    private int lastChapterIndex = -1;

    public boolean isBookmarked = false;
    private boolean autoScrollFlag = true;

    private final int readerMode;

    /**
     * Volatile, so a write from another thread is seen when state is saved on the main thread.
     */
    private volatile boolean isLoading = false;

    private RangeSeekBar seekBar = null;

    private EditText inputEdit = null;

    private Dialog dialog = null;

    private View bottomMenuView = null;

    private Animation mBackAutoAnim = null;

    private boolean isBatchDownloading;

    private boolean isWaitingForBuy;

    private View.OnClickListener menuClickListener;
}
