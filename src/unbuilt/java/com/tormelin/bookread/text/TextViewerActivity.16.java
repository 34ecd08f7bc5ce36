package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayManager;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.advertise.app.AdRequestCenter;
import com.tormelin.bookread.AppResources;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.ReadingSession;
import com.tormelin.bookread.TextReadManager;
import com.tormelin.bookread.common.BookEventCenter;
import com.tormelin.bookread.common.BookMenu;
import com.tormelin.bookread.common.BookMenuConfig;
import com.tormelin.bookread.common.BookStateHelper;
import com.tormelin.bookread.common.ChapterCacheTask;
import com.tormelin.bookread.common.view.CommonAlertDialog;
import com.tormelin.bookread.common.view.DragGridView;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.readfile.CharOffsetReader;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.OperationCounter;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.AdvertiseController;
import com.tormelin.bookread.text.advertise.ReadTaskTimeCompletePopWindow;
import com.tormelin.bookread.text.note.NoteMenuWindow;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.WaterMarkPaintHelper;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.ReaderCache;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.common.data.ContextObjectPoolCenter;
import com.tormelin.common.recharge.RechargeManager;
import com.tormelin.content.popupwindow.ContentPopupManager;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import java.io.IOException;
import java.util.HashSet;
import java.util.Observer;
import storage.PreferenceStore;

/**
 * Reader screen for text books. It handles listen dialogs, hardware keys, saving the reading
 * position on pause, and releasing reader resources on destroy.
 */
