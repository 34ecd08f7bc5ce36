/*
 * Runs a three-step welfare page for new readers, fed entirely by the welfare LiveData in
 * NewWelfareViewModel. loadData shows a wait indicator and asks the view model to load; on each
 * value the observer binds step one (a gift with a minute-based countdown), step two (a welfare
 * grid, a looping daily-task pager and a preview carousel) and step three (a hot-book pager and a
 * three-column category grid). Clicks either call view-model actions or pass a URL to
 * executeNdAction; the URL or bean is read back from the view tag stored under
 * R.id.style_click_wrap_data. Data loads on setup and again on every resume from pause. The
 * running countdown task is cancelled before each rebind and on destroy.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.newwelfare.BookInfo;
import com.tormelin.beandata.newwelfare.CategoryInfo;
import com.tormelin.beandata.newwelfare.CategoryInfoList;
import com.tormelin.beandata.newwelfare.DayTaskContentInfo;
import com.tormelin.beandata.newwelfare.NoviceFirstInfo;
import com.tormelin.beandata.newwelfare.Response_3901;
import com.tormelin.beandata.newwelfare.WelfareInfoList;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.adapter.AbsPagerAdapter;
import com.tormelin.reader.pop.WelfareDetailPopup;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.NewWelfareViewModel;
import com.tormelin.reader.welfare.CategoryInfoAdapter;
import com.tormelin.reader.welfare.DayTaskPageViewAdapter;
import com.tormelin.reader.welfare.HotBookViewAdapter;
import com.tormelin.reader.welfare.PreviewMessageViewAdapter;
import com.tormelin.reader.welfare.WelfareGridAdapter;

import java.util.List;

import config.AutoScrollConfig;
import imageloader.ImageLoader;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActWelfareLayoutBinding;

/**
 * Implements View.OnClickListener itself, so the five buttons registered at the end of
 * setUpContent all go through the single onClick switch on view id.
 */
public class NewWelfareActivity extends BaseViewModelActivity<ActWelfareLayoutBinding> implements View.OnClickListener {

    /**
     * Holds the second step's welfare list; the grid click handler casts its items back to
     * WelfareInfoList.
     */
    WelfareGridAdapter gridAdapter;

    CategoryInfoAdapter categoryAdapter;

    /**
     * Looping adapter for the daily-task pager, and also that pager's page transformer.
     */
    DayTaskPageViewAdapter dayTaskAdapter;

    PreviewMessageViewAdapter previewAdapter;

    /**
     * Hot-book pager adapter, also used as its page transformer; the page-change listener maps
     * looped positions back to real pages through it.
     */
    private HotBookViewAdapter bookAdapter;

    /**
     * False after setUpContent and true after any resume from pause; while true, the observer
     * leaves the hot-book pager's data and position alone.
     */
    private boolean resumed;

