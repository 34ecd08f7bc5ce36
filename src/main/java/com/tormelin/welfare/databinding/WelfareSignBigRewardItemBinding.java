/*
 * Wraps one inflated big-reward sign item layout. inflate creates the tree and passes its root to
 * bind, which finds five children by ID and stores them alongside the root in final fields. The
 * highlight child is kept only as a plain View, so callers can change its visibility or background
 * but nothing type-specific. A missing child aborts binding with an exception naming it.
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
 * Holds the views of layout welfare_sign_big_reward_item.
 */
public final class WelfareSignBigRewardItemBinding implements ViewBinding {
  /**
   * Root of the item, returned by getRoot with its concrete FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bigRewardImg;

  @NonNull
  public final ImageView completeImg;

  @NonNull
  public final View highLight;

  @NonNull
  public final TextView progressTv;

  @NonNull
  public final TextView titleTv;

  private WelfareSignBigRewardItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView bigRewardImg, @NonNull ImageView completeImg, @NonNull View highLight,
      @NonNull TextView progressTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.bigRewardImg = bigRewardImg;
    this.completeImg = completeImg;
    this.highLight = highLight;
    this.progressTv = progressTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignBigRewardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignBigRewardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches by itself; when attachToParent is true the view is added
    // explicitly, so parent must then be non-null.
    View root = inflater.inflate(R.layout.welfare_sign_big_reward_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignBigRewardItemBinding bind(@NonNull View rootView) {
    int id;
    // The first lookup that returns null exits this block. id is updated before every search, so
    // if progress_tv is missing, the message names progress_tv even though earlier views were
    // found.
    missingId: {
      id = R.id.big_reward_img;
      ImageView bigRewardImg = ViewBindings.findChildViewById(rootView, id);
      if (bigRewardImg == null) {
        break missingId;
      }

      id = R.id.complete_img;
      ImageView completeImg = ViewBindings.findChildViewById(rootView, id);
      if (completeImg == null) {
        break missingId;
      }

      id = R.id.high_light;
      View highLight = ViewBindings.findChildViewById(rootView, id);
      if (highLight == null) {
        break missingId;
      }

      id = R.id.progress_tv;
      TextView progressTv = ViewBindings.findChildViewById(rootView, id);
      if (progressTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all five views were found; a root that is not a FrameLayout makes this
      // cast throw ClassCastException.
      return new WelfareSignBigRewardItemBinding((FrameLayout) rootView, bigRewardImg, completeImg,
          highLight, progressTv, titleTv);
    }
    // Builds the exception text from the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
