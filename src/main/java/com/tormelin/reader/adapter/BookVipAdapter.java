/*
 * Puts VIP book items into the shared image-over-text grid cell, taking the cover from imgUrl and
 * the caption from title, with a 90 by 120 dp image.
 */
package com.tormelin.reader.adapter;

import android.content.Context;

import com.tormelin.beandata.vip.Response_33001;

/** The VIP books: cover and name. */
public class BookVipAdapter extends ImageTextAdapter<Response_33001.FormItem> {

    public BookVipAdapter(Context context) {
        super(context, 90f, 120f);
    }

    @Override
    protected String imageOf(Response_33001.FormItem item) {
        return item.imgUrl;
    }

    @Override
    protected String textOf(Response_33001.FormItem item) {
        return item.title;
    }
}
