/*
 * Shows a book's chapter list one page at a time and sends a tapped chapter either to the reader
 * or into a purchase flow. The static launch methods pack the book id, chapter index, name,
 * author, cover and a day-mode flag into the Intent. setupViews reads those extras back into
 * ChapterViewModel and builds ChapterListAdapter from them. It then starts loadChapters and
 * observes the view model's LiveData streams: chapter list, pagination, reader launch data, buy
 * prompts, buy state, multi-buy checks, full-book offers and refresh events. The activity loads no
 * data itself; each observer only updates the list, the bottom bar or a popup. The prev, next and
 * page buttons in onViewClicked call back into the same view model, whose next pagination value
 * updates the bar.
 */
package com.tormelin.content;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import bridge.InterfaceArgs;

import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.ActContentLayoutBinding;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.commonlib.picker.view.OptionPickerView;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.content.adapter.ChapterListAdapter;
import com.tormelin.content.popupwindow.ChapterBuyPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.viewmodel.ChapterViewModel;
import com.tormelin.zone.adapter.creator.widget.NavigationView;

import java.util.ArrayList;

import pickerbuilder.OptionPickerBuilder;
import pickerlistener.OptionSelectListener;
import launch.ReaderLaunchParams;

public class ContentReadActivity extends BaseViewModelActivity<ActContentLayoutBinding> implements ChapterViewModel.PurchaseListener {

    /**
     * These Intent extra keys are shared by the launch methods and setupViews. Both sides must use
     * the same strings, or reads fall back to their defaults: 0, false or null.
     */
    private static String bookIdKey = "book_id";
    private static String chapterIndexKey = "chapter_index";
    private static String useDayModeKey = "use_day_mode";
    private static String isFromReadKey = "is_from_read";
    private static String bookNameKey="book_name";
    private static String authorNameKey="author_name";
    private static String coverKey="cover";


    /**
     * Created in setupViews, which is why refreshRunnable and the sort-button listener check it
     * for null before use.
     */
    private ChapterListAdapter chapterAdapter;
    /**
     * Starts true and is overwritten from ReadSettings only when the day-mode extra is true.
     * Without that extra, the page picker and the multi-buy dialog always use day styling.
     */
    private boolean dayMode = true;
    /**
     * Only the first chapter-list delivery scrolls to the current chapter; every later delivery
     * jumps to the top of the list instead.
     */
    private boolean needScrollToCurrent = true;
    /**
     * Both popups are created lazily by their observers and then reused, so each listener is
     * attached once per activity.
     */
    ChapterBuyPopupWindow chapterBuyPopup = null;
    FullBookPopupWindow fullBookPopup;

