/*
 * Shows points-centre banners in a RecyclerView, one full-width ImageView per banner, loading each
 * banner's imgUrl through the shared ImageLoader.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.credit.Banner;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;

import imageloader.ImageLoader;

/** The image banners of the points centre. */
public class CreditBannerAdapter extends AbsRecycleViewAdapter<Banner, AbsRecycleViewHolder<Banner>> {

    public CreditBannerAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AbsRecycleViewHolder<Banner> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // The height wraps the loaded image, while the width spans the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The holder keeps no extra fields, since the item view itself is the image.
        return new AbsRecycleViewHolder<Banner>(view) {
            @Override
            public void bindData(Banner data, int position) {
                // Runs on every bind, so a recycled view gets its new banner's image.
                ImageLoader.getInstance().pullForImageView(data.imgUrl, (ImageView) itemView);
            }
        };
    }
}
