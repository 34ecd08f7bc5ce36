/*
 * Shows the end-of-book page. The static fetchAndOpen method requests data for a book id; it
 * either follows a change-book link or opens this activity with the response passed as an intent
 * extra. initView seeds ReadEndViewModel with that cached response and observes it to configure
 * and attach ReadEndFragment. It also wires scroll listeners that fade the title bar, switch
 * between title mode and shelf mode, and show or hide the bottom menu. onCreate records a start
 * time, and the first onResume whose isUpLoadTime check passes reports the elapsed time.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.readend.Response145;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import app.config.AppConfig;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.readEnd.BottomMenuHolder;
import com.tormelin.readEnd.ReadEndTitleView;
import com.tormelin.readEnd.TitleViewCallBack;
import com.tormelin.reader.fragment.ReadEndFragment;
import com.tormelin.reader.fragment.StoreTabBaseFragment;
import com.tormelin.reader.viewmodel.BookDetailViewModel;
import com.tormelin.reader.viewmodel.ReadEndViewModel;

import java.lang.ref.WeakReference;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActReadEndLayout360Binding;

public class ReadEndActivity extends BaseViewModelActivity<ActReadEndLayout360Binding> {
    /**
     * fetchAndOpen writes both extras, and initView and resolveBookId read them back.
     */
    public static String EXTRA_BOOK_ID = "book_id";

    public static String EXTRA_BOOK_CACHE_DATA = "BOOK_CACHE_DATA_KEY";

    ReadEndFragment readEndFragment;

    private ReadEndTitleView topBarHolder;
    private BottomMenuHolder bottomMenuHolder;

    /**
     * This is captured before super.onCreate, so the reported duration includes the base class
     * setup.
     */
    private long startTime = 0;
    /**
     * This is a running sum of dy from the main scroll listener; it is never clamped, and only the
     * ratio derived from it is limited to the range 0 to 1.
     */
    private int scrollOffset = 0; // 滚动偏移量
    private float scrollThreshold = DensityUtils.dp2px(160f); // 阈值
    /**
     * onBackToTop uses this value together with the top bar height to rewind scrollOffset.
     */
    private int lastScrollY = 0; // 记录最后一次书籍信息回调时的滚动位置


    /**
     * Callers that are not a BaseActivity are ignored silently, because showWait and hideWait come
     * from BaseActivity.
     */
    public static void fetchAndOpen(Activity act, String BookId) {
        if (!(act instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) act;
        // The weak reference keeps the pending request from holding the caller alive; both
        // callbacks do nothing if the activity is gone.
        WeakReference<BaseActivity> activityRef = new WeakReference<>(activity);
        request.RequestBuilder requestBuilder = new request.RequestBuilder();
        requestBuilder.addParam("BookId", BookId);
        String url = requestBuilder.buildUrl(145);

        activity.showWait();
        HttpHelper.Companion.getInstance().newRequest().responseClass(Response145.class).url(url).callback(new HttpCallback<BaseData<Response145>>() {
            @Override
            public void onPulled(BaseData<Response145> response) {
                BaseActivity current = activityRef.get();
                if (ActivityUtils.isInvalid(current)) {
                    return;
                }
                current.hideWait();
                // A null response, a null payload, or any status code other than 10000 ends the
                // flow here, with the wait indicator already hidden.
                if (response == null || response.get() == null || response.StatusCode != 10000) {
                    return;
                }

                // changeBook takes precedence: when it is present this activity is not opened at
                // all, and an empty href does nothing.
                if (response.get().changeBook != null) {
                    String href = response.get().changeBook.startReadingHref;
                    if (!TextUtils.isEmpty(href))
                        ActionRouter.openUrl(current, href);
                } else {
                    Intent intent = new Intent(current, ReadEndActivity.class);
                    intent.putExtra(ReadEndActivity.EXTRA_BOOK_ID, BookId);
                    // The response travels as a serializable extra, and initView reads it back as
                    // the view model's cache data.
                    intent.putExtra(ReadEndActivity.EXTRA_BOOK_CACHE_DATA, response.get());
                    current.startActivityForResult(intent, 12377);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable t) {
                // On error, the only action is to hide the wait indicator; no message is shown.
                BaseActivity current = activityRef.get();
                if (current != null) {
                    current.hideWait();
                }
            }
        }).request();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_read_end_layout_360;
    }

    @Override
    public void initView() {
        showWait();

        readEndFragment = new ReadEndFragment();
        topBarHolder = new ReadEndTitleView(this, binding.topBarGroup.getRoot(), new TitleViewCallBack() {
            @Override
            public void onBackToTop() {
                // The height is read at click time, because a view's height is known only after
                // layout.
                int topBarHeight = binding.topBarGroup.getRoot().getHeight();
                ReadEndFragment fragment = readEndFragment;
                if (fragment != null) {
                    fragment.scrollToFirstItem(topBarHeight);
                }
                // 调整 scrollOffset，减去最后一次书籍信息卡片滚动的距离和标题栏的高度
                int distance = lastScrollY + topBarHeight;
                // For example, with lastScrollY 300 and a top bar height of 120, scrollOffset
                // drops by 420; the new alpha is applied on the next main-scroll event.
                scrollOffset -= distance;

                // A null bookInfo hides the bottom menu, switches to shelf mode and resets
                // lastScrollY to 0.
                updateBookInfo(null, 0);
            }
        });
        bottomMenuHolder = new BottomMenuHolder(this, binding.bottomGroup.getRoot());

        readEndFragment.setH7ScrollListener(((bookInfo, scrollY, maxScroll) -> {
            updateBookInfo(bookInfo, scrollY);
        }));

        readEndFragment.setMainScrollListener((dx, dy) -> {
            scrollOffset += dy; // 累加滚动增量（dy > 0 向下滚动，dy < 0 向上滚动）
            // For example, at a density of 3 the threshold is 480 px, so a scrollOffset of 240
            // gives an alpha of 0.5; negative offsets give 0 and offsets past 480 give 1.
            float ratio = Math.min(Math.max((float) scrollOffset / scrollThreshold, 0f), 1f); // 归一化
            topBarHolder.setBackgroundAlpha(ratio); // 设置透明度
        });

        // 从Activity的Intent中获取Serializable对象
        Response145 data = (Response145) getIntent().getSerializableExtra(EXTRA_BOOK_CACHE_DATA);
        ReadEndViewModel viewModel = getViewModel(ReadEndViewModel.class);
        viewModel.setCacheData(data);

        WeakReference<BaseActivity> activityRef = new WeakReference<>(this);
        // Each time this observer fires, it rebuilds the arguments and replaces the container with
        // the same fragment instance.
        viewModel.getResponseData().observe(this, it -> {
            BaseActivity activity = activityRef.get();
            if (ActivityUtils.isInvalid(activity)) {
                return;
            }

            topBarHolder.setShareData(it);

            Bundle bundle = new Bundle();
            readEndFragment.setArguments(bundle);
            readEndFragment.setReadEndData(it);
            readEndFragment.setBookId(resolveBookId());
            // The bundle is filled after setArguments, which still works because the fragment
            // keeps a reference to this same Bundle object.
            bundle.putSerializable(StoreTabBaseFragment.channelKeyArg, it.channel);
            bundle.putInt(StoreTabBaseFragment.schemeIdKeyArg, it.schemeId);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main, readEndFragment);
            fragmentTransaction.commit();
        });
    }

    private void updateBookInfo(Response145.EndChapterBookInfoDto bookInfo, int scrollY) {
        lastScrollY = scrollY; // 记录最后一次卡片滚动位置
        topBarHolder.setBookInfo(bookInfo);
        bottomMenuHolder.setBookInfo(bookInfo);
        // For example, on a screen 2400 px tall the bottom menu appears only with book info
        // present and scrollY above 800.
        boolean bottomVisible = bookInfo != null && scrollY > Resources.getSystem().getDisplayMetrics().heightPixels / 3;
        bottomMenuHolder.setVisible(bottomVisible);

        if (bottomVisible) {
            topBarHolder.showTitleMode();
        } else {
            topBarHolder.showShelfMode();
        }
    }

    @Override
    public String getPageId() {
        return "100364";
    }

    private String resolveBookId() {
        String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        // Debug builds ignore the intent and always use a fixed book id.
        return AppConfig.isDebug ? "17900322" : bookId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the reward screen refreshes BookDetailViewModel; every other
        // request code or result is passed to super and then ignored.
        if (requestCode == RewardChapterActivity.REWARD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                BookDetailViewModel detailViewModel = getViewModel(BookDetailViewModel.class);
                detailViewModel.refresh();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an onResume that finds isUpLoadTime false reports; it sets the flag first, and the
        // reported value is the time elapsed since onCreate.
        if (!isUpLoadTime) {
            isUpLoadTime = true;
            AnalyticsReporter.reportDuration(50000010L, 7, System.currentTimeMillis() - startTime);
        }
    }
}
