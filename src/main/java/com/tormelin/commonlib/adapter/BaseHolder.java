/*
 * Wraps an item view and offers lookups and setters keyed by view id. Each call searches the view
 * tree again with findViewById, and each setter does nothing when the id is not found in this
 * view. Images are loaded by passing the url and the ImageView to ImageLoaderManager.
 */
package com.tormelin.commonlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import imageloader.ImageLoaderManager;

/** A holder that finds its views by id on demand and sets them through short helpers. */
public class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // Unchecked cast: the caller's target type must match the found view, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) itemView.findViewById(id);
    }

    public TextView getTextView(int id) {
        return getView(id);
    }

    /** The view whose id resource is named name, or null. */
    public View findViewByName(String name) {
        // getIdentifier gives 0 when no id resource has that name, which is turned into null.
        int id = getContext().getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : itemView.findViewById(id);
    }

    public void setText(int id, CharSequence text) {
        // Throws ClassCastException if id names a view that is not a TextView.
        TextView view = getView(id);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setVisibility(int id, int visibility) {
        View view = getView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setTag(int id, int key, Object tag) {
        View view = getView(id);
        if (view != null) {
            view.setTag(key, tag);
        }
    }

    public void setImageResource(int id, int resId) {
        // Same cast rule as getView: the view must be an ImageView.
        ImageView view = getView(id);
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public void setImageUrl(int id, String url) {
        ImageView view = getView(id);
        if (view != null) {
            ImageLoaderManager.getInstance().pullForImageView(url, view);
        }
    }

    /** Shows placeholder, then the image at url once loaded. */
    public void loadImage(int id, int placeholder, String url) {
        ImageView view = getView(id);
        if (view != null) {
            ImageLoaderManager.getInstance().pullForImageView(url, placeholder, view);
        }
    }
}
