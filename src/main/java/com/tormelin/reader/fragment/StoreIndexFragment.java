/*
 * Shows the store's home page as a pull-to-refresh list of cards from StoreIndexViewModel.
 * initView wires the refresh gesture, adapter, divider and scroll listener, starts a load, and
 * observes both the full card list and single changed cards. Exposure is reported when data
 * arrives, when scrolling stops and when a result returns. Book clicks open a detail screen. Link
 * clicks go first to the hosting activity's action handler, then to a browser for http links, and
 * otherwise to screens chosen by an actionid query parameter.
 */
package com.tormelin.reader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.PageRefreshable;
import com.tormelin.analytics.ViewTrackHelper;
import com.tormelin.analytics.TrackParams;
import com.tormelin.beandata.basedata.BookData;
import com.tormelin.beandata.basedata.LocalCardData;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.adapter.StoreIndexAdapter;
import com.tormelin.reader.suspension.SuspensionHelper;
import com.tormelin.reader.view.decoration.RecycleViewDivider;
import com.tormelin.reader.viewmodel.StoreIndexViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jr.cdxs.frreader.R;

import java.util.List;

import reader.changdu.com.reader.databinding.StoreIndexLayoutBinding;

public class StoreIndexFragment extends BaseFragment<StoreIndexLayoutBinding> implements PageRefreshable {
    /**
     * Built in initView with no data; the card list observer supplies its items.
     */
    private StoreIndexAdapter listAdapter;

    /**
     * Passed as is to StoreIndexAdapter along with the card data.
     */
    private int[] layoutIds = new int[]{R.layout.store_index_banner,
            R.layout.store_index_type_1_layout,
            R.layout.store_index_type_2_layout,
            R.layout.store_index_type_with_anim_layout,
            R.layout.store_index_type_4_layout,
            R.layout.store_index_type_5_layout,
            R.layout.store_index_type_6_layout
    };


    @Override
    public void trackPageExposure() {
        // 30010000 equals StoreFragment's click position for tab index 0, 30000000 + 1 * 10000.
        ViewTrackHelper.reportExposure(getView(), TrackParams.create(30010000L, "Home"));
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reports exposure again when a result comes back to this fragment.
        trackPageExposure();
    }

    @Override
    protected void initView() {
        ((StoreIndexLayoutBinding) binding).refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            // A pull reloads the cards, and the card list observer ends the refresh animation.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ((StoreIndexViewModel) getViewModel(StoreIndexViewModel.class)).loadData();
            }
        });
        ((StoreIndexLayoutBinding) binding).refreshGroup.setEnableLoadMore(false);

        listAdapter = new StoreIndexAdapter(null, layoutIds);
        // Card changes, book clicks and link clicks from the adapter are routed to the view model,
        // the detail screen and openLink.
        listAdapter.setListener(new StoreIndexAdapter.OnItemActionListener() {
            @Override
            public void onChangeCard() {
                ((StoreIndexViewModel) getViewModel(StoreIndexViewModel.class)).changeCard();
            }

            @Override
            public void onBookClick(BookData bookData) {
                // BookId is converted to a string for the detail screen.
                BookDetail2Activity.start(StoreIndexFragment.this, String.valueOf(bookData.BookId));
            }

            @Override
            public void onLinkClick(BookData bookData) {
                openLink(bookData.Url, bookData.Title);
            }
        });

        ((StoreIndexLayoutBinding) binding).storeIndexList.setNestedScrollingEnabled(true);
        ((StoreIndexLayoutBinding) binding).storeIndexList.setAdapter(listAdapter);
        ((StoreIndexLayoutBinding) binding).storeIndexList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((StoreIndexLayoutBinding) binding).storeIndexList.addItemDecoration(
                new RecycleViewDivider(getActivity(), LinearLayout.VERTICAL,
                        DensityUtils.dp2px(6.0F), getResources().getColor(R.color.uniform_gray_color)));

        // The view model is used for loading and observing even when binding is null; only the
        // scroll listener depends on the check below.
        StoreIndexViewModel viewModel = getViewModel(StoreIndexViewModel.class);
        if (binding != null) {
            ((StoreIndexLayoutBinding) binding).storeIndexList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Dragging and settling both notify SuspensionHelper, so it hears of every
                    // scroll motion.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        SuspensionHelper.onScroll();
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Reporting once scrolling is idle covers cards that came into view during
                        // the scroll.
                        trackPageExposure();
                    }
                }
            });
        }

        // Starting the load before observing is harmless, since observing delivers the latest
        // value.
        viewModel.loadData();

        viewModel.getCardList().observe(StoreIndexFragment.this, new Observer<List<LocalCardData>>() {
            // Each new list, from the first load, a pull or a reload after a profile change, ends
            // any running refresh, replaces the adapter data and reports exposure.
            @Override
            public void onChanged(List<LocalCardData> data) {
                ((StoreIndexLayoutBinding) binding).refreshGroup.finishRefresh();
                listAdapter.setData(data);

                trackPageExposure();
            }
        });

        viewModel.getChangedCard().observe(this, new Observer<LocalCardData>() {
            @Override
            public void onChanged(LocalCardData localCardData) {
                // A position of -1 or less means no card to replace, so the update is skipped.
                int pos = viewModel.getChangedPosition();
                if (pos > -1) {
                    listAdapter.updateItem(pos, localCardData);
                }
            }
        });
    }

    @Override
    public void refreshStatusBar() {
        super.refreshStatusBar();
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.store_index_layout;
    }

    private void openLink(String url, String title) {
        // Null or empty links do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        boolean consume = false;
        if (getActivity() instanceof BaseActivity) {
            // The hosting activity gets the first chance to handle the link; a true result stops
            // here.
            consume = ((BaseActivity) getActivity()).executeNdAction(url);
        }
        if (consume) {
            return;
        }

        try {
            // Links starting with http, https included, open in the in-app browser.
            if (url.startsWith("http")) {
                SimpleBrowserActivity.start(getActivity(), url);
            } else {
                // Non-http links carry their action as query parameters.
                try {
                    // Placing the raw link after '?' on a fixed https address lets Uri read its
                    // keys with getQueryParameter; for example actionid=9002&bookid=123 opens book
                    // 123.
                    Uri uri = Uri.parse("https://www.baidu.com?" + url);
                    String actionid = uri.getQueryParameter("actionid");
                    // A missing actionid throws on this call and is caught below; 9004 opens a
                    // book list titled by the link title, or by book_store when that is empty.
                    if (actionid.equalsIgnoreCase("9004")) {
                        BookListActivity.start(StoreIndexFragment.this,
                                TextUtils.isEmpty(title) ? getActivity().getString(com.fenberen.pay.base.R.string.book_store) : title,
                                uri.getQueryParameter("id"),
                                uri.getQueryParameter("type"),
                                "3001000");
                    }
                    // Separate ifs, but only one actionid can match, so at most one screen opens.
                    if (actionid.equalsIgnoreCase("9002")) {
                        BookDetail2Activity.start(StoreIndexFragment.this, uri.getQueryParameter("bookid"));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }
}
