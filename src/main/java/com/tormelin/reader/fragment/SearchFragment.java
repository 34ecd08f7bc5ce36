/*
 * Runs a search screen with a text field, a default panel of hot tags and search history, a
 * suggestion list and a results panel. Typing schedules a suggestion lookup after one second
 * without further edits. The search action, a tapped suggestion or a tapped history tag runs a
 * full query through doSearch. The view model sends back tags, history, suggestions, top books and
 * result pages through live-data observers registered in initPage. The suggestion and results
 * panels are view stubs inflated on first use, so their bindings and adapters stay null until
 * then. switchResultMode swaps the default and result panels and also changes the page id and
 * title reported to analytics.
 */
package com.tormelin.reader.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.search.SearchBookData;
import com.tormelin.beandata.search.SearchBookList;
import com.tormelin.beandata.search.SearchTagData;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.readfile.HGapItemDecorator;
import com.tormelin.common.view.BackPressHandler;
import com.tormelin.commonlib.analytics.AnalyticsPages;
import app.config.AppConfig;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.KeyboardUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.adapter.HotSearchAdapter;
import com.tormelin.reader.adapter.SearchBookAdapter;
import com.tormelin.reader.adapter.SearchTipAdapter;
import com.tormelin.reader.adapter.SearchTopBookAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.SearchViewModel;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.SearchLayoutBinding;
import reader.changdu.com.reader.databinding.SearchResultLayoutBinding;
import reader.changdu.com.reader.databinding.SearchTipLayoutBinding;

/**
 * Implements BackPressHandler so a host can pass back presses to handleBackPressed, which first
 * leaves the results view before letting the press through.
 */
public class SearchFragment extends BaseFragment<SearchLayoutBinding> implements View.OnClickListener, BackPressHandler {
    /**
     * Argument key; when the fragment's arguments hold true under it, initPage sets the view
     * model's VIP flag before anything is loaded.
     */
    public static String isVipKey = "is_vip_key";
    /**
     * Null until setupSearchTip inflates the suggestion stub; every use checks for null first.
     */
    private SearchTipLayoutBinding searchTipBinding;
    /**
     * Null until ensureResultView inflates the results stub, which happens on the first search or
     * the first result or top-book update.
     */
    private SearchResultLayoutBinding searchResultBinding;
    private SearchTipAdapter searchTipAdapter;
    private HotSearchAdapter hotSearchAdapter;
    private SearchBookAdapter searchBookAdapter;
    private SearchTopBookAdapter topBookAdapter;
    private SparseArray<TextView> tagViewCache = new SparseArray<>();
    private SparseArray<TextView> historyViewCache = new SparseArray<>();
    /**
     * Set in onCreate and read on the first onResume, which reports the milliseconds between the
     * two.
     */
    private long startTime = 0;
    /**
     * Assigned in initPage before any observer can fire, because ensureResultView hands this value
     * to the search adapter once, at inflation time.
     */
    private View.OnClickListener bookClickListener;
    /**
     * Changed only by switchResultMode and returned by getPageId, so analytics sees the
     * default-panel id or the result-panel id.
     */
    private String pageId = "10004";
    private String title = AnalyticsPages.PageIds.SEARCH;