    /**
     * The refresh-event observer posts this with a 300 ms delay and first removes any copy still
     * pending. Several events within 300 ms therefore cause only one adapter refresh.
     */
    private  Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (chapterAdapter != null) {
                chapterAdapter.refresh();
            }
        }
    };

    /**
     * Hands this activity to CommonInterfaceManager with fixed ids; the full-book observer calls
     * it on every emission, just before the popup is shown.
     */
    private void openCommonInterface()
    {
        InterfaceArgs interfaceArgs = new InterfaceArgs();
        interfaceArgs.activity = this;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10004, interfaceArgs);
    }

    /**
     * Delegates with the day-mode flag false, which skips the night-color branch in setupViews.
     */
    public static void launch(Activity act, int chapterIndex, String bookId,String bookName,String author,String coverUrl) {
        launchWithDayMode(act, chapterIndex, bookId,bookName,author,coverUrl, false);
    }

    /**
     * If the caller is a TextViewerActivity, is_from_read is set. The reader later opened from
     * this list then receives true through openBookFromFile.
     */
    public static void launchWithDayMode(Activity act, int chapterIndex, String bookId,String bookName,String author,String coverUrl, Boolean useDayMode) {

        Intent intent = new Intent(act, ContentReadActivity.class);
        intent.putExtra(bookIdKey, bookId);
        intent.putExtra(useDayModeKey, useDayMode);
        intent.putExtra(chapterIndexKey, chapterIndex);
        intent.putExtra(bookNameKey, bookName);
        intent.putExtra(authorNameKey, author);
        intent.putExtra(coverKey, coverUrl);

        if (act instanceof TextViewerActivity) {
            intent.putExtra(isFromReadKey, true);
        }

        act.startActivity(intent);
    }

    /**
     * Same extras as launch, but started with startActivityForResult so the caller gets its result
     * under requestCode.
     */
    public static void launchForResult(Activity act, int requestCode, int chapterIndex, String bookId,String bookName,String author,String coverUrl) {

        launchForResultWithDayMode(act, requestCode, chapterIndex, bookId,bookName,author,coverUrl, false);
    }

    /**
     * Repeats the extra packing of launchWithDayMode, so any new extra must be added to both
     * methods.
     */
    public static void launchForResultWithDayMode(Activity act, int requestCode, int chapterIndex, String bookId,String bookName,String author,String coverUrl, Boolean useDayMode) {

        Intent intent = new Intent(act, ContentReadActivity.class);
        intent.putExtra(bookIdKey, bookId);
        intent.putExtra(useDayModeKey, useDayMode);
        intent.putExtra(chapterIndexKey, chapterIndex);
        intent.putExtra(bookNameKey, bookName);
        intent.putExtra(authorNameKey, author);
        intent.putExtra(coverKey, coverUrl);
        if (act instanceof TextViewerActivity) {
            intent.putExtra(isFromReadKey, true);
        }

        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_content_layout;
    }

    /**
     * Order matters here: the view model gets its chapter index before the adapter is built,
     * because the adapter copies the chapter index and page index from it. LiveData gives each new
     * observer the latest value it holds, so a value set before its observer is registered is
     * still delivered.
     */
    @Override
    public void setupViews() {

        ChapterViewModel viewModel = getViewModel(ChapterViewModel.class);

        // With no extra, the chapter index is 0.
        viewModel.setChapterIndex(getIntent().getIntExtra(chapterIndexKey, 0));

        viewModel.setBookInfo(getIntent().getStringExtra(bookNameKey),getIntent().getStringExtra(authorNameKey),getIntent().getStringExtra(coverKey));

        // Registering this activity as PurchaseListener is what lets the view model call
        // onPurchaseClicked below.
        viewModel.setPurchaseListener(this);
        ((ActContentLayoutBinding) binding).navigationBar.setRightText(getString(R.string.asc_text));

        ((ActContentLayoutBinding) binding).navigationBar.setRightIconDirection(
                getResources().getDrawable(R.drawable.day_content_sort_selector),
                NavigationView.Direction.RIGHT);

        ((ActContentLayoutBinding) binding).navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing until the adapter exists. Otherwise it flips the button's
                // selected state and reverses the adapter; an unselected button shows the
                // ascending label and a selected one the descending label, so the label always
                // matches the order.
                if (chapterAdapter != null) {
                    v.setSelected(!v.isSelected());
                    chapterAdapter.reverseOrder();
                    if (v.isSelected() == false) {
                        ((ActContentLayoutBinding) binding).navigationBar.setRightText(getString(R.string.asc_text));
                    } else {
                        ((ActContentLayoutBinding) binding).navigationBar.setRightText(getString(R.string.desc_text));
                    }
                }
            }
        });

        chapterAdapter = new ChapterListAdapter(this,getIntent().getStringExtra(bookIdKey));

        chapterAdapter.setCurrentChapterIndex(viewModel.getChapterIndex());

        chapterAdapter.setPageIndex(viewModel.getPageIndex());

        // The same page index is given both as the current page and as the initial page.
        chapterAdapter.setInitialPageIndex(viewModel.getPageIndex());

        ((ActContentLayoutBinding) binding).chapterList.setAdapter(chapterAdapter);
        ((ActContentLayoutBinding) binding).chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is a position in the list view; getChapterIndex turns it into the chapter
                // index that readChapter receives, rather than passing i itself.
                ContentResponse.PandaChapterInfoForBinary pbc = ((ChapterListAdapter.ChapterItem) chapterAdapter.getItem(i)).chapter;
                int position = chapterAdapter.getChapterIndex(i);
                viewModel.readChapter(pbc, position);
            }
        });

        // Opened with day mode requested while the reader is in night mode: apply night colors
        if (getIntent().getBooleanExtra(useDayModeKey, false) && !(dayMode = ReadSettings.getInstance().isDayMode())) {

            // Reached only when the extra is true and ReadSettings reports night mode. Because
            // dayMode is assigned inside the condition after &&, it is read from settings only
            // when the extra is set.
            int nightBgColor = getResources().getColor(R.color.night_common_bg);
            int nightFontColor = getResources().getColor(R.color.night_common_color);
            ((ActContentLayoutBinding) binding).navigationBar.setBackgroundColor(nightBgColor);
            ((ActContentLayoutBinding) binding).bottom.setBackgroundColor(Color.parseColor("#18181a"));
            ((ActContentLayoutBinding) binding).navigationBar.setTitleColor(nightFontColor);

            ((ActContentLayoutBinding) binding).chapterList.setBackgroundColor(nightBgColor);

            ((ActContentLayoutBinding) binding).main.setBackgroundColor(getResources().getColor(R.color.night_content_main_color));

            // dayMode is always false at this point, so the adapter draws its rows with night
            // styling.
            chapterAdapter.setDayMode(dayMode);

            ((ActContentLayoutBinding) binding).chapterList.setDivider(new ColorDrawable(getResources().getColor(R.color.night_divider_color)));

            ((ActContentLayoutBinding) binding).bottomLine.setBackgroundColor(getResources().getColor(R.color.night_line_color));

            // A selector list, so the bottom buttons change color between enabled and disabled;
            // the pagination observer sets that state on pre and next.
            ColorStateList colorStateList = getResources().getColorStateList(R.color.night_content_bottom_text_color_selector);

            ((ActContentLayoutBinding) binding).preBtn.setTextColor(colorStateList);
            ((ActContentLayoutBinding) binding).nextBtn.setTextColor(colorStateList);
            ((ActContentLayoutBinding) binding).pageBtn.setTextColor(colorStateList);

            ((ActContentLayoutBinding) binding).preBtn.setBackgroundResource(R.drawable.night_content_bottom_btn_selector);
            ((ActContentLayoutBinding) binding).nextBtn.setBackgroundResource(R.drawable.night_content_bottom_btn_selector);
            ((ActContentLayoutBinding) binding).pageBtn.setBackgroundResource(R.drawable.night_content_bottom_btn_selector);
        }

        // Only the chapter-list observer calls hideWait, so the wait indicator stays up until the
        // first chapter list arrives.
        showWait();
        viewModel.setBookId(getIntent().getStringExtra(bookIdKey));
        viewModel.loadChapters();
        viewModel.getChapterList().observe(this, new Observer<ArrayList<ContentResponse.PandaChapterInfoForBinary>>() {
            @Override
            public void onChanged(ArrayList<ContentResponse.PandaChapterInfoForBinary> pandaChapterInfoForBinaries) {
                hideWait();
                chapterAdapter.setChapters(pandaChapterInfoForBinaries);

                if (((ActContentLayoutBinding) binding).chapterList != null) {
                    if (needScrollToCurrent) {
                        needScrollToCurrent = false;
                        // A negative position from getPositionOfChapter is clamped to 0, which
                        // shows the top of the list.
                        int selection = chapterAdapter.getPositionOfChapter(viewModel.getChapterIndex());
                        ((ActContentLayoutBinding) binding).chapterList.setSelection(Math.max(selection, 0));
                    } else {
                        ((ActContentLayoutBinding) binding).chapterList.setSelection(0);
                    }
                }
            }
        });

        viewModel.getReadData().observe(this, new Observer<ReaderLaunchParams>() {
            @Override
            public void onChanged(ReaderLaunchParams readData) {
                // Opening the reader finishes this activity, so reading a chapter, whether tapped
                // or just bought, always closes the list. The is_from_read extra is passed on
                // unchanged.
                TextViewerActivity.openBookFromFile(ContentReadActivity.this, readData, getIntent().getBooleanExtra(isFromReadKey, false));
                finish();
            }
        });

        // Pages are numbered from 1. For example, pageIndex 1 of pageNum 3 shows "1/3" with pre
        // disabled and next enabled, while 3 of 3 disables next. Only a single page, 1 of 1, hides
        // the bottom bar and its line, and nothing here shows them again.
        viewModel.getPagination().observe(this, new Observer<ContentResponse.Pagination>() {
            @Override
            public void onChanged(ContentResponse.Pagination pagination) {
                ((ActContentLayoutBinding) binding).pageBtn.setText(pagination.pageIndex + "/" + pagination.pageNum);

                chapterAdapter.setPagination(pagination);
                chapterAdapter.setPageIndex(pagination.pageIndex);

                ((ActContentLayoutBinding) binding).preBtn.setEnabled(pagination.pageIndex != 1);

                ((ActContentLayoutBinding) binding).nextBtn.setEnabled(!(pagination.pageNum == pagination.pageIndex));

                if (pagination.pageNum == 1 && pagination.pageNum == pagination.pageIndex) {
                    ((ActContentLayoutBinding) binding).bottom.setVisibility(View.GONE);
                    ((ActContentLayoutBinding) binding).bottomLine.setVisibility(View.GONE);
                }
            }
        });

        viewModel.getBuyTipData().observe(this, new Observer<ChapterBuyTipData>() {
            @Override
            public void onChanged(ChapterBuyTipData chapterBuyTipData) {
                // The listener is attached only when the popup is first built. Day mode is
                // reapplied and fresh data is set on every emission, and show is skipped while the
                // activity is finishing or destroyed.
                if (chapterBuyPopup == null) {
                    chapterBuyPopup = new ChapterBuyPopupWindow(ContentReadActivity.this);

                    chapterBuyPopup.setListener(new ChapterBuyPopupWindow.Listener() {
                        @Override
                        public void onDownload(String url,final ChapterBuyTipData data) {
                            // A successful download needs no action here. On cancel, the default
                            // handling runs first and then this activity is handed to
                            // CommonInterfaceManager.
                            viewModel.downloadChapter(url,data, new ChapterFileTask.ChapterLoadCallback() {
                                @Override
                                public void onSuccess(String filepath, String chapterName, int chapterIndex) {

                                }

                                @Override
                                public void onCancel(String filePath) {
                                    super.onCancel(filePath);
                                    InterfaceArgs interfaceArgs = new InterfaceArgs();
                                    interfaceArgs.activity = ContentReadActivity.this;
                                    CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, interfaceArgs);
                                }
                            });
                        }

                        @Override
                        public void onBuy(ChapterBuyTipData data, boolean autoBuy) {
                            // buyChapter receives the content response currently held by the view
                            // model. With autoBuy, the book is marked bought right after the buy
                            // request is started, not after it completes.
                            viewModel.buyChapter(data.chapter, viewModel.getContentResponse().getValue(), data.filePath, data.chapterIndex);
                            if(autoBuy){
                                ChapterDownloader.markBookBought(getIntent().getStringExtra(bookIdKey));
                            }
                        }
                    });
                }

                if (getIntent().getBooleanExtra(useDayModeKey, false)) {
                    chapterBuyPopup.useDayMode();
                }

                chapterBuyPopup.setData(chapterBuyTipData);

                if (!isFinishing() && !isDestroyed()) {
                    chapterBuyPopup.show();
                }
            }
        });

        viewModel.getMultiBuyInfo().observe(this, new Observer<ArrayList<MulityWMLInfo>>() {
            @Override
            public void onChanged(ArrayList<MulityWMLInfo> mulityWMLInfos) {
                // Multi-buy info is forwarded only once the buy popup exists; values emitted
                // earlier are not kept.
                if (chapterBuyPopup != null) {
                    chapterBuyPopup.setMultiBuyInfo(mulityWMLInfos);
                }
            }
        });

        viewModel.getBuyState().observe(this, new Observer<ReadChapterViewModel.ChapterBuyState>() {
            @Override
            public void onChanged(ReadChapterViewModel.ChapterBuyState data) {
                // Null buy states, and any state arriving before the adapter exists, are ignored.
                if(chapterAdapter != null) {
                    if (data != null) {
                        chapterAdapter.updateBuyState(data);
                    }
                }
            }
        });

        viewModel.getMultiBuyCheck().observe(this, new Observer<MultiBuyCheckResponse.CheckMsg>() {
            @Override
            public void onChanged(MultiBuyCheckResponse.CheckMsg checkMsg) {
                // The buy popup is dismissed first so the confirmation dialog is not shown on top
                // of it.
                if (chapterBuyPopup != null) {
                    chapterBuyPopup.dismiss();
                }

                // True unless the day-mode extra was set and settings were in night mode: extra
                // false gives true, while extra true gives the dayMode value read from settings.
                boolean showGesture = !getIntent().getBooleanExtra(useDayModeKey, false) || dayMode;

                CommonDialog dialog = new CommonDialog(ContentReadActivity.this, checkMsg.message, getString(R.string.cancel), getString(R.string.comfirm),showGesture);
                dialog.setListener(new CommonDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {}

                    @Override
                    public void onConfirm(boolean isSel) {
                        // Cancel does nothing; confirm passes the dialog's checkbox state, isSel,
                        // to confirmMultiBuy.
                        viewModel.confirmMultiBuy(isSel);
                    }
                });
                if (!isFinishing() && !isDestroyed()) {
                    dialog.show();
                }
            }

        });

        viewModel.getFullBookData().observe(this, new Observer<FullBookData>() {
            @Override
            public void onChanged(FullBookData fullBookData) {
                // The popup and its listener are built once. Each later emission refreshes the
                // data and shows the popup again if the activity is still alive.
                if (fullBookPopup == null) {
                    fullBookPopup = new FullBookPopupWindow(ContentReadActivity.this);
                    fullBookPopup.setListener(new FullBookPopupWindow.Listener() {
                        @Override
                        public void onRechargeClicked() {
                            InterfaceArgs interfaceArgs = new InterfaceArgs();
                            interfaceArgs.activity = ContentReadActivity.this;
                            CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, interfaceArgs);
                        }

                        @Override
                        public void onBuy(FullBookData fullBookData) {
                            ChapterViewModel chapterViewModel = getViewModel(ChapterViewModel.class);

                            chapterViewModel.buyFullBook(fullBookData, new ChapterViewModel.FullBookBuyCallback() {
                                @Override
                                public void onSuccess(FullBookData fullBookData) {
                                    // After a successful full-book purchase, reading the chapter
                                    // triggers the readData observer, which opens the reader and
                                    // finishes this activity. The popup is dismissed here as well.
                                    viewModel.readChapter(fullBookData.chapter, fullBookData.chapterIndex);
                                    if (fullBookPopup != null) {
                                        fullBookPopup.dismiss();
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    // On failure the popup stays open and only the error message
                                    // is shown as a toast.
                                    ToastUtil.show(message);
                                }
                            });
                        }
                    });
                }
                openCommonInterface();
                if (getIntent().getBooleanExtra(useDayModeKey, false)) {
                    fullBookPopup.useDayMode();
                }
                fullBookPopup.setData(fullBookData);
                if (!isFinishing() && !isDestroyed()) {
                    fullBookPopup.show();
                }
            }
        });


        viewModel.getRefreshEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The Boolean value is not read, so any emission schedules a refresh.
                if (((ActContentLayoutBinding) binding).chapterList != null) {
                    // Debounce list refreshes
                    ((ActContentLayoutBinding) binding).chapterList.removeCallbacks(refreshRunnable);
                    ((ActContentLayoutBinding) binding).chapterList.postDelayed(refreshRunnable,300);
                }
            }
        });

        // The user-info observer is registered through CommonInterfaceManager. Updates reach the
        // full-book popup only after it has been created, and earlier updates are dropped.
        InterfaceArgs interfaceArgs = new InterfaceArgs();
        interfaceArgs.activity = this;
        interfaceArgs.observer = new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData o) {
                if (fullBookPopup != null) {
                    fullBookPopup.setUserInfo(o);
                }
            }
        };

        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10005, interfaceArgs);
    }

    /**
     * Read from ReadSettings on each call, independent of the intent extra and the dayMode field.
     */
    @Override
    protected boolean isDayMode() {
        return ReadSettings.getInstance().isDayMode();
    }

    /**
     * Called by ChapterViewModel through PurchaseListener; it passes this activity to
     * CommonInterfaceManager.
     */
    @Override
    public void onPurchaseClicked() {
        InterfaceArgs interfaceArgs = new InterfaceArgs();
        interfaceArgs.activity = this;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, interfaceArgs);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Handles clicks by view id. Pre and next are throttled per id by ClickUtils.canClick with a
     * 1500 ms window, so repeated taps inside that window are ignored.
     */
    public void onViewClicked(View view) {
        ChapterViewModel viewModel = getViewModel(ChapterViewModel.class);
        int id = view.getId();

        if (id == R.id.pre_btn) {

            if (ClickUtils.canClick(id, 1500)) {
                viewModel.prevPage();
            }

        } else if (id == R.id.page_btn) {
            ContentResponse.Pagination pagination = ((ChapterViewModel) getViewModel(ChapterViewModel.class)).getPagination().getValue();
            if (pagination != null) {
                // The picker lists pages from 1 to pageNum as strings. With pageNum 4 and
                // pageIndex 3, it lists "1" to "4" and preselects option 2. Choosing option k
                // converts pageNumbers[k], which is k+1, back to an int for gotoPage.
                final ArrayList<String> pageNumbers = new ArrayList<>();
                int max = pagination.pageNum;
                for (int i = 1; i <= max; ++i) {
                    pageNumbers.add(String.valueOf(i));
                }

                OptionPickerBuilder builder = new OptionPickerBuilder(this, new OptionSelectListener() {

                    @Override
                    public void onOptionSelected(int options1, int option2, int options3, View v) {

                        ((ChapterViewModel) getViewModel(ChapterViewModel.class)).gotoPage(Integer.valueOf(pageNumbers.get(options1)));

                    }
                });
                // ok_str is looked up by name at runtime with getIdentifier, not through R.
                builder.setTitleText(getString(R.string.page_choice)).setSubmitText(getString(getResources().getIdentifier("ok_str", "string", getPackageName()))).setContentTextSize(27);

                // The dayMode field chooses the color set: the day palette from resources, or a
                // fixed night palette.
                if (dayMode) {
                    builder.setOutsideColor(getResources().getColor(R.color.uniform_text_21)).setTitleBgColor(getResources().getColor(R.color.white)).setBgColor(getResources().getColor(R.color.white)).setDividerColor(Color.parseColor("#dfdfdf")).setSubmitColor(getResources().getColor(R.color.main_color)).setTitleColor(getResources().getColor(R.color.uniform_text_1));
                } else {
                    builder.setOutsideColor(Color.parseColor("#bf5e5e5f")).setTitleBgColor(Color.parseColor("#18181a")).setBgColor(Color.parseColor("#18181a")).setDividerColor(Color.parseColor("#353535")).setSubmitColor(Color.parseColor("#244268")).setCancelColor(Color.parseColor("#244268")).setPanelColor(Color.parseColor("#1e1e20")).setItemTextColor(getResources().getColor(R.color.night_text_color)).setTitleColor(getResources().getColor(R.color.night_text_color));
                }

                OptionPickerView pickerView = builder.build();
                pickerView.setPicker(pageNumbers, null, null);
                pickerView.setSelectOptions(pagination.pageIndex - 1);
                pickerView.show();
            }

        } else if (id == R.id.next_btn) {
            if (ClickUtils.canClick(id, 1500)) {
                viewModel.nextPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
