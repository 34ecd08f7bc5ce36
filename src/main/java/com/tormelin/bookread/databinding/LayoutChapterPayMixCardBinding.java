/*
 * Binds the layout_chapter_pay_mix_card resource, whose ConstraintLayout root holds icons, texts,
 * a constraint Group, an AsyncViewStub and an included sub-layout. The inflate methods hand the
 * root to bind. bind resolves eleven ids in order. For panel_buy it keeps the found view and binds
 * it through LayoutChargeMixItemPriceBinding, so the field holds a nested binding rather than a
 * view. The binding is built only when every id resolves; otherwise the first missing id is named
 * in a NullPointerException.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.widgets.SimpleTextView;

/**
 * Holds the views of layout layout_chapter_pay_mix_card.
 */
public final class LayoutChapterPayMixCardBinding implements ViewBinding {
  /**
   * Cast from the view given to bind, so the layout's top element must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dividerGift;

  /**
   * A ConstraintLayout Group is a helper that applies its visibility to the views it references;
   * bind only looks it up.
   */
  @NonNull
  public final Group groupOnceGift;

  @NonNull
  public final ImageView iconGiftTip;

  @NonNull
  public final ImageView iconOnceGift;

  @NonNull
  public final ImageView iconOnceMoney;

  /**
   * Nested binding for the included price panel, created in bind from the view found under
   * panel_buy; callers reach the panel's own views through it.
   */
  @NonNull
  public final LayoutChargeMixItemPriceBinding panelBuy;

  @NonNull
  public final View stateDefault;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final AsyncViewStub topGroup;

  @NonNull
  public final SimpleTextView txtOnceGift;

  @NonNull
  public final SimpleTextView txtOnceMoney;

  private LayoutChapterPayMixCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dividerGift, @NonNull Group groupOnceGift, @NonNull ImageView iconGiftTip,
      @NonNull ImageView iconOnceGift, @NonNull ImageView iconOnceMoney,
      @NonNull LayoutChargeMixItemPriceBinding panelBuy, @NonNull View stateDefault,
      @NonNull TextView subTitle, @NonNull AsyncViewStub topGroup,
      @NonNull SimpleTextView txtOnceGift, @NonNull SimpleTextView txtOnceMoney) {
    this.rootView = rootView;
    this.dividerGift = dividerGift;
    this.groupOnceGift = groupOnceGift;
    this.iconGiftTip = iconGiftTip;
    this.iconOnceGift = iconOnceGift;
    this.iconOnceMoney = iconOnceMoney;
    this.panelBuy = panelBuy;
    this.stateDefault = stateDefault;
    this.subTitle = subTitle;
    this.topGroup = topGroup;
    this.txtOnceGift = txtOnceGift;
    this.txtOnceMoney = txtOnceMoney;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChapterPayMixCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChapterPayMixCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params, so the returned view is this layout's root, as bind
    // needs; a requested attachment follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_chapter_pay_mix_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChapterPayMixCardBinding bind(@NonNull View rootView) {
    int id;
    // Before every lookup id is updated, so a null result that breaks out leaves id naming the
    // missing view for the message at the end.
    missingId: {
      id = R.id.divider_gift;
      ImageView dividerGift = ViewBindings.findChildViewById(rootView, id);
      if (dividerGift == null) {
        break missingId;
      }

      id = R.id.group_once_gift;
      Group groupOnceGift = ViewBindings.findChildViewById(rootView, id);
      if (groupOnceGift == null) {
        break missingId;
      }

      id = R.id.icon_gift_tip;
      ImageView iconGiftTip = ViewBindings.findChildViewById(rootView, id);
      if (iconGiftTip == null) {
        break missingId;
      }

      id = R.id.icon_once_gift;
      ImageView iconOnceGift = ViewBindings.findChildViewById(rootView, id);
      if (iconOnceGift == null) {
        break missingId;
      }

      id = R.id.icon_once_money;
      ImageView iconOnceMoney = ViewBindings.findChildViewById(rootView, id);
      if (iconOnceMoney == null) {
        break missingId;
      }

      id = R.id.panel_buy;
      // Found as a plain View because the next step converts it into the nested binding.
      View panelBuy = ViewBindings.findChildViewById(rootView, id);
      if (panelBuy == null) {
        break missingId;
      }
      // Called before the remaining ids are checked, so the nested binding is built even when a
      // later lookup fails and this method then throws.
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

      id = R.id.top_group;
      AsyncViewStub topGroup = ViewBindings.findChildViewById(rootView, id);
      if (topGroup == null) {
        break missingId;
      }

      id = R.id.txt_once_gift;
      SimpleTextView txtOnceGift = ViewBindings.findChildViewById(rootView, id);
      if (txtOnceGift == null) {
        break missingId;
      }

      id = R.id.txt_once_money;
      SimpleTextView txtOnceMoney = ViewBindings.findChildViewById(rootView, id);
      if (txtOnceMoney == null) {
        break missingId;
      }

      // Reached only after all eleven ids resolved; the nested binding is passed in place of the
      // raw panel_buy view.
      return new LayoutChapterPayMixCardBinding((ConstraintLayout) rootView, dividerGift,
          groupOnceGift, iconGiftTip, iconOnceGift, iconOnceMoney, binding_panelBuy, stateDefault,
          subTitle, topGroup, txtOnceGift, txtOnceMoney);
    }
    // For a missing txt_once_money, for example, the message ends with
    // <package>:id/txt_once_money.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
