/*
 * Wraps a welfare_task_game_top_item tree rooted at a FrameLayout, exposing bg and head
 * ImageViews, a bgPlay FrameLayout, name and play TextViews and a plain redPoint View. bind checks
 * each in declaration order and throws on the first absent one, so a returned binding has every
 * field set.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_task_game_top_item.
 */
public final class WelfareTaskGameTopItemBinding implements ViewBinding {
  /**
   * Typed FrameLayout, and bgPlay is a FrameLayout too; getRoot returns the outer one, the tree
   * passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bg;

  @NonNull
  public final FrameLayout bgPlay;

  @NonNull
  public final ImageView head;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView play;

  @NonNull
  public final View redPoint;

  private WelfareTaskGameTopItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView bg,
      @NonNull FrameLayout bgPlay, @NonNull ImageView head, @NonNull TextView name,
      @NonNull TextView play, @NonNull View redPoint) {
    this.rootView = rootView;
    this.bg = bg;
    this.bgPlay = bgPlay;
    this.head = head;
    this.name = name;
    this.play = play;
    this.redPoint = redPoint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareTaskGameTopItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareTaskGameTopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_task_game_top_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareTaskGameTopItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      // The lookup result is assigned to FrameLayout, so a bg_play view of another type throws
      // ClassCastException here rather than reaching the missing-view path.
      id = R.id.bg_play;
      FrameLayout bgPlay = ViewBindings.findChildViewById(rootView, id);
      if (bgPlay == null) {
        break missingId;
      }

      id = R.id.head;
      ImageView head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.play;
      TextView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      // red_point also occurs in WelfareTaskGameListItemSubBinding, but each bind searches only
      // under its own rootView, so the two lookups stay separate.
      id = R.id.red_point;
      View redPoint = ViewBindings.findChildViewById(rootView, id);
      if (redPoint == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root cast assumes the layout's top element
      // is a FrameLayout.
      return new WelfareTaskGameTopItemBinding((FrameLayout) rootView, bg, bgPlay, head, name, play,
          redPoint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
