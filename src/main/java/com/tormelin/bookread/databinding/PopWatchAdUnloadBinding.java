/*
 * Finds the eight child views of the pop_watch_ad_unload layout and keeps them in final public
 * fields. inflate builds the tree from the layout resource and passes its root to bind. bind looks
 * up each id in order and creates the binding only when all eight were found; otherwise it throws
 * a NullPointerException naming the first missing id.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;

/**
 * Holds the views of layout pop_watch_ad_unload.
 */
public final class PopWatchAdUnloadBinding implements ViewBinding {
  /**
   * getRoot returns this view. The layout root has to be a FrameLayout, because bind casts
   * rootView to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bgBtn;

  @NonNull
  public final LinearLayout bgView;

  @NonNull
  public final TextView bottomTip;

  @NonNull
  public final TextView btnView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  private PopWatchAdUnloadBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bgBtn,
      @NonNull LinearLayout bgView, @NonNull TextView bottomTip, @NonNull TextView btnView,
      @NonNull ImageView close, @NonNull TextView contentTv, @NonNull TextView subTitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.bgBtn = bgBtn;
    this.bgView = bgView;
    this.bottomTip = bottomTip;
    this.btnView = btnView;
    this.close = close;
    this.contentTv = contentTv;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopWatchAdUnloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopWatchAdUnloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching through the inflater would make it return the parent instead of the layout root.
    // So the root is added by hand afterwards, and bind gets the inflated root either way.
    View root = inflater.inflate(R.layout.pop_watch_ad_unload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopWatchAdUnloadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bg_btn;
      // findChildViewById is generic, so this assignment casts. A view that has this id but
      // another class throws ClassCastException here, not the missing-id exception.
      FrameLayout bgBtn = ViewBindings.findChildViewById(rootView, id);
      if (bgBtn == null) {
        break missingId;
      }

      id = R.id.bg_view;
      LinearLayout bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.bottom_tip;
      TextView bottomTip = ViewBindings.findChildViewById(rootView, id);
      if (bottomTip == null) {
        break missingId;
      }

      id = R.id.btn_view;
      TextView btnView = ViewBindings.findChildViewById(rootView, id);
      if (btnView == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PopWatchAdUnloadBinding((FrameLayout) rootView, bgBtn, bgView, bottomTip, btnView,
          close, contentTv, subTitle, title);
    }
    // getResourceName turns the numeric id into its full name (package, type and entry) for the
    // message. For example, a layout without bottom_tip yields a message ending in id/bottom_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
