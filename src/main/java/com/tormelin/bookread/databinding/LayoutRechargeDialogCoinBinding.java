/*
 * Binds the coin recharge dialog layout: a FrameLayout root with an icon, a tip text view and an
 * included coin item. bind finds the icon and the tip directly, then finds item_group as a plain
 * View and delegates to LayoutRechargeCoinItemBinding.bind. The dialog binding therefore carries a
 * complete item binding as its itemGroup field.
 */
package com.tormelin.bookread.databinding;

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
import com.tormelin.bookread.R;

/**
 * Holds the views of layout layout_recharge_dialog_coin.
 */
public final class LayoutRechargeDialogCoinBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bundleDialogType2MoneyIcon;

  @NonNull
  public final TextView chargeTip;

  /**
   * A nested binding rather than a view; its getRoot returns the item_group view itself.
   */
  @NonNull
  public final LayoutRechargeCoinItemBinding itemGroup;

  private LayoutRechargeDialogCoinBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView bundleDialogType2MoneyIcon, @NonNull TextView chargeTip,
      @NonNull LayoutRechargeCoinItemBinding itemGroup) {
    this.rootView = rootView;
    this.bundleDialogType2MoneyIcon = bundleDialogType2MoneyIcon;
    this.chargeTip = chargeTip;
    this.itemGroup = itemGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRechargeDialogCoinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRechargeDialogCoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_recharge_dialog_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRechargeDialogCoinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bundle_dialog_type2_money_icon;
      ImageView bundleDialogType2MoneyIcon = ViewBindings.findChildViewById(rootView, id);
      if (bundleDialogType2MoneyIcon == null) {
        break missingId;
      }

      id = R.id.charge_tip;
      TextView chargeTip = ViewBindings.findChildViewById(rootView, id);
      if (chargeTip == null) {
        break missingId;
      }

      id = R.id.item_group;
      // Fetched as a plain View because only its existence is checked here; the item binding
      // applies its own cast to that root.
      View itemGroup = ViewBindings.findChildViewById(rootView, id);
      if (itemGroup == null) {
        break missingId;
      }
      // This call can throw on its own: if item_group lacks, say, coin_tv, the exception comes
      // from the item binding and names coin_tv rather than an ID of this layout.
      LayoutRechargeCoinItemBinding binding_itemGroup = LayoutRechargeCoinItemBinding.bind(itemGroup);

      return new LayoutRechargeDialogCoinBinding((FrameLayout) rootView, bundleDialogType2MoneyIcon,
          chargeTip, binding_itemGroup);
    }
    // Reached only for the three IDs checked in this block; failures inside the nested bind bypass
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
