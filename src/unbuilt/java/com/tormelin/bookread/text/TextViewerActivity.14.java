package com.tormelin.bookread.text;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.note.Response_31002;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.bookplayer.ListenNotification;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.note.NoteDialog;
import com.tormelin.bookread.note.ParaCommentUtil;
import com.tormelin.bookread.note.ParagraphMarkActivity;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.read.TrackEventTask;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.common.recharge.RechargeManager;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.reader.glideimageload.GlideLoader;

import java.util.HashSet;
import java.util.Observer;

public class TextViewerActivity extends ViewerActivity implements WarehouseListener,
        PageBackground.ReadBgListener,
        ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer,
        AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    /**
     * This is the same key the archive bundle uses for the chapter index.
     */
    public static final String CHAPTER_INDEX_KEY2 = "chapterIndex";

    /**
     * Action of the broadcasts fired by the listen notification's cancel and play/pause buttons.
     */
    public static final String ACTION_BUTTON_CLICK = AppConfig.getActionPrefix() + "com.tormelin.notifications.intent.action.ButtonClick";

    private static final int REQUEST_CODE_1236 = 1236;

    private static final int REQUEST_CODE_4302 = 4302;

    private static final int MSG_REFRESH_VIEW = 100001;

    public static final int REQUEST_SCROLL_SETTING = 1237;

    public static final int STATE_BUY_PENDING = 5;

    public static final int STATE_LOADING = 6;

    private static final int MAX_WAIT = 100;

    public static final int REQUEST_PAY = 10;

    private static final int STATE_IDLE = 0;

    private static final boolean DEBUG = AppConfig.DEBUG;
    ChapterPageManager chapterWarehouse;
    BookChapterController flowController;
    /**
     * 阅读设置
     */
    ReadSettings readSettings;
    public TextDraw textDraw = null;
    private int currentIndex = 0;
    private boolean bookUpdated;
    private long readLocation = 0;
    private HashSet<String> loadedChapterIds = new HashSet<String>();
    private BookPlayer bookPlayer = null;
    public int pageState = 0;
    private boolean hasReturnedFromLogin;
    private boolean hasReturnedFromPay;
    private PageMeasurer bookContent = null;
    Handler delayHandler;
    private int lastChapterIndex = -1;
    private HashSet<Integer> loadedChapterIndexes = new HashSet<Integer>();
    private Handler chargeHandler;

    private int lastPageIndex;

    public boolean autoScroll2;

    private boolean autoScrollEnabled = true;

    private boolean isReadFinished;

    public Handler autoPlayHandler;
    private NoteDialog noteDialog;
    private View loadingView;
    private RechargeManager rechargeManager;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;

    private boolean isFirstLoadPending;

    @Override
    protected void openCompressedFileViewer(boolean autoScroll, int jumpState, int autoPlayBook) {
        // Without an archive path nothing happens.
        if (compressFilePath == null) {
            return;
        }
        // Paths this viewer cannot take are handed to the base class unchanged.
        if (!canOpenInViewer(autoPlayBook)) {
            super.openCompressedFileViewer(autoScroll, jumpState, autoPlayBook);
            return;
        }

        // Only text entries reopen here, by re-initializing this activity from a built intent
        // rather than starting a new one. Other entries are ignored.
        if (innerFilePath != null) {
            chapterName = innerFilePath;
            if (isFileSupported(innerFilePath, R.array.fileEndingText)) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, TextViewerActivity.class);
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean("key_auto_scroll", autoScroll);
                bundle.putInt("key_auto_playbook", autoPlayBook);
                bundle.putInt("key_jump_state", jumpState);
                // absolutePath and compressFileAbsolutePath both carry the archive path.
                bundle.putString("absolutePath", compressFilePath);
                bundle.putString("chapterName", chapterName);
                bundle.putStringArrayList("filePathList", this.filePathList);
                bundle.putInt("filePosition", this.filePosition);
                bundle.putString("compressFileAbsolutePath", compressFilePath);
                bundle.putStringArrayList("fileList", this.fileList);
                bundle.putInt("chapterIndex", chapterIndex);
                bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
                intent.putExtras(bundle);
                initFromIntent(null, intent);
            }
        }

    }

    public void initVoicePlayerView() {
        String action = String.format("ndaction:tovoiceplayer(id=%s&type=%d)", archivePath, 1);

        View vo = findViewById(R.id.btn_real_voice);
        if (vo != null && vo.getTag() != null) {
            action = (String) vo.getTag();
        }
    }

    public void finishReadingSession() {
        // The event carries "0" in day mode and "1" otherwise.
        new TrackEventTask(readSettings.isDayMode() ? "0" : "1", "70030000", "7").run();
        BrightnessRegulator.restoreBrightnessMode(this);
        isReadFinished = true;
        applyThemeColors();
        resumeReadViews();
        PageBackground.getInstance().reload();
    }

    @Override
    protected void openTextViewer(String filePath, String chapterName, boolean autoScroll, int jumpState, int autoPlayBook) {
        // When this viewer can open the file, the current instance is reused. Otherwise the base
        // class opens it and this activity finishes.
        if (canOpenInViewer(autoPlayBook)) {
            Intent i = new Intent(this, TextViewerActivity.class);
            i.putExtras(this.buildBundle(filePath, chapterName));
            i.putExtra("key_auto_scroll", autoScroll);
            i.putExtra("key_auto_playbook", autoPlayBook);
            i.putExtra("key_jump_state", jumpState);
            initFromIntent(null, i);
        } else {
            super.openTextViewer(filePath, chapterName, autoScroll, jumpState, autoPlayBook);
            finish();
        }
    }


    public void postDelayedTick() {
        delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void loadChapter(BookChapterInfo info, ChapterScoreLoader.Listener listener) {
        loadChapterInternal(info, listener, 0);
    }

    void onUrlLoaded(String url) {

    }

    public void showListenNotification() {
        try {
            String singer = getString(R.string.tts_tip);
            String bookName = "";
            if (hasCompressEntry()) {
                BookBasicInfo bookBasicInfo = getChapterViewModel().getBookInfo().getValue();
                if (bookBasicInfo != null) {
                    bookName = bookBasicInfo.bookName;
                }
            }

            // The current chapter name replaces the default tip. The state panel is only asked
            // when that name is empty.
            if (chapterWarehouse != null) {
                singer = chapterWarehouse.getCurrentChapterInfo().chapterName;
            }

            if (TextUtils.isEmpty(singer)) {
                if (statePanel != null) {
                    singer = statePanel.getChapterName();
                }
            }
            String name = TextUtils.isEmpty(bookName) ? getString(R.string.app_name) : bookName;
            Intent intent = new Intent(ACTION_BUTTON_CLICK);
            // setPackage limits the broadcast to this app's own receivers.
            intent.setPackage(getPackageName());
            intent.putExtra("ButtonId", 2);

            // Request codes 2 and 3 keep the two broadcasts apart. PendingIntent matching ignores
            // extras, so with one shared code FLAG_UPDATE_CURRENT would rewrite the cancel
            // intent's ButtonId to 3.
            PendingIntent cancel = PendingIntent.getBroadcast(this, 2, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // The same Intent object is reused. The cancel PendingIntent was already created with
            // ButtonId 2, so this change only affects the play/pause one.
            intent.putExtra("ButtonId", 3);

            PendingIntent playOrPause = PendingIntent.getBroadcast(this, 3, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Intent receiveIntent = new Intent(this, TextViewerActivity.class);
            receiveIntent.setPackage(getPackageName());
            // CLEAR_TOP with SINGLE_TOP brings back the existing reader when the notification is
            // tapped, instead of stacking a new one.
            receiveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            receiveIntent.setAction("listen_book");
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    1, receiveIntent, PendingIntent.FLAG_IMMUTABLE | 2);

            final ListenNotification notification = new ListenNotification(this, playOrPause, cancel, contentIntent, 1111);
            notification.setTitle(name);
            notification.setContentText(singer);

            // Player states 2 and 5 both count as playing for the notification's button.
            boolean playing = getPlayerState() == 2 || getPlayerState() == 5;

            notification.setPlaying(playing);

            BookBasicInfo finalBookBasicInfo = getChapterViewModel().getBookInfo().getValue();

            // Without book info no notification is shown. If the cover fails to load, it is shown
            // without one.
            if (finalBookBasicInfo != null) {
                GlideLoader.getInstance().getBitmap(this, finalBookBasicInfo.imgUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadFailed() {
                        notification.show(contentIntent);
                    }

                    @Override
                    public void onBitmapLoaded(String url, Bitmap bitmap) {
                        notification.showWithCover(contentIntent, bitmap);
                    }
                });
            }
        } catch (Exception ex) {
            LogUtil2.d(ex);
        }
    }

    @Override
    protected void loadFileAsync() {
        super.loadFileAsync();

    }

    @Override
    protected void clearTitle() {
        try {
            if (flowController != null) {
                flowController.onChapterChanged(chapterIndex);
            }
            // chapterId and the loaded set only change when the chapter is in the cache. The set
            // stores the index as a string.
            ChapterStore.BookChapterCache cache = getChapterViewModel().getChapterCache().getValue();

            ChapterStore.ChapterData data = cache != null ? cache.getChapter(chapterIndex) : null;
            if (data != null) {
                chapterId = data.chapter.id;
                loadedChapterIds.add("" + chapterIndex);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public BookChapterInfo getCurrentChapter() {
        return chapterWarehouse != null ? chapterWarehouse.getCurrentChapterInfo() : null;
    }

    @Override
    protected void onFileLoaded() {
        super.onFileLoaded();

        // Modes 0 and 1 keep the position in different getters. Any other mode leaves readLocation
        // and currentIndex unchanged.
        int mode = readSettings.getPageTurnMode();
        switch (mode) {
            case 0:
                readLocation = textDraw.getReadLocation();
                currentIndex = textDraw.getIndex();
                break;
            case 1:
                readLocation = textDraw.getShowLocation_h();
                currentIndex = textDraw.getIndex_h();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFileError() {
        super.onFileError();
        refreshChapterState(1);
    }

    /**
     * The page index is kept, and the handler gets message 0 one second later, the same message
     * postDelayedTick sends.
     */
    public void setPendingPage(int pageIndex) {
        lastPageIndex = pageIndex;
        delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    void markChapterLoaded() {
        int index = chapterIndex;
        loadedChapterIndexes.add(index);
    }

    /**
     * The checks run in sequence, and one result can match several of them. Branches that return
     * skip the rest, including the recharge manager at the end. bookPlayer always gets the result
     * because it is forwarded before any early return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnIntent);

        // There is no return here, so the result still reaches the bookUpdated refresh and the
        // later handlers.
        if (requestCode == PayConstants.Codes.BUY_WHOLE_BOOK) {
            hasReturnedFromPay = true;
            scheduleRefresh(3);
        }
        if (bookUpdated) {
            onBookUpdated();
            if (flowController != null) {
                flowController.refresh(true);
            }
        }
        if (12377 == requestCode) {
            hasReturnedFromLogin = true;
        }

        if (bookPlayer != null) {
            bookPlayer.handleActivityResult(requestCode, resultCode, imageReturnIntent);
        }

        if (requestCode == 1654) {
            finish();
        }

        if (requestCode == 178) {
            reloadBook(false);
        }

        if (requestCode == 101) {
            if (chapterWarehouse != null) {
                chapterWarehouse.refreshChapters();
            }
        }

        if (requestCode == 232 && resultCode == RESULT_OK) {
            OnlineHanderObject obj = (OnlineHanderObject) imageReturnIntent.getExtras()
                    .getSerializable("cm_chapter_handerobj");
            if (autoPlayHandler != null && obj != null) {
                Message message = autoPlayHandler.obtainMessage(1,
                        obj);
                autoPlayHandler.sendMessage(message);
            }

        }

        if (requestCode == 231 && resultCode == 1) {
            if (imageReturnIntent != null) {

                String path = imageReturnIntent.getExtras().getString(
                        "absolutePath");
                String ch_name = imageReturnIntent.getExtras().getString(
                        "absolutePath");
                bundleArgs = imageReturnIntent.getExtras();
                // Same file and chapter: only jump to the returned location
                if (filePath.equals(path)) {
                    if (textDraw != null
                            && (chapterName == null || chapterName
                            .equals(ch_name))) {
                        textDraw.getStateList().clear();
                        long loc = bundleArgs
                                .getLong("location");
                        bundleArgs.getInt("sectOffset");
                        // Message 4 is queued and the page set to waiting before seeking, so the
                        // view shows the loading state until the new location is drawn.
                        handler.sendEmptyMessage(4);
                        if (textDraw != null) {
                            textDraw.setWaiting(true);
                        }
                        chapterWarehouse.seekTo(loc);
                        return;
                    }
                }
                // A different file or chapter: take the returned path and name and reload, rather
                // than seek.
                filePath = imageReturnIntent.getExtras().getString(
                        "absolutePath");
                chapterName = imageReturnIntent.getExtras().getString(
                        "chapterName");
                // The extension is taken from the last dot of the lowercased path, so
                // "/sd/Book.TXT" gives ".txt". A path without a dot keeps the previous extension.
                int idx = filePath.lastIndexOf('.');
                fileExtension = (idx >= 0) ? filePath.toLowerCase()
                        .substring(idx) : fileExtension;
                bundleArgs = imageReturnIntent.getExtras();
                handler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
                handler.sendEmptyMessage(2);
            }
            return;
        }

        if (requestCode == REQUEST_CODE_1236 && resultCode == RESULT_OK) {
            initFromIntent(null, imageReturnIntent);

            return;
        }

        // The returned intent is started as the next screen and this reader closes.
        if (requestCode == 9990 && resultCode == RESULT_OK && imageReturnIntent != null) {

            hideBottomPanels();
            startActivity(imageReturnIntent);
            finish();
            return;
        }

        if (requestCode == 1655) {
            if (readSettings.isThemeChanged()) {
                updateBackButtonBackground();
                refreshSkinViews();
                try {
                    applyThemeColors();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

                handler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
            }
            // This only returns when a text view exists. With textDraw null, the result falls
            // through to the checks below.
            if (textDraw != null)
                return;
        }

        if (5698 == requestCode) {
            handler.sendEmptyMessage(4);
            if (textDraw != null) {
                textDraw.setWaiting(true);
            }
            handler.sendEmptyMessage(1);
            return;
        }

        if (1 == requestCode && resultCode == 0 && getIntent().getExtras().getString("key_primeval_url") != null) {
            boolean autoScroll = false;
            int autoPlaybook = 0;
            if (imageReturnIntent != null) {
                autoScroll = imageReturnIntent.getBooleanExtra("key_auto_scroll", false);
                autoPlaybook = imageReturnIntent.getIntExtra("key_auto_playbook", 0);
            }
            nextChapter(autoScroll, autoPlaybook, false, false);
        }

        if (-1 == requestCode && resultCode == 0 && getIntent().getExtras().getString("key_primeval_url") != null) {
            previousChapter(false, false);
        }

        // Only flags the change. The new scroll settings are picked up wherever that flag is read.
        if (requestCode == REQUEST_SCROLL_SETTING) {
            readSettings.setAutoScrollSettingChanged(true);
            return;
        }

        if (requestCode == NoteDialog.REQUEST_PARA_COMMENT && resultCode == RESULT_OK) {
            Intent intent = imageReturnIntent;
            Bundle bd = intent.getExtras();
            int paragraph = bd.getInt(ParagraphMarkActivity.KEY_PARAGRAPH_INDEX);
            String chapter = bd.getString(ParagraphMarkActivity.KEY_CHAPTER_ID);
            bd.getString(ParagraphMarkActivity.KEY_PARAGRAPH_CONTENT);
            // The comment comes from the shared ParaCommentUtil field, not from the returned
            // extras. Errors while attaching it are ignored, and the pages are redrawn either way.
            Response_31002.PCommentEntity pCommentEntity = ParaCommentUtil.currentComment;
            try {
                chapterWarehouse.getChapterById(chapter).addParaCommentData(paragraph, pCommentEntity);
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.updateComment(pCommentEntity);
                }
            } catch (Throwable ex) {
            }
            if (textDraw != null) {
                textDraw.redrawPages();
            }
        }

        if (requestCode == 774) {
            TextReadReceiver.sendRefreshWithHint(false, 2);
        }

        if (rechargeManager != null) {
            rechargeManager.handleActivityResult(requestCode, resultCode, imageReturnIntent);
        }
    }
}