    /**
     * Inflates the suggestion stub at most once; a ViewStub can be inflated only a single time, so
     * the null check on the binding guards the second call.
     */
    private void setupSearchTip() {
        if (searchTipBinding == null) {
            searchTipBinding = SearchTipLayoutBinding.bind(binding.searchTipRlStub.inflate());
            searchTipAdapter = new SearchTipAdapter(getActivity());
            searchTipBinding.searchTipList.setAdapter(searchTipAdapter);
            // Putting the tip into the field fires afterTextChanged, which schedules a suggestion
            // lookup; doSearch then removes that pending runnable, so the list does not reappear
            // over the results.
            searchTipBinding.searchTipList.setOnItemClickListener((parent, view, position, id) -> {
                String tip = searchTipAdapter.getItems().get(position).name;
                binding.searchEt.setText(tip);
                binding.searchEt.setSelection(tip.length());
                doSearch(tip);
            });
            searchTipBinding.searchTipList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Exposure is reported only when scrolling settles, not on every scroll frame.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        reportSearchTips();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int totalItemCount, int totalItem2) {

                }
            });
        }
    }

    /**
     * Runs 300 ms after initPage; a failure to focus or open the keyboard is logged instead of
     * thrown.
     */
    private void showKeyboard() {
        try {
            binding.searchEt.requestFocus();
            KeyboardUtil.showSoftInput(binding.searchEt);
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }

    private void initSearchBackground() {
        GradientDrawable drawable = DrawableUtils.createRoundDrawable(getActivity(), Color.parseColor("#ededed"), DensityUtils.dp2px(5.0f));
        ViewBackgroundUtil.setBackground(binding.searchRl, drawable);
    }

    /**
     * All of these views go to the onClick switch, which tells them apart by view id.
     */
    private void bindClickListeners() {
        binding.removeTv.setOnClickListener(this);
        binding.clearHistoryIv.setOnClickListener(this);
        binding.clearHistoryConfirm.setOnClickListener(this);
        binding.searchEt.setOnClickListener(this);
        binding.searchRl.setOnClickListener(this);
        binding.commonBack.setOnClickListener(this);
    }

    /**
     * Result and top-book rows carry their SearchBookData as the view tag; a view with any other
     * tag is ignored, and the numeric book id is passed on as a string.
     */
    private void openBookDetail(View view) {
        SearchBookData itemData = view.getTag() instanceof SearchBookData ? (SearchBookData) view.getTag() : null;
        if (itemData != null) {
            BookDetail2Activity.startFromFragment(this, String.valueOf(itemData.bookId));
        }
    }

    /**
     * Guarded against a null binding because handleBackPressed can call it after the view is gone;
     * the result panel is toggled only if it was already inflated.
     */
    private void switchResultMode(boolean searchMode) {
        if (binding == null) return;
        if (searchResultBinding != null) {
            searchResultBinding.searchResultLl.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        }
        binding.defaultLayout.setVisibility(searchMode ? View.GONE : View.VISIBLE);
        // Page id and title always move together with the visible panel, so analytics reads the
        // panel that is on screen.
        pageId = searchMode ? "10008" : "10004";
        title = searchMode ? AnalyticsPages.PageIds.SEARCH_RESULT : AnalyticsPages.PageIds.SEARCH;
    }

    /**
     * Emptying the field also fires afterTextChanged, whose empty-text branch repeats these same
     * steps, so the view returns to the default panel either way.
     */
    private void clearSearch() {
        if (searchTipBinding != null) {
            searchTipBinding.searchTipRl.setVisibility(View.GONE);
        }
        binding.searchEt.setText("");
        switchResultMode(false);
        getViewModel(SearchViewModel.class).clearResults();
    }

    /**
     * Whitespace-only input, for example "   ", trims to empty and only shows a toast, with no
     * history entry and no request.
     */
    private void doSearch(String keyword) {
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastUtil.show(getActivity().getString(R.string.search_content_isempty));
            return;
        }
        keyword = keyword.trim();
        if (!TextUtils.isEmpty(keyword)) {
            getViewModel(SearchViewModel.class).saveSearchHistory(keyword);
        }

        // The keyword is put into this format string and rendered as HTML for the "results for"
        // line above the list.
        String searchWorkStr = getString(R.string.search_result_tip);
        showWait();
        ensureResultView();
        if (searchResultBinding != null) {
            // A new query starts from an empty adapter, the top of the list and a reset
            // no-more-data flag, so load-more works again even if the last query ran out of pages.
            searchBookAdapter.clearBooks();
            searchResultBinding.searchList.scrollToPosition(0);
            searchResultBinding.searchWorkTv.setText(Html.fromHtml(FormatUtil.format(searchWorkStr, keyword)));
            searchResultBinding.refreshGroup.resetNoMoreData();
        }

        if (searchTipBinding != null) {
            searchTipBinding.searchTipRl.setVisibility(View.GONE);
        }
        // Cancels any suggestion lookup still pending from typing, so it cannot open the
        // suggestion list over the new results.
        binding.searchEt.removeCallbacks(searchRunnable);

        SearchViewModel model = getViewModel(SearchViewModel.class);
        // History is reloaded so the keyword saved above shows up at once, and old results are
        // cleared before the new request.
        model.loadHistory();
        model.clearResults();
        // Nothing happens on success because results arrive through the search-books observer,
        // which hides the wait view; the error path has to hide it here.
        model.search(keyword, new BindCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String errorMsg) {
                hideWait();
                ToastUtil.show(errorMsg);
            }
        });

        hideKeyboard();
    }

    @Override
    protected int getTitleBarViewId() {
        // Returns 0 when the view binding is not available.
        return binding == null ? 0 : binding.titleBar.getId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_layout;
    }

    /**
     * Wires adapters, observers and listeners, then starts loading tags and history only after the
     * observers are in place, so the first data reaches them.
     */
    @Override
    protected void initPage() {
        SearchViewModel model = getViewModel(SearchViewModel.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean(isVipKey, false)) {
                model.setVipFlag(true);
            }
        }

        // trackPosition is inherited; it is handed to the view model and also used as the base for
        // the suggestion exposure report.
        model.setTrackPosition(trackPosition);
        initSearchBackground();
        hotSearchAdapter = new HotSearchAdapter(getActivity());
        binding.hotSearchList.setAdapter(hotSearchAdapter);
        binding.hotSearchList.setExpanded(true);
        binding.hotSearchList.setTouchable(true);
        binding.hotSearchList.setOnItemClickListener((parent, view, position, id) -> {
            // Only taps that pass ClickUtils.isNotFastClick open the tag; the item's url is opened
            // only when it is a SearchTagData.
            if (ClickUtils.isNotFastClick(10000, 1000)) {
                Object itemObj = parent.getItemAtPosition(position);
                if (itemObj instanceof SearchTagData) {
                    SearchTagData searchTagData = (SearchTagData) itemObj;
                    SearchFragment.this.openUrl(searchTagData.url);
                }
            }
        });
        model.getTagBooksLiveData().observe(this, new Observer<List<SearchTagData>>() {
            @Override
            public void onChanged(List<SearchTagData> hotBookS) {
                hotSearchAdapter.setTags(hotBookS);
            }
        });

        // A null list leaves the panel as it is; an empty list hides the history group and its
        // clear icon and empties the flex row.
        model.getHistoryLiveData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> historyBooks) {
                if (historyBooks != null) {
                    if (!historyBooks.isEmpty()) {
                        binding.searchHistoryGroup.setVisibility(View.VISIBLE);
                        binding.clearHistoryIv.setVisibility(View.VISIBLE);
                    } else {
                        binding.searchHistoryGroup.setVisibility(View.GONE);
                        binding.clearHistoryIv.setVisibility(View.GONE);
                    }
                    binding.searchHistoryFlex.removeAllViews();
                    // Walks the list backwards, so the last entry is shown first: for
                    // ["a","b","c"] the row reads c, b, a. Each index doubles as the cache key in
                    // createTagView.
                    for (int i = historyBooks.size() - 1; i >= 0; i--) {
                        String book = historyBooks.get(i);
                        binding.searchHistoryFlex.addView(createTagView(i, book));
                    }
                }
            }
        });

        // Called for each published result list, for the first page and for every later page.
        model.getSearchBooksLiveData().observe(this, new Observer<SearchBookList>() {
            @Override
            public void onChanged(SearchBookList data) {
                ensureResultView();
                if (searchResultBinding == null) {
                    return;
                }
                searchResultBinding.tagSearchList.text.setText(data.name);
                ImageLoader.getInstance().pullForImageView(data.icon, searchResultBinding.tagSearchList.icon);
                List<SearchBookData> searchBooks = data.bookList;
                if (searchBooks != null) {
                    // The view model publishes all books found so far, later pages added to the
                    // same list, so only those past the ones shown are appended. doSearch clears
                    // the adapter before each new query.
                    int shown = Math.min(searchBookAdapter.getItemCount(), searchBooks.size());
                    searchBookAdapter.addBooks(searchBooks.subList(shown, searchBooks.size()));
                }

                // When the list has no more pages, load-more is shown as finished for good;
                // doSearch clears that state for the next query.
                if (data.hasMore) {
                    searchResultBinding.refreshGroup.finishLoadMore();
                } else {
                    searchResultBinding.refreshGroup.finishLoadMoreWithNoMoreData();
                }

                // The empty-state view is shown only when the adapter holds no books after the
                // append.
                if (null != searchBookAdapter) {
                    if (searchBookAdapter.getItemCount() == 0) {
                        searchResultBinding.noDataLayout.getRoot().setVisibility(View.VISIBLE);
                    } else {
                        searchResultBinding.noDataLayout.getRoot().setVisibility(View.GONE);
                    }
                }

                searchResultBinding.refreshGroup.finishLoadMore();
                hideWait();
                // Switches to the results panel only after the data, the paging state and the
                // empty state are in place.
                switchResultMode(true);
            }
        });

        model.getTipsLiveData().observe(this, new Observer<List<SearchTipAdapter.SearchTipItem2>>() {
            @Override
            public void onChanged(List<SearchTipAdapter.SearchTipItem2> strings) {
                // Inflates the suggestion panel on the first update; a null or empty list hides
                // it.
                setupSearchTip();
                if (searchTipBinding == null) return;

                if (strings != null && !strings.isEmpty()) {
                    searchTipBinding.searchTipRl.setVisibility(View.VISIBLE);
                    searchTipAdapter.setItems(strings);
                } else {
                    searchTipBinding.searchTipRl.setVisibility(View.GONE);
                }
                reportSearchTips();
            }
        });


        // Returns true for every editor action, so the action is consumed; only the search action
        // starts a query with the raw text, which doSearch then trims.
        binding.searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(v.getText().toString());
                }
                return true;
            }
        });

        // Debounces typing: each edit cancels the pending lookup, and non-empty text schedules a
        // new one 1000 ms later. Typing "a" at t and "b" at t+200 ms gives a single lookup for
        // "ab" at t+1200 ms.
        binding.searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher can fire after the view is torn down, so nothing runs without a
                // binding.
                if (binding == null) return;
                binding.searchEt.removeCallbacks(searchRunnable);
                if (!TextUtils.isEmpty(s.toString())) {
                    binding.searchEt.postDelayed(searchRunnable, 1000);
                } else {
                    if (searchTipBinding != null) {
                        searchTipBinding.searchTipRl.setVisibility(View.GONE);
                    }
                    // Clearing the text returns to the default panel and drops results, just as
                    // clearSearch does.
                    switchResultMode(false);
                    getViewModel(SearchViewModel.class).clearResults();
                }
            }
        });

        bookClickListener = view -> openBookDetail(view);

        // The top-book header, the horizontal row and the search-list header are shown or hidden
        // together; with no top books the search list has no header either.
        model.getTopBooksLiveData().observe(this, new Observer<SearchBookList>() {
            @Override
            public void onChanged(SearchBookList data) {
                boolean hasBooks = data != null && data.bookList != null && !data.bookList.isEmpty();
                ensureResultView();
                if (searchResultBinding == null) return;
                searchResultBinding.tagTopBook.getRoot().setVisibility(hasBooks ? View.VISIBLE : View.GONE);
                searchResultBinding.topBook.setVisibility(hasBooks ? View.VISIBLE : View.GONE);
                searchResultBinding.tagSearchList.getRoot().setVisibility(hasBooks ? View.VISIBLE : View.GONE);
                if (hasBooks) {
                    searchResultBinding.tagTopBook.text.setText(data.name);
                    ImageLoader.getInstance().pullForImageView(data.icon, searchResultBinding.tagTopBook.icon);
                    topBookAdapter.setBooks(data.bookList);
                }
            }
        });

        ViewCompat.setBackground(binding.clearHistoryConfirm, DrawableUtils.createRoundDrawable(
                getActivity(),
                Color.parseColor("#fff4f4"),
                DensityUtils.dp2px(10.0f)
        ));
        ViewCompat.setBackground(binding.hotSearchList, DrawableUtils.createRoundDrawable(
                getActivity(),
                Color.parseColor("#ffffff"),
                DensityUtils.dp2px(7.0f)
        ));

        // Posted so focus is removed after the view is attached; the delayed showKeyboard below
        // then focuses the field and opens the keyboard.
        binding.searchEt.post(new Runnable() {
            @Override
            public void run() {
                if (binding == null) return;
                binding.searchEt.clearFocus();
            }
        });

        bindClickListeners();
        model.loadTags();
        model.loadHistory();
        binding.searchEt.postDelayed(this::showKeyboard, 300);
    }

    @Override
    public boolean isPageLazy() {
        return false;
    }

    /**
     * Compares the raw screen position of each touch with the confirm button's on-screen
     * rectangle; a touch outside it closes the confirm button and brings the clear icon back.
     * Always returns false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        // 点击清空搜索历史确认框以外区域时收起确认框
        if (binding.clearHistoryConfirm != null && binding.clearHistoryConfirm.getVisibility() == View.VISIBLE) {
            Rect clearHis = new Rect();
            binding.clearHistoryConfirm.getGlobalVisibleRect(clearHis);
            if (!clearHis.contains(x, y)) {
                binding.clearHistoryConfirm.setVisibility(View.GONE);
                binding.clearHistoryIv.setVisibility(View.VISIBLE);
            }
        }

        return false;
    }

    /**
     * Reads the field's text when it runs, not when it was scheduled, so a lookup always uses the
     * latest text; failures are logged.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                SearchViewModel model = getViewModel(SearchViewModel.class);
                model.loadTips(binding.searchEt.getText().toString());
            } catch (Exception e) {
                LogUtils.printException(e);
            }
        }
    };

    /**
     * Reports every name in the suggestion adapter, visible or not, under trackPosition plus 500.
     * Callers run only after setupSearchTip has created the adapter.
     */
    private void reportSearchTips() {
        ArrayList<String> keywords = new ArrayList<>();
        List<SearchTipAdapter.SearchTipItem2> tips = searchTipAdapter.getItems();
        for (SearchTipAdapter.SearchTipItem2 tipItem2 : tips) {
            keywords.add(tipItem2.name);
        }
        AnalyticsReporter.reportExposure(trackPosition + 500L, keywords);
    }

    /**
     * Reuses a cached view for the index if one exists; otherwise builds a styled one-line
     * TextView with the shared tag click listener. Layout params and text are set again on every
     * call.
     */
    private View createTagView(int position, String tag) {
        TextView tagView = historyViewCache.get(position);
        if (tagView == null) {
            tagView = new TextView(getActivity());
            tagView.setTextColor(getResources().getColor(R.color.color_666666));
            tagView.setBackgroundResource(R.drawable.bg_tip_left);
            tagView.setTextSize(13);
            tagView.setMaxLines(1);
            tagView.setGravity(Gravity.CENTER);
            tagView.setEllipsize(TextUtils.TruncateAt.END);
            tagView.setOnClickListener(tagClickListener);
        }
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.bottomMargin = DensityUtils.dp2px(9.0f);
        lp.rightMargin = DensityUtils.dp2px(10.0f);
        lp.setMinWidth(DensityUtils.dp2px(54.0f));
        lp.setMinHeight(DensityUtils.dp2px(29.0f));
        tagView.setLayoutParams(lp);
        tagView.setText(tag);
        return tagView;
    }

    // 输入为空时返回输入框提示文字
    private String getSearchKeyword() {
        String keyword = binding.searchEt.getText().toString().trim();
        return TextUtils.isEmpty(keyword) ? binding.searchEt.getHint().toString() : keyword;
    }

    /**
     * A history tag's own text becomes the query, with the cursor moved to the end before
     * searching.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();
                binding.searchEt.setText(text);
                binding.searchEt.setSelection(text.length());
                doSearch(text);
            }
        }
    };

    /**
     * Public and idempotent: the first call inflates the results stub and builds both adapters,
     * and later calls do nothing.
     */
    public void ensureResultView() {
        if (searchResultBinding == null) {
            searchResultBinding = SearchResultLayoutBinding.bind(binding.searchResultLlStub.inflate());
            searchBookAdapter = new SearchBookAdapter();
            searchBookAdapter.setOnBookClickListener(bookClickListener);
            searchResultBinding.searchList.setAdapter(searchBookAdapter);
            // Layout exceptions from the list are logged rather than thrown, so a failed layout
            // pass does not end the screen.
            searchResultBinding.searchList.setLayoutManager(new LinearLayoutManager(getActivity()) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (Exception e) {
                        LogUtils.printException(e);
                    }
                }
            });
            searchResultBinding.searchList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every result row gets a 15 dp gap below it.
                    outRect.bottom = BookPathUtil.dipToPx(15f);
                }
            });

            // Pull-to-refresh is off; only load-more is used, and it starts by itself when the
            // list reaches the end.
            searchResultBinding.refreshGroup.setEnableAutoLoadMore(true).setEnableLoadMore(true);
            searchResultBinding.refreshGroup.setEnableRefresh(false);
            searchResultBinding.refreshGroup.resetNoMoreData();
            // The listener asks the view model for the next page. The view model adds it to the
            // published list, and the search observer appends its books.
            searchResultBinding.refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    getViewModel(SearchViewModel.class).loadNextPage();
                }
            });

            // The top books run in a horizontal row spaced 11 dp apart; their taps open the book
            // detail the same way as the result rows.
            topBookAdapter = new SearchTopBookAdapter(getActivity());
            searchResultBinding.topBook.setAdapter(topBookAdapter);
            searchResultBinding.topBook.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            searchResultBinding.topBook.addItemDecoration(new HGapItemDecorator(BookPathUtil.dipToPx(11f)));
            topBookAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBookDetail(view);
                }
            });
        }
    }

    /**
     * Used after a search and on pause; failures are printed instead of thrown.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.searchEt.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                KeyboardUtil.hideSoftInput(binding.searchEt);
                getActivity().finish();
                break;
            // Tapping the field or its rounded container focuses the field and asks the input
            // method to show the keyboard.
            case R.id.search_et:
            case R.id.search_rl:
                binding.searchEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(binding.searchEt, 0);
                break;
            case R.id.clear_history_iv: {
                // Replaces the clear icon with an animated confirm button; dispatchTouchEvent
                // closes it again on a touch outside it.
                binding.clearHistoryConfirm.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(
                        binding.clearHistoryConfirm.getContext(),
                        R.anim.zoom_in
                );
                binding.clearHistoryConfirm.startAnimation(anim);
                binding.clearHistoryIv.setVisibility(View.GONE);
            }
            break;
            case R.id.clear_history_confirm:
                // History is reloaded right after clearing, so the history observer gets the new
                // list and hides the group when it is empty.
                getViewModel(SearchViewModel.class).clearHistory();
                getViewModel(SearchViewModel.class).loadHistory();
                binding.clearHistoryConfirm.setVisibility(View.GONE);
                binding.clearHistoryIv.setVisibility(View.GONE);
                break;
            case R.id.remove_tv:
                clearSearch();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Recorded before super.onCreate so the resume report covers the whole setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        AppConfig.enabled = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume of this instance, guarded by the inherited
        // hasReportedResume flag, and reports the milliseconds since onCreate.
        if (!this.hasReportedResume) {
            this.hasReportedResume = true;
            AnalyticsReporter.reportEvent(30000021L, 7, System.currentTimeMillis() - startTime);
            AnalyticsReporter.reportEvent(30000022L, 7, 0L);
        }
    }

    /**
     * Public entry that empties the field and returns to the default panel.
     */
    public void onClearRequested() {
        clearSearch();
    }

    /**
     * With the default panel showing, returns true and changes nothing. Otherwise it clears the
     * search back to the default panel and returns false.
     */
    @Override
    public boolean handleBackPressed() {
        if (binding != null && binding.defaultLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (binding != null) {
            clearSearch();
        } else {
            switchResultMode(false);
        }
        return false;
    }
}