public class TextViewerActivity extends ViewerActivity implements WarehouseListener,
        PageBackground.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback,
        ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final int STATE_IDLE = 0;
    private static final int ANIM_HIDE_DELAY = 232;

    public static final int REQUEST_CODE_NOTE = 1111;
    public static final int MENU_REQUEST_CODE = 1113;
    public static final int KEY_REPEAT_LIMIT = 5;
    public static final int DEFAULT_COUNT = 1;

    private EditText inputEdit = null;
    private View bottomMenuView = null;
    private View bottomBar = null;
    private View emptyView = null;
    private View hintBarEnd = null;

    private boolean firstResume = true;
    public TextDraw textDraw = null;
    ContentPopupManager contentPopupManager;
    private int currentIndex = 0;
    private long readLocation = 0;
    private CharOffsetReader bookFile = null;
    private long lastSaveTime = 0;
    private long bitmapOperationCount = 0;
    /**
     * Volatile, so a write from any thread is seen by the key handler that checks it.
     */
    private volatile boolean isLoading = false;
    private BookPlayer bookPlayer = null;
    public int pageMode = 0;
    public Boolean autoPlayFlag2 = Boolean.FALSE;
    private PageMeasurer bookContent = null;
    private boolean isAudioWaiting = false;
    private HashSet<Integer> loadedChapterIndexes = new HashSet<Integer>();
    private DragGridView chapterGrid;
    private boolean isFirstChapter = false;
    private boolean isFirstShow = true;

    ReadTaskTimeCompletePopWindow readTaskCompleteWindow;
    private AdRequestCenter.AdHolder advertiseHolder;
    private NoteMenuWindow noteHelper;
    private PopupWindow menuPopupWindow;
    TextViewBannerHolder bannerHolder;
    private ReadingSession bookFileHolder;
    private ChapterCacheTask cacheTask;
    private BookMenuConfig bookMenuConfig;
    ChapterPageManager chapterWarehouse;
    private BookMenu bookMenu;
    ReaderCache contentWarehouse;
    protected int chapterIndex2;
    private BroadcastReceiver actionReceiver;
    private boolean bookUpdated;
    private ReadingTimeAccumulator readingTimer;
    public boolean autoScroll2;
    public int listenState;
    public long lastKeyTime;
    private BannerRefresher bannerRefresher;
    private ReadAdHelper adHelper2;
    private ReaderMenu readerMenu;
    private RechargeManager rechargeManager;
    private FrameLayout rootLayout2;
    private AdvertiseController advertiseController;
    public ButtonClickReceiver buttonClickReceiver;
    ChapterController chapterListener;
    public PhoneStateReceiver mPhoneStateListener;
    ReadFlowController flowController;
    private WaterMarkPaintHelper waterMarkPaintHelper;
    private BookStateHelper bookStateHelper;
    ReadSettings readSettings;
    private boolean hasReturnedFromPay;
    private View.OnClickListener menuClickListener;
    private Handler refreshHandler;
    Handler hideHandler;
    private View.OnClickListener jumpClickListener;
    public Handler uiHandler;
    private Handler bookmarkHandler;
    private Handler progressHandler;
    Handler delayHandler;

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // Stays null for 462, so the framework gets no dialog to manage for that id. That dialog
        // is built and shown directly.
        Dialog local = null;
        // Ids 457 and 458 share one dialog body. Only the confirm action differs, and it is chosen
        // by the captured id.
        switch (id) {
        case 457:
        case 458:
            CommonAlertDialog.Builder builder1 = new CommonAlertDialog.Builder(this);
            builder1.setTitle(AppResources.string.title_listen_dialog);

            ScrollView localScrollView = new ScrollView(this);
            TextView localTextView = new TextView(this);
            localTextView.setTextColor(getResources().getColor(AppResources.color.common_black));
            localTextView.setTextSize(20.0F);
            localTextView.setPadding(10, 10, 10, 10);
            localTextView.setText(
                    this.getString(AppResources.string.hint_other_audio_palying));
            localTextView.setScrollContainer(true);
            localScrollView.addView(localTextView);
            builder1.setView(localScrollView);
            builder1.setPositiveButton(AppResources.string.confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (id)
                            {
                            // Stops whatever the player is doing before listening starts again.
                            case 458:
                                if (TextViewerActivity.this.bookPlayer != null)
                                {
                                    TextViewerActivity.this.bookPlayer.stopPlaying();
                                }
                                TextViewerActivity.onListenStarted(TextViewerActivity.this);
                                break;
                            case 457:
                                // In turn mode 0, when the page cannot switch yet, it first
                                // scrolls by the first line's offset so the player starts from an
                                // aligned page.
                                if (readSettings.getTurnMode() == 0)
                                {
                                    if (!textDraw.isPageSwitchable())
                                    {
                                        int dis = (int) textDraw.getFirstLineOffset();
                                        textDraw.moveByDistance(dis);
                                    }
                                }

                                boolean toNextSuc = TextViewerActivity.this.bookPlayer.moveToNext(
                                        false, false);
                                // If the player cannot move on, playback is finished and the
                                // method returns before dismiss(), so the dialog is not dismissed
                                // on this path.
                                if (!toNextSuc)
                                {
                                    TextViewerActivity.this.bookPlayer.finishPlaying();
                                    return;
                                }
                                else
                                {
                                    // The index is reset to 0 before listening restarts on the
                                    // next part.
                                    TextViewerActivity.this.chapterIndex2 = 0;
                                    TextViewerActivity.onListenStarted(TextViewerActivity.this);
                                }
                                break;
                            }
                            dialog.dismiss();
                        }
                    });

            builder1.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }) ;
            local = builder1.create();
            break;

        case 462:
        {
            CommonDialog dlg = new CommonDialog(this, 0, AppResources.string.hint_exit_bookshelf_tip,
                    AppResources.string.cancel, AppResources.string.confirm);

            // Showing on a finishing or destroyed activity would fail. initView and setListener
            // still run either way.
            if (!isFinishing() && !isDestroyed()) {
                dlg.show();
            }
            dlg.initView();
            dlg.setListener(new CommonDialog.ConfirmListener() {

                @Override
                public void onCancel() {
                    TextViewerActivity.exitReading(TextViewerActivity.this);
                }

                @Override
                public void onConfirm(boolean isSel) {
                    // Any pending exit task runs before exitReading, so it happens while the
                    // activity is still open.
                    if (TextViewerActivity.getPendingExitTask(TextViewerActivity.this) != null) {
                        TextViewerActivity.getPendingExitTask(TextViewerActivity.this).run();
                    }
                    TextViewerActivity.exitReading(TextViewerActivity.this);
                }
            });
        }
        break;
        }
        return local;
    }

    @Override
    protected void onDestroy() {
        // Reported first, before any reader state below is torn down.
        TextReadManager.instance.notifyReadFinished();

        if (readerMenu != null) {
            readerMenu.destroy();
            readerMenu = null;
        }

        if (waterMarkPaintHelper != null) {
            waterMarkPaintHelper = null;
        }

        if (cacheTask != null) {
            cacheTask.cancel();
            cacheTask = null;
        }
        if (adHelper2 != null) {
            adHelper2.unregister(this);
        }

        // Cancelling the loader may throw. It is only logged so the rest of teardown still runs.
        try {
            getReadChapterViewModel().getChapterLoader().cancel();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (hasReturnedFromPay) {
            PayManager.orderFixService("4");
        }

        if (baseHandler != null){
            baseHandler.removeCallbacksAndMessages(null);
        }

        if (readingTimer != null) {
            readingTimer.stop();
        }

        GoogleRechargeObservable.getInstance().setTempObserver(null);

        if (contentWarehouse != null) {
            contentWarehouse.release();
        }

        if (chapterWarehouse != null) {
            chapterWarehouse.clear();
        }

        releaseReadResources();

        // Written with commit(), which is synchronous, so lastVisitPage is 0 on disk before the
        // activity goes away. A failure here is logged and also skips unregistering
        // actionReceiver.
        try {
            SharedPreferences preferences = PreferenceStore.instance.getSharedPreferences("setting", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("lastVisitPage", 0);
            editor.commit();

            if (actionReceiver != null)
                unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Released before the field is cleared, since release needs the holder.
        ReadingSession.release(this, bookFileHolder);
        if (bookFileHolder != null) {
            bookFileHolder = null;
        }

        BookManager.unregister(this);

        if (bookmarkHandler != null)
            bookmarkHandler.removeMessages(0);
        if (bookPlayer != null) {
            // Playback is stopped here and the player is destroyed further down, after the text
            // view and menus are released.
            bookPlayer.stop(true, false);
        }

        cancelPendingTasks();
        if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }
        if (this.chapterListener != null) {
            this.chapterListener.destroy();
        }

        if (this.flowController != null) {
            this.flowController.stop();
        }

        if (textDraw != null) {
            textDraw.releaseResources();
        }

        if (this.noteHelper != null && this.noteHelper.isShowing()) {
            this.noteHelper.dismiss();
        }

        if (bookMenu != null) {
            bookMenu.release();
            bookMenu = null;
        }

        if (bookMenuConfig != null)
            this.bookMenuConfig.destroy();

        if (bookPlayer != null) {
            bookPlayer.destroy(true);
            bookPlayer = null;
        }
        if (inputEdit != null) {
            BitmapUtil.hideKeyboard(inputEdit);
        }

        unregisterObservers();

        if (this.buttonClickReceiver != null) {
            this.unregisterReceiver(this.buttonClickReceiver);
        }

        PageBackground.getInstance().removeListener(this);
        PageBackground.getInstance().bindActivity(this);

        TextReadReceiver.unregister(this);

        if (mPhoneStateListener != null) {
            unregisterReceiver(mPhoneStateListener);
        }
        if (delayHandler != null) {
            delayHandler.removeMessages(0);
            delayHandler.removeMessages(1);
            delayHandler = null;
        }
        if (advertiseHolder != null) {
            AdRequestCenter.AdHolderPool.release(advertiseHolder);
            advertiseHolder = null;
        }

        ReadStatistics.reset();

        ReadUtilsHolder.unregister(this);
        GoogleRechargeObservable.getInstance().deleteObserver(this);

        // A failure while dismissing this window is swallowed so teardown continues.
        try {
            if (null != readTaskCompleteWindow) {
                readTaskCompleteWindow.dismiss();
                readTaskCompleteWindow = null;
            }
        } catch (Throwable localThrowable){

        }
        if (bannerHolder != null) {
            bannerHolder.destroy();
            bannerHolder = null;
        }

        if (this.bannerRefresher != null) {
            this.bannerRefresher.stop();
            this.bannerRefresher = null;
        }

        if(chapterGrid != null){
            chapterGrid = null;
        }

        if (bottomBar != null) {
            bottomBar = null;
        }

        if (null != this.rechargeManager) {
            this.rechargeManager.destroy();
            this.rechargeManager = null;
        }

        releaseListeners();

        // Pooled context objects are released before super.onDestroy(). rootLayout2 is cleared
        // only after super returns.
        ContextObjectPoolCenter.onDestroy(this);
        super.onDestroy();

        if(rootLayout2 != null){
            rootLayout2 = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (DEBUG)
            LogUtil2.debug("onKeyDown:" + keyCode + event);
        // While audio is waiting, the menu key is consumed and does nothing.
        if((keyCode == KeyEvent.KEYCODE_MENU)&&(isAudioWaiting == true)){
            return true;
        }

        // Returning false lets the headset button reach other handlers instead of this screen.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return false;
        }

        // The player gets the first chance at every key. If it consumes the key, none of the
        // checks below run.
        if (this.bookPlayer != null && this.bookPlayer.onKeyDown(keyCode, event)) {
            return true;
        }

        // 非音量键按下时结束听书
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Only ends listening that was not started by auto play. Volume keys leave listening
            // running.
            if (!autoPlayFlag2 && listenState != 0) {
                ToastUtil.showToast(AppResources.string.display_end_listening);
                listenState = 0;
                playbookEnabled = false;
            }
        }

        // Until the first resume finishes, every key that reaches here is swallowed.
        if (firstResume) {
            return true;
        }

        if (this.emptyView.getVisibility() == View.VISIBLE) {
            // While the top jump hint shows, up keys trigger the jump. Any other key only hides
            // the hint and continues to the checks below.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP|| keyCode == KeyEvent.KEYCODE_DPAD_UP)
            {
                View jumpHead = this.findViewById(AppResources.id.jumpi_head);
                if (jumpHead!=null)
                    jumpHead.performClick();
                this.hideJumpTop();

                return true;
            }else{
                hideJumpTop();
            }
        }
        else if (this.hintBarEnd.getVisibility() == View.VISIBLE) {
            // Same rule for the bottom hint, with down keys.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                View jumpEnd = findViewById(AppResources.id.jumpi_end);
                if (jumpEnd!=null)
                    jumpEnd.performClick();
                this.hideJumpBottom();
                return true;
            }else{
                hideJumpBottom();
            }
        }
        else if ((this.isLoading|| this.autoScroll2)
                && (!(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {
            this.dismissLoading(true);
            return true;
        }

        // Menu key order: player panel, book menu, note window, other popups, bottom panels,
        // listen panel. Only when none of these is open does it toggle the read menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }

            if (bookMenu != null && bookMenu.isShowing()) {
                bookMenu.dismiss();
            } else if (noteHelper != null) {
                if (noteHelper.isShowing()) {
                    noteHelper.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
            }
            if (dismissPopupIfShowing()) {
                return true;
            }

            if (bottomMenuView.getVisibility() == View.VISIBLE
                    || bottomBar.getVisibility() == View.VISIBLE) {
                hideBottomPanels();
            } else if (this.findViewById(AppResources.id.LinearLayoutListener) != null
                    && this.findViewById(AppResources.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenPanel();
            } else {
                toggleReadMenu();
            }

            return true;
        }

        // When the text view is prepared, volume keys go straight to the superclass. The volume
        // branches below therefore see textDraw as null or not prepared.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (textDraw != null && textDraw.isPrepared()) {
                return super.onKeyDown(keyCode, event);
            }
        }

        //音量键上下键翻页判定
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            if (!ReadSettings.getInstance().isVolumeKeyTurnPage()) {
                return false;
            }

            // Because of the return above, the first clause is false here. autoPlayFlag2 and
            // playbookEnabled alone decide whether the key is consumed without turning.
            if ((textDraw != null && textDraw.isPrepared()) || !autoPlayFlag2 || playbookEnabled) {
                return true;
            }

            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }

            if (noteHelper != null) {
                if (noteHelper.isShowing()) {
                    noteHelper.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
            }
            if (dismissPopupIfShowing()) {
                return true;
            }

            // With the bottom menu hidden, the volume key is always consumed, even when the press
            // is debounced or the turn throws. With the menu visible, it falls through to the
            // later checks.
            if (this.bottomMenuView.getVisibility() != View.VISIBLE) {
                try {
                    long curKeyTime = System.currentTimeMillis();
                    // Presses within 200 ms of the last accepted one are ignored. lastKeyTime
                    // moves only on accepted presses. For example, presses at 1000, 1150 and 1250
                    // ms turn the page at 1000 and 1250.
                    if (curKeyTime - lastKeyTime > 200) {
                        lastKeyTime = curKeyTime;
                        if (this.readSettings.getTurnMode() == 0)
                        {
                            this.textDraw.turnPageSilently();
                        } else {
                            // Outside turn mode 0, volume up is consumed without a turn when
                            // rolling is supported.
                            if (this.textDraw.isRollingSupported()) {
                                return true ;
                            } else {
                                this.textDraw.turnPageDefault();
                            }
                        }
                    }
                } catch (IOException e)
                {
                    LogUtil2.logError(e);
                }
                return true ;
            }
        }
        // Mirrors volume up, but catches any Exception rather than only IOException.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (!ReadSettings.getInstance().isVolumeKeyTurnPage()) {
                return false;
            }

            if ((textDraw != null && textDraw.isPrepared()) || !autoPlayFlag2 || playbookEnabled) {
                return true;
            }

            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }

            if (noteHelper != null && noteHelper.isShowing()) {
                noteHelper.dismiss();
                textDraw.setPopWndShowing(false);
                return true;
            }

            if (dismissPopupIfShowing()) {
                return true;
            }

            if (this.bottomMenuView.getVisibility() != View.VISIBLE) {
                try {
                    long curKeyTime = System.currentTimeMillis();
                    if (curKeyTime - lastKeyTime > 200) {
                        lastKeyTime = curKeyTime;
                        if (readSettings.getTurnMode() == 0)
                        {
                            textDraw.scrollToNextPage();
                        } else {
                            // While a note is active, volume down is consumed with no page change.
                            if (textDraw.isNoteActive()) {
                                return true;
                            } else {
                                this.textDraw.handlePendingEvents(false);
                            }
                        }
                    }
                } catch (Exception e)
                {
                    LogUtil2.logError(e);
                }
                return true ;
            }
        }

        // Clears pending state before turning. There is no return, so after the turn the key still
        // goes on to the back check and super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && bottomMenuView.getVisibility() != View.VISIBLE) {
            textDraw.getStateList().clear();
            if (this.readSettings.getTurnMode() == 0) {

                textDraw.scrollToNextPage();
            } else {
                this.textDraw.handlePendingEvents(false);
            }
        }


        // Unlike right, left is always consumed once it turns the page.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && bottomMenuView.getVisibility() != View.VISIBLE) {
            textDraw.getStateList().clear();
            try {
                if (this.readSettings.getTurnMode() == 0) {
                    this.textDraw.turnPageSilently();
                } else {
                    this.textDraw.turnPageDefault();
                }
            } catch (IOException e) {
                LogUtil2.logError(e);
            }
            return true;
        }

        // Back closes the topmost layer first, in this order: player panel, note window, popups,
        // book menu, bottom panels, listen panel. It only leaves the screen when none of these is
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }
            if (noteHelper != null && noteHelper.isShowing()) {
                noteHelper.dismiss();
                textDraw.setPopWndShowing(false);
                return true;
            }
            if (dismissPopupIfShowing()) {
                return true;
            }
            if (bookMenu != null && bookMenu.isShowing()) {
                bookMenu.dismiss();
            } else if (this.bottomMenuView.getVisibility() == View.VISIBLE) {
                hideBottomPanels();
            } else if (this.findViewById(AppResources.id.LinearLayoutListener) != null
                    && this.findViewById(AppResources.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenPanel();
            } else if (isIntervalElapsed(800L)) {
                // On this model, the window first leaves fullscreen, and exit handling is posted
                // to hideHandler 50 ms later instead of calling runAfterAdCheck directly.
                if (Build.MODEL.equals("HTC One X")) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    this.hideHandler.sendEmptyMessageDelayed(0, 50L);
                } else {
                    runAfterAdCheck();
                }
            }
            // Back is always consumed here, so the superclass never finishes the activity itself.
            return true;
        }
        return super.onKeyDown(keyCode, event) ;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Volume key-ups are always consumed and never reach the superclass, matching the down
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLanguageChange()
    {
        super.onLanguageChange();
        // The drag menu is rebuilt so its labels follow the new language.
        this.initDragMenu();
    }

    @Override
    protected void onPause()
    {
        int playerState = this.getPlayerState();
        // In player state 2, a notification is shown so listening stays reachable while the screen
        // is paused.
        if (playerState == 2)
        {
            this.showListenNotification();
        }

        if (readingTimer != null) {
            readingTimer.pause();
        }
        if (this.bookStateHelper != null && this.bookStateHelper.isRegistered()) {
            this.bookStateHelper.unregister(this);
        }
        if (this.textDraw != null) {
            // Page bitmaps are freed on pause. They have to be rebuilt when the screen comes back.
            this.textDraw.destroyBitmaps();
            this.textDraw.setWaiting(false);
            this.textDraw.stopStateBarAnimation();
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(100009);
        }
        if (this.bookPlayer != null) {
            this.bookPlayer.pause(true);
        }

        // Loading is dismissed before super.onPause().
        this.dismissLoading(false);
        super.onPause();
        // The position is saved only after the first resume and only when pages are pending. A
        // pause before the first page is shown saves nothing.
        if(textDraw != null && !firstResume
                && textDraw.hasPendingPages()) {
            // The page turn is cancelled first so the location read below is a settled page.
            this.textDraw.cancelTurn();
            // This local shadows the pageMode field, and the field is not changed here.
            int pageMode = this.readSettings.getTurnMode();
            // Turn mode 1 reads the horizontal location and index. Modes other than 0 and 1 keep
            // whatever position was stored before.
            if (pageMode != 0) {
                if (pageMode == 1) {
                    this.readLocation = this.textDraw.getShowLocation_h();
                    this.currentIndex = this.textDraw.getIndex_h();
                    actualOffset = (int) this.textDraw.getActualOffset();
                }
            } else if (this.textDraw.hasVisiblePage()) {
                this.readLocation = 0 ;
                actualOffset = 0 ;
                this.currentIndex = 0 ;
            } else
            {
                this.readLocation = this.textDraw.getReadLocation();
                actualOffset = (int) this.textDraw.getActualOffset();
                this.currentIndex = this.textDraw.getIndex();
            }
            // Loading is cleared before the record is saved.
            this.isLoading = false;
            this.saveReadingRecord();
            // The read-end event is posted to the main thread rather than sent inline from
            // onPause.
            ThreadHelper.postToMain(new Runnable()
            {
                @Override
                public void run()
                {
                    BookEventCenter.getInstance().notifyReadEnd(readBookInfo);
                }
            });
        }
        // A snapshot of the operation count, taken at pause.
        bitmapOperationCount = OperationCounter.getInstance().getCount();
        if (bookMenu != null) {
            bookMenu.onPause();
        }

        // Runs on every pause, whether or not a position was saved above.
        requestChapterUpdate();
        onUrlLoaded(getIntent().getStringExtra("key_primeval_url"));
        bookUpdated = false;
    }
}
