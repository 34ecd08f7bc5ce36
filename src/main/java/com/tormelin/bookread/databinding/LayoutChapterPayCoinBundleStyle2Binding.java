/*
 * Binds the layout_chapter_pay_coin_bundle_style2 resource: a FrameLayout root holding a
 * LinearLayout, an inner FrameLayout, a stroke view and five TextViews. The inflate overloads both
 * pass the new root to bind, which callers may also use on an already inflated view. bind looks up
 * the eight ids in a fixed order and returns a binding only when all resolve. The first missing id
 * ends the lookups with a NullPointerException carrying its resource name.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;

/**
 * Holds the views of layout layout_chapter_pay_coin_bundle_style2.
 */
public final class LayoutChapterPayCoinBundleStyle2Binding implements ViewBinding {
  /**
   * Top element of the layout, cast in bind, so the root passed there must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bg;

  @NonNull
  public final TextView boundTv;

  @NonNull
  public final TextView coinTv;

  @NonNull
  public final TextView currentPriceTv;

  @NonNull
  public final TextView freeCardTv;

  @NonNull
  public final TextView originPriceTv;

  /**
   * Another FrameLayout nested inside the root; it is found by id like any other child and is not
   * the root field above.
   */
  @NonNull
  public final FrameLayout priceBgView;

  @NonNull
  public final View strokeBg;

  private LayoutChapterPayCoinBundleStyle2Binding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bg, @NonNull TextView boundTv, @NonNull TextView coinTv,
      @NonNull TextView currentPriceTv, @NonNull TextView freeCardTv,
      @NonNull TextView originPriceTv, @NonNull FrameLayout priceBgView, @NonNull View strokeBg) {
    this.rootView = rootView;
    this.bg = bg;
    this.boundTv = boundTv;
    this.coinTv = coinTv;
    this.currentPriceTv = currentPriceTv;
    this.freeCardTv = freeCardTv;
    this.originPriceTv = originPriceTv;
    this.priceBgView = priceBgView;
    this.strokeBg = strokeBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChapterPayCoinBundleStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChapterPayCoinBundleStyle2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Leaving attach false makes the inflater return this layout's root while still using the
    // parent's layout params; attaching follows below and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_chapter_pay_coin_bundle_style2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChapterPayCoinBundleStyle2Binding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; breaking out of this block at any check leaves it set to
    // that view's id for the error message. With both coin_tv and stroke_bg absent, coin_tv is
    // reported, since it is checked earlier.
    missingId: {
      id = R.id.bg;
      LinearLayout bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.bound_tv;
      TextView boundTv = ViewBindings.findChildViewById(rootView, id);
      if (boundTv == null) {
        break missingId;
      }

      id = R.id.coin_tv;
      TextView coinTv = ViewBindings.findChildViewById(rootView, id);
      if (coinTv == null) {
        break missingId;
      }

      id = R.id.current_price_tv;
      TextView currentPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (currentPriceTv == null) {
        break missingId;
      }

      id = R.id.free_card_tv;
      TextView freeCardTv = ViewBindings.findChildViewById(rootView, id);
      if (freeCardTv == null) {
        break missingId;
      }

      id = R.id.origin_price_tv;
      TextView originPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (originPriceTv == null) {
        break missingId;
      }

      id = R.id.price_bg_view;
      FrameLayout priceBgView = ViewBindings.findChildViewById(rootView, id);
      if (priceBgView == null) {
        break missingId;
      }

      id = R.id.stroke_bg;
      View strokeBg = ViewBindings.findChildViewById(rootView, id);
      if (strokeBg == null) {
        break missingId;
      }

      // Constructed only after all eight views were found; bind assigns no text, listeners or
      // visibility here.
      return new LayoutChapterPayCoinBundleStyle2Binding((FrameLayout) rootView, bg, boundTv,
          coinTv, currentPriceTv, freeCardTv, originPriceTv, priceBgView, strokeBg);
    }
    // For a missing origin_price_tv, for example, the message ends with
    // <package>:id/origin_price_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
