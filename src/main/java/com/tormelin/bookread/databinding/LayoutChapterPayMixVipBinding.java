/*
 * Binds the layout_chapter_pay_mix_vip resource: a ConstraintLayout root with an included price
 * panel, a default-state view, two texts and an AsyncViewStub. The inflate methods hand the root
 * to bind. bind first finds panel_buy and wraps it in a LayoutChargeMixItemPriceBinding, then
 * resolves the other four ids in order. A NullPointerException names the first one missing.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.widgets.SimpleTextView;

/**
 * Holds the views of layout layout_chapter_pay_mix_vip.
 */
public final class LayoutChapterPayMixVipBinding implements ViewBinding {
  /**
   * bind casts the given root to ConstraintLayout, so this binding only fits a layout with that
   * top element.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the binding of the included panel rather than its root view, so callers go through it to
   * reach the panel's own views.
   */
  @NonNull
  public final LayoutChargeMixItemPriceBinding panelBuy;

  @NonNull
  public final View stateDefault;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final SimpleTextView title;

  @NonNull
  public final AsyncViewStub topGroup;

  private LayoutChapterPayMixVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutChargeMixItemPriceBinding panelBuy, @NonNull View stateDefault,
      @NonNull TextView subTitle, @NonNull SimpleTextView title, @NonNull AsyncViewStub topGroup) {
    this.rootView = rootView;
    this.panelBuy = panelBuy;
    this.stateDefault = stateDefault;
    this.subTitle = subTitle;
    this.title = title;
    this.topGroup = topGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChapterPayMixVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChapterPayMixVipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach left false keeps the returned view as the layout root, while the
    // parent still shapes its layout params; attaching waits for the next step.
    View root = inflater.inflate(R.layout.layout_chapter_pay_mix_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChapterPayMixVipBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that breaking out of this block reports the view that was
    // not found.
    missingId: {
      id = R.id.panel_buy;
      View panelBuy = ViewBindings.findChildViewById(rootView, id);
      if (panelBuy == null) {
        break missingId;
      }
      // Runs right after panel_buy is found and before state_default, sub_title, title and
      // top_group are checked, so it is called even if one of those turns out to be missing.
      LayoutChargeMixItemPriceBinding binding_panelBuy = LayoutChargeMixItemPriceBinding.bind(panelBuy);

      id = R.id.state_default;
      View stateDefault = ViewBindings.findChildViewById(rootView, id);
      if (stateDefault == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      SimpleTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_group;
      AsyncViewStub topGroup = ViewBindings.findChildViewById(rootView, id);
      if (topGroup == null) {
        break missingId;
      }

      // Constructed only when all five ids resolved; the nested binding takes the place of the raw
      // panel view.
      return new LayoutChapterPayMixVipBinding((ConstraintLayout) rootView, binding_panelBuy,
          stateDefault, subTitle, title, topGroup);
    }
    // For example, a missing top_group gives a message ending in <package>:id/top_group.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
