/*
 * Lists points-shop items, each shown as its name, two spaces and its jiFen value, loaded from
 * request 3503 straight through the http client instead of loadList. Tapping an item posts an
 * exchange (3508) with the item's id, and a successful exchange reloads the whole list. Every load
 * failure, whether from the error callback or from a reply that fails the status check, shows the
 * same toast.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.welfare.data.BaseData;

import reader.changdu.com.reader.R;
import request.RequestBuilder;

/** The points shop items (from the points centre, 3503); a tap exchanges the item (3508). */
public class ExchangeActivity extends TextListActivity<JiFenShopItem> {
    /**
     * Used both to build the exchange url and as the request code passed to post.
     */
    private static final int EXCHANGE = 3508;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ExchangeActivity.class));
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.points_exchange);
    }

    @Override
    protected CharSequence textOf(JiFenShopItem item) {
        return item.name + "  " + item.jiFen;
    }

    @Override
    protected void onItemClick(JiFenShopItem item) {
        // load runs only after the exchange succeeds, so the rows are refreshed from the server
        // after each exchange.
        post(new RequestBuilder().addParam("itemId", item.id).buildUrl(EXCHANGE), EXCHANGE, this::load);
    }

    @Override
    public void initView() {
        load();
    }

    private void load() {
        http.newRequest().responseType(Response_3503.class).url(new RequestBuilder().buildUrl(3503)).requestCode(3503)
                .callback(new HttpCallback<BaseData<Response_3503>>() {
                    @Override
                    public void onPulled(BaseData<Response_3503> ndData) {
                        // A reply is used only when it is non-null, its StatusCode is 10000 and it
                        // carries a body; anything else, such as status 10000 with no body, counts
                        // as a failed load.
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            setItems(ndData.get().shopItems);
                        } else {
                            showLoadFailed();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        // Network errors leave the current rows in place and show only the toast.
                        showLoadFailed();
                    }
                }).execute();
    }

    private void showLoadFailed() {
        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
    }
}
