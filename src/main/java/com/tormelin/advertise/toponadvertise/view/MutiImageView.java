/*
 * Lays out several ad image URLs side by side in one horizontal row, each as a weighted
 * ATNativeImageView sharing the width equally. setImages rebuilds the row from scratch on every
 * call.
 */
package com.tormelin.advertise.toponadvertise.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.anythink.nativead.api.ATNativeImageView;

import java.util.List;

public class MutiImageView extends LinearLayout {
    public MutiImageView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setImages(List<String> images,int multilFileWidth,int multilFileHeight) {
        removeAllViews();
        int count = images.size();
        for (String url : images) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            ATNativeImageView imageView = new ATNativeImageView(getContext());
            imageView.setImage(url);
            // The default height splits the screen width by the image count and scales it by
            // 600/1024 with integer division; e.g. width 1080 with 2 images gives 1080*600=648000,
            // /2=324000, /1024=316 px.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth*600/count/1024);
            if (multilFileWidth>0&&multilFileHeight>0) {
                // When both given dimensions are positive, their ratio replaces the default, so
                // non-positive values keep the default and never divide by zero.
                layoutParams.height = screenWidth*multilFileHeight/count/multilFileWidth;
            }
            layoutParams.weight = 1;


            addView(imageView, layoutParams);
        }
    }
}
