/*
 * Shows a paged log list with sumAdd and sumConsume totals in a pull-to-refresh layout. onCreate
 * fetches page 1 with a wait dialog; pull-down refresh reloads page 1 and reaching the end
 * requests the next page, both without the dialog. Protocol 3507 responses are merged into
 * lastResponse, which bindResponse pushes to the adapter, the totals, the empty view and the
 * refresh indicators.
 */
package com.tormelin.reader.activity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import request.RequestBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.adapter.BookLogAdapter;
import com.tormelin.reader.net.response.Response_3507;
import reader.changdu.com.reader.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class JifenRemarkActivity extends BaseViewModelActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private BookLogAdapter logAdapter;
    private View emptyView;
    private View contentFooter;
    private TextView sumAddText;
    private TextView sumConsumeText;
    /**
     * Accumulated result: page info of the latest page plus every item loaded so far; null until
     * the first successful response.
     */
    Response_3507 lastResponse;
    HttpHelper httpHelper;

    /**
     * Always receives the merged lastResponse, so the adapter gets the full accumulated list each
     * time. Example: pageIndex 3 of pageNum 3 ends load-more with no more data; pageIndex 1 also
     * ends a pull-down refresh.
     */
    private void bindResponse(Response_3507 response3507) {
        logAdapter.setItems(response3507.logItems);
        if (response3507.pageinfo.pageIndex == 1) {
            refreshLayout.finishRefresh();
        }

        if (response3507.pageinfo.pageIndex >= response3507.pageinfo.pageNum) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
        sumAddText.setText(String.valueOf(response3507.sumAdd));
        sumConsumeText.setText(String.valueOf(response3507.sumConsume));
        // Emptiness is judged from the adapter after setItems: with no items the list and footer
        // are hidden and the empty view is shown.
        boolean empty = logAdapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        contentFooter.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * isNextPage asks for the page after the last loaded one and falls back to page 1 when nothing
     * is loaded yet. Example: lastResponse at page 2 sends pi=3 with ps=20. noWaitUI skips the
     * wait dialog for gesture-driven loads.
     */
    private void loadPage(boolean isNextPage, boolean noWaitUI) {
        RequestBuilder body = new RequestBuilder();
        int pageIndex = 1;
        if (isNextPage && lastResponse != null) {
            pageIndex = 1 + lastResponse.pageinfo.pageIndex;
        }
        body.append("pi", pageIndex);
        body.append("ps", 20);
        if (!noWaitUI) {
            showWait();
        }
        String protocol = body.buildUrl(3507);
        httpHelper.newRequest().responseType(Response_3507.class).url(protocol).protocol(3507).cacheable(Boolean.TRUE).callback(new HttpCallback<BaseData<Response_3507>>() {
            @Override
            public void onPulled(@Nullable BaseData<Response_3507> ndData) {
                hideWait();
                // Only status 10000 updates the list. Other codes hide the wait dialog and end the
                // refresh and load-more indicators.
                if (ndData.StatusCode == 10000) {
                    Response_3507 resp = ndData.get();
                    // A refresh or first load replaces the accumulated data; a next-page load
                    // appends its items and takes the new page info.
                    if(lastResponse == null || !isNextPage){
                        lastResponse = resp;
                    } else {
                        lastResponse.pageinfo = resp.pageinfo;
                        lastResponse.logItems.addAll(resp.logItems);
                    }
                    bindResponse(lastResponse);
                } else {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                hideWait();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }).execute();
    }

    /**
     * Alias for launch.
     */
    public static void start(Activity act) {
        launch(act);
    }

    public static void launch(Activity act) {
        Intent intent = new Intent(act, JifenRemarkActivity.class);
        act.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_jifen_remark_layout;
    }

    /**
     * Auto load-more fires when the list reaches its end, and over-scroll bounce is off. Both
     * listeners call loadPage without the wait dialog.
     */
    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_group);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadPage(true, true);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadPage(false, true);
            }
        });
        logAdapter = new BookLogAdapter(this);
        emptyView = findViewById(R.id.no_data_layout);
        contentFooter = findViewById(R.id.content_footer);
        listView = findViewById(R.id.remark_list);
        listView.setAdapter(logAdapter);
        sumAddText = findViewById(R.id.sum_add_text);
        sumConsumeText = findViewById(R.id.sum_consume_text);
    }

    @Override
    public HttpHelper getCall() {
        return httpHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpHelper = HttpHelper.Companion.getClient();
        loadPage(false, false);
    }
}
