/*
 * Puts VIP privilege items into the shared image-over-text cell, taking icon and text, with a
 * square 36 dp icon.
 */
package com.tormelin.reader.adapter;

import android.content.Context;

import com.tormelin.beandata.vip.IconTextItem;

/** The VIP privileges: icon and name. */
public class IconAdapter extends ImageTextAdapter<IconTextItem> {

    public IconAdapter(Context context) {
        super(context, 36f, 36f);
    }

    @Override
    protected String imageOf(IconTextItem item) {
        return item.icon;
    }

    @Override
    protected String textOf(IconTextItem item) {
        return item.text;
    }
}
