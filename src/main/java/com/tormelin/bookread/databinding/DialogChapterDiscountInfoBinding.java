/*
 * Binds the views of the dialog_chapter_discount_info resource: a FrameLayout root with a close
 * image, a highlight container, a night mask view and five TextViews. A caller inflates the layout
 * through inflate, which hands the root to bind, or binds an existing root directly. bind resolves
 * the eight ids in order and creates the object only when all of them are present. Otherwise it
 * throws a NullPointerException carrying the resource name of the first missing id.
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
 * Holds the views of layout dialog_chapter_discount_info.
 */
public final class DialogChapterDiscountInfoBinding implements ViewBinding {
  /**
   * Top element of the dialog layout, cast to FrameLayout in bind, so the layout must keep a
   * FrameLayout at its top.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView discountTv;

  @NonNull
  public final LinearLayout highLight;

  /**
   * nightMask is typed only as View because bind needs nothing more specific from it.
   */
  @NonNull
  public final View nightMask;

  @NonNull
  public final TextView offTv;

  @NonNull
  public final TextView okBtn;

  @NonNull
  public final TextView subTitleTv;

  @NonNull
  public final TextView titleTv;

  private DialogChapterDiscountInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageView close,
      @NonNull TextView discountTv, @NonNull LinearLayout highLight, @NonNull View nightMask,
      @NonNull TextView offTv, @NonNull TextView okBtn, @NonNull TextView subTitleTv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.close = close;
    this.discountTv = discountTv;
    this.highLight = highLight;
    this.nightMask = nightMask;
    this.offTv = offTv;
    this.okBtn = okBtn;
    this.subTitleTv = subTitleTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChapterDiscountInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChapterDiscountInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is left false so the inflater returns the dialog's own root; the parent only shapes
    // its layout params, and adding happens below.
    View root = inflater.inflate(R.layout.dialog_chapter_discount_info, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChapterDiscountInfoBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is updated, so breaking out of this block leaves id naming the view
    // that was not found. If both high_light and ok_btn are absent, high_light is reported because
    // it is checked first.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.discount_tv;
      TextView discountTv = ViewBindings.findChildViewById(rootView, id);
      if (discountTv == null) {
        break missingId;
      }

      id = R.id.high_light;
      LinearLayout highLight = ViewBindings.findChildViewById(rootView, id);
      if (highLight == null) {
        break missingId;
      }

      id = R.id.night_mask;
      View nightMask = ViewBindings.findChildViewById(rootView, id);
      if (nightMask == null) {
        break missingId;
      }

      id = R.id.off_tv;
      TextView offTv = ViewBindings.findChildViewById(rootView, id);
      if (offTv == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      TextView okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.sub_title_tv;
      TextView subTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Runs only when none of the eight lookups broke out of the block.
      return new DialogChapterDiscountInfoBinding((FrameLayout) rootView, close, discountTv,
          highLight, nightMask, offTv, okBtn, subTitleTv, titleTv);
    }
    // For a missing night_mask, for example, the exception message ends with
    // <package>:id/night_mask.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
