/*
 * Shows the user's points-shop exchange log as plain text rows. initView has TextListActivity load
 * the GOODS_EXCHANGE_LOG request as JiFenShopItem objects, and textOf turns each item into its row
 * text.
 */
package com.tormelin.reader.credit.goods;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.reader.activity.TextListActivity;

import reader.changdu.com.reader.R;
import request.RequestBuilder;
import request.RequestCodes;

/** The points shop items the user has exchanged (GOODS_EXCHANGE_LOG): name and points each. */
public class GoodsRemarkActivity extends TextListActivity<JiFenShopItem> {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GoodsRemarkActivity.class));
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.goods_exchange_record);
    }

    @Override
    protected CharSequence textOf(JiFenShopItem item) {
        // Name and points are joined by two spaces. A null field shows as the word null, because
        // of string concatenation.
        return item.name + "  " + item.jiFen;
    }

    @Override
    public void initView() {
        loadList(new RequestBuilder().buildUrl(RequestCodes.GOODS_EXCHANGE_LOG), RequestCodes.GOODS_EXCHANGE_LOG, JiFenShopItem.class);
    }
}