    /**
     * Sets up the rule link and the header fade. Must run after binding is ready, since every step
     * goes through it.
     */
    private void setupNavigationBar() {
        binding.navigationBar.setRightText(ResourceUtil.getString(R.string.welfare_rule));
        binding.navigationBar.setTitleColorRes(R.color.color_101010);
        binding.navigationBar.setUpRightViewTextColorRes(R.color.color_101010);

        binding.navigationBar.setUpRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the latest welfare value on demand, so the rule link does nothing until
                // the first load has delivered data.
                Response_3901 value = getViewModel(NewWelfareViewModel.class).getWelfareLiveData().getValue();
                if (null != value) {
                    executeNdAction(value.ruleUrl);
                }
            }
        });

        // The bar starts fully transparent and becomes opaque as the page scrolls.
        binding.navigationBar.setBackgroundAlpha(0, true);

        binding.scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fades over four bar heights. For example, with a bar height of 150 px the range
                // is 600, and scrollY 300 gives alpha 0.5. The result is clamped to 0..0.999.
                // Before layout the height is 0, so the alpha stays 0 and a division by zero is
                // avoided.
                int scrollRange = 4 * binding.navigationBar.getHeight();
                float scrollPercent = 0;
                if (0 != scrollRange) {
                    scrollPercent = Math.max(Math.min(((float) scrollY) / scrollRange, 0.999f), 0f);
                }

                binding.navigationBar.setBackgroundAlpha(scrollPercent, true);
            }
        });
    }

    /**
     * Set in setUpContent before loadData and observeData run; every click handler and the
     * observer rely on it.
     */
    NewWelfareViewModel viewModel = null;

    /**
     * The wait indicator is hidden by the welfare observer, which calls hideWait first on every
     * emission, null ones included.
     */
    private void loadData() {
        showWait();
        viewModel.loadWelfare();
    }

    /**
     * When the book is already on the shelf the tag is cleared, so the add_shelf branch of onClick
     * returns early and cannot add it twice. Otherwise the book is stored for that branch to use.
     */
    private void updateShelfButton(boolean at_shelf, BookInfo info) {
        binding.addShelf.setText(at_shelf ? R.string.already_in_shelf : R.string.add_shelf);
        binding.addShelf.setTextColor(Color.parseColor(at_shelf ? "#999999" : "#101010"));
        binding.addShelf.setTag(R.id.style_click_wrap_data, at_shelf ? null : info);
    }

    /**
     * Binds each welfare emission section by section. A null noviceSecondInfo or noviceThirdInfo
     * leaves those sections as they were.
     */
    private void observeData() {
        viewModel.getWelfareLiveData().observe(this, new Observer<Response_3901>() {
            @Override
            public void onChanged(Response_3901 ndData) {
                hideWait();
                if (ndData != null) {
                    bindNoviceFirstInfo(ndData.noviceFirstInfo);
                    if (ndData.noviceSecondInfo != null) {
                        binding.step2Title.setText(ndData.noviceSecondInfo.title);
                        binding.step2SubTitle.setText(ndData.noviceSecondInfo.subTitle);
                        gridAdapter.setWelfareList(ndData.noviceSecondInfo.welfareInfoList);

                        binding.dailyTitle.setText(ndData.noviceSecondInfo.dayTaskCarouselInfo.title);
                        setDailyNotifyOpen(ndData.noviceSecondInfo.dayTaskCarouselInfo.isOpen);

                        binding.endTip.setText(ndData.noviceSecondInfo.endTip);

                        // The transformer is detached while the adapter data is replaced and
                        // reattached afterwards, so it works against the new pages.
                        binding.taskPager.setPageTransformer(false, null);
                        List<DayTaskContentInfo> dayTaskContentInfo = ndData.noviceSecondInfo.dayTaskContentInfo;
                        dayTaskAdapter.setData(dayTaskContentInfo);
                        binding.taskPager.setPageTransformer(false, dayTaskAdapter);

                        // Selects only the first task flagged isToday; the break stops the search
                        // there. After 300 ms it calls onPageScrolled with a zero offset so the
                        // transformer lays out the selected page. The binding null check covers an
                        // activity torn down in that delay.
                        for (int i = 0; i < dayTaskContentInfo.size(); i++) {
                            if (dayTaskContentInfo.get(i).isToday) {
                                binding.taskPager.setCurrentItem(i);
                                int position = i;
                                binding.taskPager.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != binding) {
                                            binding.taskPager.onPageScrolled(position, 0, 0);
                                        }
                                    }
                                }, 300);
                                break;
                            }
                        }

                        // Uses the same detach, set data, reattach order as the task pager, then
                        // starts auto scrolling.
                        binding.preAnnounce.setPageTransformer(false, null);
                        previewAdapter.setData(ndData.noviceSecondInfo.dayTaskCarouselInfo.trailerRemarkInfo);
                        binding.preAnnounce.setPageTransformer(false, previewAdapter);

                        // The title shows only the first trailer entry's text. An empty list keeps
                        // the previous title.
                        if (ndData.noviceSecondInfo.dayTaskCarouselInfo.trailerRemarkInfo.size() > 0) {
                            binding.titlePreview.setText(ndData.noviceSecondInfo.dayTaskCarouselInfo.trailerRemarkInfo.get(0).trailerTitle);
                        }
                        binding.preAnnounce.setAutoScroll(true);
                    }

                    if (ndData.noviceThirdInfo != null) {
                        binding.step3Title.setText(ndData.noviceThirdInfo.title);
                        // Book data is bound only on the first load. On reloads after a resume the
                        // pager keeps the book the user was viewing, and the category section
                        // below is still refreshed.
                        if (!resumed) {
                            List<BookInfo> bookInfo = ndData.noviceThirdInfo.bookInfo;
                            if (null != bookInfo) {
                                bookAdapter.setData(bookInfo);
                                int count = bookInfo.size();
                                if (count > 0) {
                                    binding.bookList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (count > 0) {
                                                try {
                                                    // (count + 1) / 2 - 1 picks a middle index. Count 5
                                                    // gives 2 and count 4 gives 1. When the adapter
                                                    // loops, 5000 times the real count (half the loop
                                                    // pages) is added, so the modulo still maps to the
                                                    // middle index, with pages on both sides. Any error
                                                    // from setCurrentItem is only logged.
                                                    binding.bookList.setCurrentItem((((count + 1) / 2 - 1)) + (bookAdapter.isLoop() ? bookAdapter.getRealCount() * 5000 : 0));
                                                } catch (Exception e) {
                                                    LogUtils.logError(e);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // The "more" URL goes into the button tag, where the more_categories
                        // branch of onClick reads it.
                        CategoryInfo categoryInfo = ndData.noviceThirdInfo.categoryInfo;
                        if (null != categoryInfo) {
                            binding.categoryTitle.setText(categoryInfo.title);
                            binding.categorySubTitle.setText(categoryInfo.subTitle);
                            categoryAdapter.setCategoryList(categoryInfo.categoryInfoList);
                            binding.moreCategories.setTag(R.id.style_click_wrap_data, categoryInfo.moreUrl);
                        }
                    }
                }
            }
        });
    }

    public static void start(Activity act) {
        act.startActivity(new Intent(act, NewWelfareActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_welfare_layout;
    }

    /**
     * Builds every adapter and listener before any data arrives, because the observer writes into
     * these adapters directly.
     */
    private void initWelfareViews() {
        gridAdapter = new WelfareGridAdapter(this);
        binding.gridWelfareItem.setAdapter(gridAdapter);

        binding.gridWelfareItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are throttled per view hash through ClickUtils with a 1000 ms window, so
                // rapid repeats on one cell do not stack popups.
                if (!ClickUtils.canClick(view.hashCode(), 1000))
                    return;
                WelfareInfoList item = (WelfareInfoList) parent.getItemAtPosition(position);
                if (item != null) {
                    AbsPopupWindow<WelfareDetailPopup.Holder> popup = new WelfareDetailPopup(NewWelfareActivity.this, item);
                    // The popup is shown only while the activity is neither finishing nor
                    // destroyed, so it is never attached to a dead window.
                    if (!NewWelfareActivity.this.isFinishing() && !NewWelfareActivity.this.isDestroyed()) {
                        popup.show();
                    }
                }
            }
        });

        categoryAdapter = new CategoryInfoAdapter(this);
        categoryAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryInfoList tag = (CategoryInfoList) v.getTag(R.id.style_click_wrap_data);
                if (null == tag) {
                    return;
                }

                executeNdAction(tag.categoryUrl);
            }
        });

        // Three columns: the decoration below computes its offsets with the same divisor 3, so
        // both must change together.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        int leftOffset = DensityUtils.dp2px(5f);
        int topOffset = DensityUtils.dp2px(11f);
        binding.categories.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int index = parent.getChildAdapterPosition(view);
                // Cells in the first column get no left gap and cells in the first row get no top
                // gap. For example, adapter index 4 is column 1, row 1, so it gets a 5 dp left gap
                // and an 11 dp top gap; index 0 gets neither.
                outRect.set(index % 3 == 0 ? 0 : leftOffset, index / 3 == 0 ? 0 : topOffset, 0, 0);
            }
        });
        binding.categories.setLayoutManager(manager);
        binding.categories.setAdapter(categoryAdapter);

        dayTaskAdapter = new DayTaskPageViewAdapter();
        // Looping lets the task pager scroll past its ends; setCurrentItem in the observer uses
        // the real task index.
        dayTaskAdapter.setLoop(true);

        dayTaskAdapter.setLinkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayTaskContentInfo tag = (DayTaskContentInfo) v.getTag(R.id.style_click_wrap_data);
                if (null == tag) {
                    return;
                }
                executeNdAction(tag.linkUrl);
            }
        });

        dayTaskAdapter.setReceiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayTaskContentInfo tag = (DayTaskContentInfo) v.getTag(R.id.style_click_wrap_data);
                if (null == tag) {
                    return;
                }
                // Completing a task is delegated to the view model with the tapped task bean taken
                // from the button's tag.
                viewModel.completeDayTask(tag);
            }
        });

        binding.taskPager.setAdapter(dayTaskAdapter);
        // Keeps three pages on each side of the current one alive, so the transformer can style
        // the neighbouring cards.
        binding.taskPager.setOffscreenPageLimit(3);
        binding.taskPager.setPageTransformer(false, dayTaskAdapter);

        previewAdapter = new PreviewMessageViewAdapter();
        previewAdapter.setAutoLoop(true);
        binding.preAnnounce.setAdapter(previewAdapter);
        binding.preAnnounce.setPageTransformer(false, previewAdapter);
        binding.preAnnounce.setScrollInterval(10000);
        binding.preAnnounce.setScrollVelocity(100);
        new AutoScrollConfig().setEnabled(true);

        bookAdapter = new HotBookViewAdapter();
        bookAdapter.setItemClickListener(new AbsPagerAdapter.PagerItemClickListener<BookInfo>() {
            @Override
            public void onItemClick(View view, BookInfo data) {
                bindBookInfo(data);
            }
        });

        binding.bookList.setAdapter(bookAdapter);
        // Keeps five book pages on each side attached, so neighbouring covers stay visible under
        // the transformer.
        binding.bookList.setOffscreenPageLimit(5);
        binding.bookList.setPageTransformer(false, bookAdapter);

        HotBookViewAdapter adapterRef = bookAdapter;
        binding.bookList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Maps a looped position back to a real page; for example, with 5 real books, position
            // 25002 gives page 2. The first book on that page fills the detail area and the
            // shelf/read buttons.
            public void onPageSelected(int position) {
                int y = (position) % adapterRef.getRealCount();
                List<BookInfo> list = bookAdapter.getPageData(y);
                if (null != list && list.size() > 0) {
                    bindBookInfo(list.get(0));
                }
            }

            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    @Override
    public void setUpContent() {
        // Cleared before the first load, so the observer binds the hot-book pager at least once.
        resumed = false;
        initWelfareViews();

        // The view model must exist before loadData; observeData is attached later, and LiveData
        // still delivers any value already set once the activity is active.
        viewModel = getViewModel(NewWelfareViewModel.class);
        loadData();

        // The selector pairs the off and on images; setDailyNotifyOpen switches between them
        // through the view's selected state.
        binding.dailyNotifyState.setImageDrawable(DrawableUtils.getSelectorDrawable(ResourceUtil.getDrawable(R.drawable.daily_notify_off), ResourceUtil.getDrawable(R.drawable.daily_notify_on)));
        ViewBackgroundUtil.setBackground(binding.pickGift,
                DrawableUtils.getGradientDrawable(this, new int[]{Color.parseColor("#ef563f"), Color.parseColor("#fa8944")}, GradientDrawable.Orientation.LEFT_RIGHT,
                        0.7f, 0.5f, 0, 0, DensityUtils.dp2px(17)));

        ViewBackgroundUtil.setBackground(binding.bgPreview,
                DrawableUtils.getRoundDrawable(this, Color.parseColor("#fad9b6"), DensityUtils.dp2px(6f)));

        ViewBackgroundUtil.setBackground(binding.titlePreview,
                DrawableUtils.getRoundDrawable(this, Color.parseColor("#ff0000"), DensityUtils.dp2px(6f)));

        ViewBackgroundUtil.setBackground(binding.bgWelfareItems,
                DrawableUtils.getRoundDrawable(this, Color.parseColor("#fefcf6"), DensityUtils.dp2px(6f)));

        binding.gridWelfareItem.setExpanded(true);
        binding.gridWelfareItem.setTouchable(true);

        binding.categories.setExpanded(true);
        binding.categories.setTouchable(true);

        // The navigation bar and observer are wired after the load request; the rule link
        // tolerates a missing value in the meantime.
        setupNavigationBar();
        observeData();

        binding.pickGift.setOnClickListener(this);
        binding.dailyNotifyState.setOnClickListener(this);
        binding.addShelf.setOnClickListener(this);
        binding.readNow.setOnClickListener(this);
        binding.moreCategories.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Clicks are throttled per view id through ClickUtils with a 1000 ms window, before any
        // branch runs.
        if (!ClickUtils.canClick(v.getId(), 1000))
            return;
        switch (v.getId()) {
            case R.id.add_shelf: {
                BookInfo book = (BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (null == book)
                    return;
                // A book already on the shelf is ignored. On success the same BookInfo object is
                // marked in place, so any later rebind of that book shows the new state.
                if (!book.isInBookShelf) {
                    showWait();
                    // The book id is sent as a string. Both callbacks hide the wait indicator;
                    // only an error shows the message as a toast.
                    viewModel.addToBookshelf("" + book.bookId, new BindCallback() {
                        @Override
                        public void onError(String message) {
                            hideWait();
                            ToastUtil.showToast(message);
                        }

                        @Override
                        public void onSuccess() {
                            book.isInBookShelf = true;
                            updateShelfButton(true, book);
                            hideWait();
                            ToastUtil.showViewToast(View.inflate(NewWelfareActivity.this, R.layout.add_shelf_toast_layout, null));
                        }
                    });
                }
                break;
            }
            case R.id.read_now: {
                BookInfo book = (BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (null == book) {
                    return;
                }
                executeNdAction(book.readUrl);
                break;
            }
            case R.id.daily_notify_state: {
                // The indicator stays up until the welfare observer runs hideWait on the next
                // emission.
                showWait();
                viewModel.toggleDayTaskCarousel();
                break;
            }
            case R.id.pick_gift: {
                // No wait indicator is shown here; the result reaches the page only through the
                // view model.
                viewModel.loadNoviceFirstInfo();
                break;
            }
            case R.id.more_categories: {
                // The tag holds the category section's more URL, set by the observer. It is null
                // until that section has been bound.
                String moreUrl = (String) v.getTag(R.id.style_click_wrap_data);
                executeNdAction(moreUrl);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {


        // Stops the countdown loop before teardown, since its callbacks write into binding.
        cancelCountdown();


        super.onDestroy();
    }

    @Override
    protected void onResumeFromPause() {
        super.onResumeFromPause();
        // Marks the reload so the observer skips rebinding the hot-book pager while the rest of
        // the page refreshes.
        resumed = true;
        loadData();
    }

    /**
     * At most one countdown runs at a time: every bind and onDestroy cancels the current task
     * first.
     */
    public AsyncTask<Void, Long, Void> countDownTask;

    /**
     * A null info cancels any countdown and leaves step one's views as they were. Otherwise it
     * fills the texts and image and starts a countdown if time remains. isGet then picks between
     * the claim layout and the countdown layout.
     */
    public void bindNoviceFirstInfo(final NoviceFirstInfo info) {
        boolean visible = info != null;
        cancelCountdown();
        if (visible) {
            binding.step1Title.setText(info.title);
            binding.pickGift.setText(info.getBtnName);
            binding.giftTitle.setText(info.giftName);

            binding.remainTime.setText(info.surplusTimeStr);
            binding.remainMsg.setText(info.surplusTitle);

            ImageLoader.getInstance().pullForImageView(info.greetings, binding.greedImg);

            // The countdown runs on NetExecutor's executor, not AsyncTask's default serial one, so
            // it does not queue behind other tasks. A zero or negative surplusTime just shows the
            // server text.
            if (info.surplusTime > 0) {
                countDownTask = new AsyncTask<Void, Long, Void>() {
                    long remaining = info.surplusTime;//s

                    String hourMinuteFormat = ResourceUtil.getString(R.string.time_hour_minute);
                    String dayHourMinuteFormat = ResourceUtil.getString(R.string.time_day_hour_minute);

                    @Override
                    protected Void doInBackground(Void[] objects) {
                        // Publishes once a minute and counts down in 60-second steps. For example,
                        // with surplusTime 125 it publishes 125, 65 and 5; the next subtraction
                        // gives -55, which ends the loop.
                        do {
                            if (remaining > 0) {
                                publishProgress(remaining);
                                try {
                                    Thread.sleep(60 * 1000);
                                } catch (InterruptedException e) {
                                    LogUtils.logError(e);
                                    Thread.currentThread().interrupt();
                                }
                            }

                            // cancel(true) interrupts the sleep; the interrupt flag is restored
                            // and this check then breaks out of the loop. A cancelled AsyncTask
                            // calls onCancelled rather than onPostExecute, so the reset below runs
                            // only when the time runs out.
                            if (isCancelled()) {
                                break;
                            }
                        } while ((remaining -= 60) > 0);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // When the count ends, the label falls back to the server-supplied text.
                        if (null != binding) {
                            binding.remainTime.setText(info.surplusTimeStr);
                        }
                    }

                    @Override
                    protected void onProgressUpdate(Long[] values) {
                        super.onProgressUpdate(values);
                        updateRemainTime(values[0]);
                    }

                    public void updateRemainTime(long remainTimeLimit) {
                        if (null != binding) {
                            remainTimeLimit += 59;//加1分钟，规避显示0时0分的情况
                            // For example, 125 seconds becomes 184, which is 0 hours and 3
                            // minutes. 90000 seconds becomes 90059, which is 25 hours: 1 day, 1
                            // hour and 0 minutes, shown with the day format.
                            long h = remainTimeLimit / 3600, day;
                            day = h / 24;
                            h = h % 24;
                            long m = remainTimeLimit / 60 % 60;
                            if (day > 0) {
                                binding.remainTime.setText(FormatUtil.format(dayHourMinuteFormat, (int) day, (int) h, (int) m));
                            } else {
                                binding.remainTime.setText(FormatUtil.format(hourMinuteFormat, (int) h, (int) m));
                            }
                        }
                    }
                };

                countDownTask.executeOnExecutor(NetExecutor.getExecutor());
            } else {
                binding.remainTime.setText(info.surplusTimeStr);
            }

            // When isGet is true the claim button, greeting image and gift title are hidden and
            // the remaining-time views are shown; when false, the reverse.
            boolean isQualification = info.isGet;
            binding.pickGift.setVisibility(isQualification ? View.GONE : View.VISIBLE);
            binding.greedImg.setVisibility(isQualification ? View.GONE : View.VISIBLE);
            binding.giftTitle.setVisibility(isQualification ? View.GONE : View.VISIBLE);

            binding.remainTime.setVisibility(isQualification ? View.VISIBLE : View.GONE);
            binding.remainMsg.setVisibility(isQualification ? View.VISIBLE : View.GONE);

            ViewGroup.LayoutParams layoutParams = binding.bgNewerHead.getLayoutParams();
            // Header height scales with screen width. On a 1080 px wide screen it is 135 px when
            // isGet is true and 420 px otherwise; on a 720 px screen these become 90 and 280.
            layoutParams.height = getResources().getDisplayMetrics().widthPixels * (isQualification ? 135 : 420) / 1080;
            binding.bgNewerHead.setLayoutParams(layoutParams);
            // Resource 0 clears the header image in the isGet state.
            binding.bgNewerHead.setImageResource(isQualification ? 0 : R.drawable.novice_head_bg);
        }
    }

    /**
     * Fills the book detail area, and is used both for taps on a book and for page selection. Any
     * failure while binding is only logged, so a bad bean cannot crash the page.
     */
    public void bindBookInfo(BookInfo bookInfo) {
        if (null != bookInfo) {
            try {
                binding.bookName.setText(bookInfo.bookName);
                binding.bookNote.setText(bookInfo.cName + "•" + bookInfo.fullStat + "•" + bookInfo.sumCount);
                binding.description.setText(bookInfo.introduce);

                binding.bookName.setText(bookInfo.bookName);
                binding.bookNote.setText(bookInfo.cName + "•" + bookInfo.fullStat + "•" + bookInfo.sumCount);
                binding.description.setText(bookInfo.introduce);

                // Stores the bean for the read_now branch of onClick, which opens its readUrl.
                binding.readNow.setTag(R.id.style_click_wrap_data, bookInfo);
                updateShelfButton(bookInfo.isInBookShelf, bookInfo);
            } catch (Throwable t) {
                LogUtils.logError(t);
            }
        }
    }

    /**
     * Only the selected state changes; the selector drawable set in setUpContent decides which
     * image shows.
     */
    public void setDailyNotifyOpen(boolean open) {
        binding.dailyNotifyState.setSelected(open);
    }

    private void cancelCountdown() {
        try {
            if (null != countDownTask) {
                // Passing true interrupts the worker's sleep, so cancellation takes effect at once
                // instead of after up to a minute.
                countDownTask.cancel(true);
            }
        } catch (Exception e) {

        }
    }
}
