package com.tormelin.bookread.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.tormelin.advertise.app.AdAppHelper;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.CoolingRule;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.note.Response_31002;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.BookshelfModule;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.BookStateHelper;
import com.tormelin.bookread.common.view.Padding;
import com.tormelin.bookread.lib.readfile.CharOffsetReader;
import com.tormelin.bookread.note.ParaCommentUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.AdBanner;
import com.tormelin.bookread.text.advertise.AdHelper;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.textpanel.BookPlayerHolder;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.ReadLayoutHelper;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadTimer;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.common.BuyTipSettings;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.popupwindow.ChapterBuyPopup;
import com.tormelin.content.popupwindow.FullBookPopup;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.response.ReadPageActivityInfo;
import com.tormelin.content.viewmodel.ChapterViewModel;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.netprotocol.Response_200186;
import com.tormelin.ump.UmpEventListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * Text reader screen. It ties together the page warehouse, chapter loading, the chapter view
 * model's purchase and book-info streams, ad panels and the read timer, and reacts to each of
 * their callbacks.
 */
public class TextViewerActivity extends ViewerActivity implements WarehouseListener, ReadBgManager.ReadBgListener,
        ChapterLoadListener, ReadTimer.TimerListener, Observer, AdAppTracker.AdCallback, ReaderHost, DayModeHost,
        ChargeBuyNowCallback {

    public static final int REQUEST_CODE_RECHARGE = 3327;
    private static final int DELAY_MS2 = 500;
    public static final int FLAG_CHAPTER_START = 1;
    public static final int FLAG_CHAPTER_END = 2;
    public static final int REQUEST_NOTE_MENU = 1239;
    public static final int REQUEST_SHARE_MENU = 1240;
    private static final long TOAST_DELAY_MS = 200L;
    public static final int REQUEST_LOGIN2 = 11111;
    /**
     * Static, so one value is shared by every reader instance in the process, unlike the
     * per-instance autoScrollEnabled.
     */
    public static boolean sAutoScrollEnabled = true;
    private static final int FLAG_LOAD_PREV = 2;
    public static final int REQUEST_SHARE = 11121;
    public static final String KEY_MARK_BOOK_ID = "markBookId";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private String currentBookId;
    Response_500431 readResponse;
    private UmpEventListener chargeUmpHelper;
    private ActivityTimerTask mBackPressHandler;
    private AdAppHelper.AdHolder advertiseHolder;
    private ChapterPageManager.PageState pendingPageState;
    BookChapterInfo bookChapter;
    private Runnable pendingRunnable;
    private Button actionButton;
    private Runnable pendingRunnable2;
    private int currentSettingState;
    ChapterPageManager chapterWarehouse;
    ChapterPager chapterLoader;
    private AdHelper adHelper;
    public int extraState;
    public long startTime;
    FullBookPopup contentPopupManager;
    private TextView infoTextView;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private BookPlayerHolder bookPlayerHolder;
    private boolean isBookLoading;
    BookChapterController flowController;
    private BookStateHelper bookStateHelper;
    private HttpHelper httpHelper;
    AdBanner adBanner;

    public TextDraw textDraw = null;
    private RelativeLayout rootLayout = null;
    /**
     * Volatile, so a read on one thread sees the latest write from another thread.
     */
    private volatile boolean isLoading = false;
    private Animation bottomMenuShowAnim = null;
    /**
     * While true, refreshReadView leaves an empty page as it is instead of navigating to a
     * chapter.
     */
    private boolean firstResume = true;
    private String currentFilePath = null;
    private CharOffsetReader bookFile = null;
    public int pageMode = 0;
    private Boolean autoPlayFlag2 = Boolean.FALSE;
    private boolean autoScrollEnabled = true;
    ChapterBuyPopup chapterBuyPopup;
    private View.OnTouchListener touchListener;
    private int downX;
    private int downY;
    private boolean isMoved;
    private View.OnClickListener clickListener;
    private View.OnClickListener menuClickListener;

    /**
     * Wires every view-model stream to this screen, then starts the chapter, bookshelf and data
     * requests. Observers added after requestData still get the latest value, because LiveData
     * replays it on observe.
     */
    private void initViewModel() {
        ReadChapterViewModel viewModel = getReadChapterViewModel();
        viewModel.setChapterViewModel(getViewModel(ChapterViewModel.class));
        viewModel.setReadArgs(readArgs);
        // This observer removes itself after its first delivery. onChaptersReady and the refresh
        // run once per screen, and later chapter-list updates do not run them again.
        viewModel.getChapters().observe(this, new androidx.lifecycle.Observer<ReadChapterData.ChapterWrapper>() {
            @Override
            public void onChanged(ReadChapterData.ChapterWrapper chapterWrapper) {
                ReadChapterViewModel model = TextViewerActivity.this.getReadChapterViewModel();
                TextViewerActivity.this.onChaptersReady();
                TextViewerActivity.refreshAfterChapterLoad(TextViewerActivity.this);
                model.getChapters().removeObserver(this);
                TextViewerActivity activity = TextViewerActivity.this;
                // Runs after the observer is removed, with the chapter that is current at that
                // point.
                TextViewerActivity.onChapterListLoaded(activity, activity.getCurrentChapterInfo());
            }
        });
        viewModel.getBuyTipData().observe(this, new androidx.lifecycle.Observer<ChapterBuyTipData>() {
            @Override
            public void onChanged(final ChapterBuyTipData chapterBuyTipData) {
                // A null tip is ignored, so an existing popup keeps its last data.
                if (chapterBuyTipData == null) {
                    return;
                }
                TextViewerActivity activity = TextViewerActivity.this;
                // The popup and its listeners are built only once and then reused. Each new tip
                // only calls reset and setData on it.
                if (activity.chapterBuyPopup == null) {
                    activity.chapterBuyPopup = new ChapterBuyPopup(TextViewerActivity.this) {
                        @Override
                        public void dismiss() {
                            super.dismiss();
                            TextDraw draw = TextViewerActivity.this.textDraw;
                            if (draw != null) {
                                draw.setWaiting(false);
                            }
                        }
                    };
                    TextViewerActivity.this.chapterBuyPopup.setOnBuyListener(new ChapterBuyPopup.OnBuyListener() {
                        @Override
                        public void onBuyWithUrl(String baseUrl, ChapterBuyTipData chapterBuyTipData) {
                            TextViewerActivity.this.getReadChapterViewModel()
                                    .buyChapter(baseUrl, chapterBuyTipData, new ChapterDownloader.Callback() {
                                @Override
                                public void onNeedRecharge(String filePath) {
                                    super.onNeedRecharge(filePath);
                                    InterfaceParams.ActivityParam param = new InterfaceParams.ActivityParam();
                                    param.activity = TextViewerActivity.this;
                                    CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
                                }

                                @Override
                                public void onSuccess(String filepath, String chapterName, int chapterIndex) {}
                            });
                        }

                        @Override
                        public void onBuyChapter(ChapterBuyTipData data, boolean noTip) {
                            ReadChapterViewModel model = TextViewerActivity.this.getReadChapterViewModel();
                            ReadChapterData.ChapterWrapper value = model.getChapters().getValue();
                            // With no chapter list loaded yet, a buy tap does nothing, and the
                            // no-tip choice is not saved either.
                            if (value != null) {
                                ReadChapterData.ChapterData chapterData = value.getChapter(data.chapterIndex);
                                model.downloadChapter(model.getChapters().getValue().getChapterUrl(chapterData),
                                        data.chapter.name, chapterData.getFileName(value.bookId),
                                        data.chapterIndex, new ChapterDownloader.Callback() {
                                    @Override
                                    public void onNeedRecharge(String filePath) {
                                        super.onNeedRecharge(filePath);
                                        InterfaceParams.ActivityParam param = new InterfaceParams.ActivityParam();
                                        param.activity = TextViewerActivity.this;
                                        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
                                    }

                                    @Override
                                    public void onSuccess(String filepath, String chapterName, int chapterIndex) {
                                        // After the download, the reader is restarted at the
                                        // bought chapter. It keeps the current auto-scroll,
                                        // auto-play and jump state, then closes the popup.
                                        OnlineHanderObject object = chapterBuyTipData.object;
                                        Intent intent = new Intent(TextViewerActivity.this, TextViewerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("absolutePath", filepath);
                                        bundle.putBoolean("key_auto_scroll", object.isAutoScroll());
                                        bundle.putInt("key_auto_playbook", object.getAutoPlayBookState());
                                        bundle.putInt("key_jump_state", TextViewerActivity.this.pageMode);
                                        bundle.putString("from", TextViewerActivity.this.from);
                                        bundle.putInt("chapterIndex", chapterIndex);
                                        bundle.putString("chapterId", data.chapter.id);
                                        bundle.putString("siteID", TextViewerActivity.this.siteId);
                                        bundle.putString("bookID", TextViewerActivity.this.bookId);
                                        // These two go straight on the intent and the rest in the
                                        // bundle. Both end up as extras of the same intent.
                                        intent.putExtra("siteFlag", 1);
                                        intent.putExtra("ro", true);
                                        intent.putExtras(bundle);
                                        TextViewerActivity.this.startReader(null, intent);
                                        PopupWindow popup = TextViewerActivity.this.chapterBuyPopup;
                                        if (popup != null) {
                                            popup.dismiss();
                                        }
                                    }
                                });
                                // The no-tip choice is saved per book as soon as the download is
                                // started, whatever its result.
                                if (noTip) {
                                    BuyTipSettings.setNoTip(value.bookId);
                                }
                            }
                        }
                    });
                }
                TextViewerActivity.this.chapterBuyPopup.reset();
                TextViewerActivity.this.chapterBuyPopup.setData(chapterBuyTipData);
                // The popup is filled even when the screen is closing; it is only shown while the
                // screen is alive.
                if (!TextViewerActivity.this.isFinishing() && !TextViewerActivity.this.isDestroyed()) {
                    TextViewerActivity.this.chapterBuyPopup.show();
                }
            }
        });
        // The buy popup is closed before the confirm dialog appears. Cancel does nothing, and
        // confirm passes on the dialog's checkbox state.
        viewModel.getMultiBuyCheck().observe(this, new androidx.lifecycle.Observer<MultiBuyCheckResponse.CheckMsg>() {
            @Override
            public void onChanged(MultiBuyCheckResponse.CheckMsg checkMsg) {
                PopupWindow popup = TextViewerActivity.this.chapterBuyPopup;
                if (popup != null) {
                    popup.dismiss();
                }
                Context context = TextViewerActivity.this;
                CommonDialog dialog = new CommonDialog(context, checkMsg.message, context.getString(R.string.cancel),
                        TextViewerActivity.this.getString(R.string.confirm), ReadSettings.getInstance().isNightMode());
                dialog.setOnButtonListener(new CommonDialog.OnButtonListener() {
                    @Override
                    public void onCancel() {}

                    @Override
                    public void onConfirm(boolean isSel) {
                        TextViewerActivity.this.getReadChapterViewModel().confirmMultiBuy(isSel);
                    }
                });
                if (!TextViewerActivity.this.isFinishing() && !TextViewerActivity.this.isDestroyed()) {
                    dialog.show();
                }
            }
        });
        // These infos are applied only if a buy popup already exists; otherwise they are dropped.
        viewModel.getMultiWmlInfos().observe(this, new androidx.lifecycle.Observer<ArrayList<MulityWMLInfo>>() {
            @Override
            public void onChanged(ArrayList<MulityWMLInfo> mulityWMLInfos) {
                ChapterBuyPopup popup = TextViewerActivity.this.chapterBuyPopup;
                if (popup != null) {
                    popup.setWmlInfos(mulityWMLInfos);
                }
            }
        });
        viewModel.requestData();
        viewModel.getRechargeEvent().observe(this, new androidx.lifecycle.Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                InterfaceParams.ActivityParam param = new InterfaceParams.ActivityParam();
                param.activity = TextViewerActivity.this;
                CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
            }
        });
        // Same lazy, build-once pattern as the chapter buy popup. Closing it clears the page wait
        // and the wait indicator.
        viewModel.getFullBookData().observe(this, new androidx.lifecycle.Observer<FullBookData>() {
            @Override
            public void onChanged(FullBookData fullBookData) {
                TextViewerActivity activity = TextViewerActivity.this;
                if (activity.contentPopupManager == null) {
                    activity.contentPopupManager = new FullBookPopup(TextViewerActivity.this) {
                        @Override
                        protected void onClosed() {
                            super.onClosed();
                            TextDraw draw = TextViewerActivity.this.textDraw;
                            if (draw != null) {
                                draw.setWaiting(false);
                            }
                            TextViewerActivity.this.hideWait();
                        }
                    };
                    TextViewerActivity.this.contentPopupManager.setOnBuyListener(new FullBookPopup.OnBuyListener() {
                        @Override
                        public void onRecharge() {
                            InterfaceParams.ActivityParam param = new InterfaceParams.ActivityParam();
                            param.activity = TextViewerActivity.this;
                            CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
                        }

                        @Override
                        public void onBuy(FullBookData fullBookData) {
                            // The wait indicator is hidden on both success and error.
                            TextViewerActivity.this.showWait();
                            viewModel.buyFullBook(fullBookData, new ChapterViewModel.FullBookCallback() {
                                @Override
                                public void onSuccess(FullBookData fullBookData) {
                                    TextViewerActivity.this.hideWait();
                                    // The popup is dismissed straight away. The page's waiting
                                    // flag is cleared only when the reload completes.
                                    viewModel.reloadChapter(fullBookData.chapterIndex, fullBookData.object,
                                            new ReadChapterViewModel.CompleteListener() {
                                        @Override
                                        public void complete() {
                                            TextDraw draw = TextViewerActivity.this.textDraw;
                                            if (draw != null) {
                                                draw.setWaiting(false);
                                            }
                                        }
                                    });
                                    PopupWindow popup = TextViewerActivity.this.contentPopupManager;
                                    if (popup != null) {
                                        popup.dismiss();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    TextViewerActivity.this.hideWait();
                                    ToastUtil.showMessage(error);
                                }
                            });
                        }
                    });
                }
                // Runs before reset and setData, on every delivery, including the first.
                TextViewerActivity.prepareFullBookPopup(TextViewerActivity.this);
                TextViewerActivity.this.contentPopupManager.reset();
                TextViewerActivity.this.contentPopupManager.setData(fullBookData);
                if (!TextViewerActivity.this.isFinishing() && !TextViewerActivity.this.isDestroyed()) {
                    TextViewerActivity.this.contentPopupManager.show();
                }
            }
        });
        viewModel.getBookInfo().observe(this, new androidx.lifecycle.Observer<BookBasicInfo>() {
            @Override
            public void onChanged(BookBasicInfo bookBasicInfo) {
                TextViewerActivity activity = TextViewerActivity.this;
                // Stores the name on the screen and on the current chapter, so the title refresh
                // below shows it.
                String name = activity.bookName = bookBasicInfo.bookName;
                activity.bookImgUrl = bookBasicInfo.imgUrl;
                BookChapterInfo info = activity.bookChapter;
                if (info != null) {
                    info.bookName = name;
                }
                TextViewerActivity.updateBookTitle(activity);
                TextDraw draw = TextViewerActivity.this.textDraw;
                if (draw != null) {
                    draw.refreshTitle(false);
                }
            }
        });
        // Chapter loading starts at index 0 before the controller gets the view model.
        flowController.loadChapters(bookId, 0, true);
        flowController.setViewModel(viewModel);
        autoScrollEnabled = true;
        String url = new ProtocolUrls.UrlBuilder().build(ProtocolUrls.Codes.BOOKSHELF);
        // Forced refresh of the bookshelf. If this book's id is found, compared without case, in
        // either BookSelves or Tops, the add-to-shelf prompt is hidden.
        httpHelper.create().setTargetClass(BookshelfModule.class).setRequestCode(ProtocolUrls.Codes.BOOKSHELF).setUrl(url)
                .setForceRefresh(Boolean.TRUE)
                .setCallback(new HttpCallback<BaseData<BookshelfModule>>() {
            @Override
            public void onPulled(@Nullable BaseData<BookshelfModule> ndData) {
                // Only status 10000 with a body is looked at; any other response leaves the prompt
                // as it is.
                if (ndData.StatusCode == 10000 && ndData.get() != null) {
                    if (ndData.get().BookSelves != null) {
                        for (BookShelfData shelfData : ndData.get().BookSelves) {
                            if (shelfData.BookId.equalsIgnoreCase(TextViewerActivity.this.bookId)) {
                                TextViewerActivity.setShowAddShelf(TextViewerActivity.this, false);
                                break;
                            }
                        }
                    }
                    for (BookShelfData shelfData : ndData.get().Tops) {
                        if (shelfData.BookId.equalsIgnoreCase(TextViewerActivity.this.bookId)) {
                            TextViewerActivity.setShowAddShelf(TextViewerActivity.this, false);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable t) {
                // A failure only shows the no-network toast and leaves the add-to-shelf state
                // unchanged.
                ToastUtil.showMessage(ResourceUtil.getString(com.tormelin.commonlib.R.string.no_net_toast));
            }
        }).request();
        viewModel.buyChapterFromAdData.observe(this,
                new androidx.lifecycle.Observer<ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd>>() {
            @Override
            public void onChanged(ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> buyChapterFromAds) {
                TextViewerActivity activity = TextViewerActivity.this;
                TextViewerActivity.onBuyChaptersFromAd(activity, activity.getCurrentChapterInfo(), buyChapterFromAds);
            }
        });
    }

    /**
     * Same as the three-argument form with an offset of 0.
     */
    private void loadChapter(BookChapterInfo bookChapterInfo, boolean constantFlag) {
        loadChapter(bookChapterInfo, constantFlag, 0L);
    }

    /**
     * Copies id, charge flag, lock type and name from the loaded chapter list into info. If the
     * list or chapter is not there yet, it retries every second with delay set to true. An empty
     * bookId or null info ends the call without a retry.
     */
    private void fillChapterInfo(BookChapterInfo info, boolean delay) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (info == null) {
            return;
        }
        ReadChapterData.ChapterWrapper value = getReadChapterViewModel().getChapters().getValue();
        if (value == null) {
            // Only the most recently posted retry is kept in pendingRunnable.
            Runnable runnable = pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity.retryFillChapterInfo(TextViewerActivity.this, info, true);
                }
            };
            handler.postDelayed(runnable, 1000L);
            return;
        }
        ContentResponse.PandaChapterInfoForBinary binary = null;
        // An exception from getChapter, such as an index beyond the list, is treated the same as a
        // chapter that is not loaded yet.
        try {
            binary = value.getChapter(info.chapterIndex).chapterInfo;
        } catch (Exception e) {
            // chapter not available yet, retried below
        }
        if (binary == null) {
            // This retry holds the screen weakly and is skipped once the screen is destroyed.
            WeakReference<TextViewerActivity> reference = new WeakReference<>(this);
            Runnable runnable = pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity activity = reference.get();
                    if (activity != null && !activity.isDestroyed()) {
                        TextViewerActivity.retryFillChapterInfo(activity, info, true);
                    }
                }
            };
            handler.postDelayed(runnable, 1000L);
            return;
        }
        info.setChapterId(binary.id);
        info.isCharge = !binary.isFree();
        info.lockType = binary.lockType;
        info.bookName = getBookName();
        onChapterInfoFilled(info);
        AdHelper helper = this.adHelper;
        if (helper != null) {
            // The flag is read before applyAdConfig may change it. On a retried call, pages may
            // already be laid out with the old value, so the warehouse is refreshed. On the first
            // call it is not.
            boolean supportBannerInjectOnContent = info.supportBannerInjectOnContent;
            helper.applyAdConfig(info);
            if (supportBannerInjectOnContent != info.supportBannerInjectOnContent && delay) {
                chapterWarehouse.refresh();
            }
        }
        // Comments already held for the chapter are stored even when null. With a list, the page
        // redraws its comments only on a retried call; without one, they are requested.
        List<Response_31002.Response_31002_Item> list = ParaCommentUtil.getComments(info);
        info.updateCommentData(list);
        if (list != null) {
            if (delay) {
                TextDraw draw = textDraw;
                if (draw != null) {
                    draw.refreshComments();
                }
            }
        } else {
            requestParaComments(info);
        }
    }

    /**
     * Static accessors let the anonymous and helper classes reach private state.
     */
    static ActivityTimerTask getFrameHelper(TextViewerActivity activity) {
        return activity.mBackPressHandler;
    }

    /**
     * Only stores the id in currentBookId; no text is set here.
     */
    static void setTitleText(TextViewerActivity activity, String bookId) {
        activity.currentBookId = bookId;
    }

    static void updateChapterFromResponse(TextViewerActivity activity, BookChapterInfo info, Response_200186 response) {
        activity.applyChapterResponse(info, response);
    }

    static void onBookshelfRefresh(TextViewerActivity activity) {
        activity.refreshBookshelf();
    }

    private void loadPreviousChapter() {
        turnChapter(false);
    }

    /**
     * 加载目标章节
     *
     * @param bookChapterInfo
     * @param constantFlag
     * @param offset
     */
    private void loadChapter(BookChapterInfo bookChapterInfo, boolean constantFlag, long offset) {

        // The page state carries the flag and offset through to loadChapterContent.
        ChapterPageManager.PageState state = new ChapterPageManager.PageState();
        state.constantFlag = constantFlag;
        state.offset = offset;
        loadChapterContent(bookChapterInfo, state);
    }

    /**
     * Does nothing until a current chapter exists. The watermark starts first, then chapter info,
     * then change listeners with 0.
     */
    private void refreshChapterViews() {
        BookChapterInfo chapter = bookChapter;
        if (chapter == null) {
            return;
        }
        applyWatermarkAsync(chapter);
        refreshChapterInfo(chapter);
        notifyChapterChanged(chapter, 0);
    }

    static AdAppHelper.AdHolder getAdHelper(TextViewerActivity activity) {
        return activity.advertiseHolder;
    }

    static void setAdHelper(TextViewerActivity activity, AdAppHelper.AdHolder holder) {
        activity.advertiseHolder = holder;
    }

    static void updateChapterDetail(TextViewerActivity activity, final ReadChapterData.ChapterData chapterData, int ottState, ChapterPageManager.PageState state) {
        activity.applyChapterDetail(chapterData, ottState, state);
    }

    static void updateChapterState(TextViewerActivity activity, boolean ottState, boolean waitManual, int targetOffset, boolean constantFlag, boolean isLoadNext) {
        activity.loadNextChapter(ottState, waitManual, targetOffset, constantFlag, isLoadNext);
    }

    /**
     * 转到上一章
     *
     * @param fromUser
     */
    private void turnChapter(final boolean fromUser) {
        // Local copy, so the checks and the call below use the same warehouse even if the field
        // changes.
        final ChapterPageManager chapterWarehouse = this.chapterWarehouse;
        BookChapterInfo currentChapter = chapterWarehouse != null ? chapterWarehouse.getCurrentChapter() : null;
        if (currentChapter == null) {
            return;
        }
        // Index 0 has no previous chapter, so only a toast is shown.
        if (currentChapter.chapterIndex == 0) {
            ToastUtil.showMessageRes(R.string.first_chapter);
            return;
        }
        // A user turn navigates through navigateChapter. Any other call only has the warehouse
        // prepare the reader.
        if (fromUser) {
            navigateChapter(false, false, false, true);
        } else {
            if (chapterWarehouse != null) {
                chapterWarehouse.prepareReader();
            }
        }
    }

    /**
     * Rebuilds the top state panel each time: the old view is removed and a new one is added,
     * hidden (GONE). It uses the current page padding, text colour and size.
     */
    private void refreshStatePanel() {
        if (rootLayout != null) {
            if (statePanel != null) {
                rootLayout.removeView(statePanel);
                statePanel = null;
            }
            Padding pagePadding = ReadLayoutHelper.getPagePadding();
            statePanel = new StatePanelView(this);
            statePanel.setPadding(pagePadding.left, pagePadding.top, pagePadding.right, pagePadding.bottom);
            statePanel.setColor(ReadSettings.getInstance().getTextColor());
            statePanel.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
            statePanel.setOnTouchListener(touchListener);
            try {
                if (isOnlineBook()) {
                    String path = filePath;
                    // The name is the part after the last '/', for example "/books/12/ch1" gives
                    // "ch1". With no '/', lastIndexOf gives -1, so the whole path is used. Online
                    // names are decoded and trimmed first.
                    String chapName = BitmapUtil.decodeName(path.substring(path.lastIndexOf('/') + 1).trim());
                    statePanel.setChapterName(BitmapUtil.formatName(chapName));
                } else {
                    try {
                        String path = filePath;
                        statePanel.setChapterName(BitmapUtil.formatName(path.substring(path.lastIndexOf('/') + 1)));
                    } catch (NullPointerException e) {
                        LogUtils.logException(e);
                    }
                }
            } catch (NullPointerException e) {
                LogUtils.logException(e);
            }
            RelativeLayout.LayoutParams statePanelParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statePanelParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLayout.addView(statePanel, statePanelParam);
            statePanel.setVisibility(View.GONE);

        }
    }

    /**
     * Before the chapter list is loaded, both values stay null and are still passed on, replacing
     * whatever was set before.
     */
    private void refreshAdPanel() {
        scheduleRefresh(0);
        ReadPageActivityInfo pageActivityInfo = null;
        CoolingRule coolingRule = null;
        ReadChapterData.ChapterWrapper chapterWrapper = getReadChapterViewModel().getChapters().getValue();
        if (chapterWrapper != null) {
            pageActivityInfo = chapterWrapper.pageActivityInfo;
            coolingRule = chapterWrapper.coolingRule;
        }
        applyPageActivityInfo(pageActivityInfo);
        AdAppHelper adAppHelper = AdAppHelper.instance;
        if (adAppHelper != null) {
            adAppHelper.setCoolingRule(coolingRule);
        }
    }

    /**
     * Debounce: each call cancels the pending run and posts it again 800 ms later, so a burst of
     * calls fires umpCallback once. The runnable is created once and reused. It holds the screen
     * weakly and skips an invalid one.
     */
    private void scheduleDelayedUpdate(BookChapterInfo bookChapterInfo) {
        Handler mainHandler = handler;
        if (mainHandler == null) {
            return;
        }
        if (bookChapterInfo == null) {
            return;
        }
        if (pendingRunnable2 != null) {
            mainHandler.removeCallbacks(pendingRunnable2);
        }
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        if (pendingRunnable2 == null) {
            pendingRunnable2 = new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity activity = activityRef.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    TextViewerActivity.umpCallback(activity);
                }
            };
        }
        // The chapter argument only gates the call; it is not used by the posted work.
        handler.postDelayed(pendingRunnable2, 800L);
    }

    /**
     * On the native-reader path, the page is flagged as a chapter start and redrawn. Otherwise, a
     * page with content, or any page on first resume, is only redrawn. An empty page after that
     * navigates to the chapter at offset 0.
     */
    public void refreshReadView() {
        if (this.shouldOpenNativeReader()) {
            updatePageFlag(FLAG_CHAPTER_START);
            this.textDraw.refreshPage();
        } else {
            TextDraw textDraw = this.textDraw;
            // Evaluated as (textDraw present and has content) or firstResume. On first resume with
            // no TextDraw, nothing happens.
            if (textDraw != null && textDraw.hasContent() || this.firstResume) {
                if (textDraw != null) {
                    textDraw.refreshPage();
                }
            } else {
                navigateToChapter(isLoading, true, 0, true, false);
            }
        }
    }
}
