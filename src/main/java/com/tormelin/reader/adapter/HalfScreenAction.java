/*
 * Puts VIP category items into the shared image-over-text grid cell, using imgUrl for the picture
 * and title for the caption, with a wide 150 by 70 dp image.
 */
package com.tormelin.reader.adapter;

import android.content.Context;

import com.tormelin.beandata.vip.Response_33001;

/** The VIP categories: picture and title. */
public class HalfScreenAction extends ImageTextAdapter<Response_33001.FormItem> {

    public HalfScreenAction(Context context) {
        super(context, 150f, 70f);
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
