/*
 * Holds typed references to the six children of the layout_charge_top_corner layout under its
 * ConstraintLayout root. The inflate overloads inflate that layout and pass it to bind, which
 * looks the children up by id in a fixed order and only then calls the private constructor, so a
 * binding never holds a null child. A root missing any of the six ids makes bind throw instead of
 * returning.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.view.CustomCountDowView;

public final class LayoutChargeTopCornerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomCountDowView countDown;

  @NonNull
  public final ImageView iconPercentTip;

  @NonNull
  public final ImageView iconSeal;

  @NonNull
  public final TextView percent;

  @NonNull
  public final TextView specialCorner;

  @NonNull
  public final TextView tip;

  /**
   * Private; bind calls it only after all six lookups have succeeded, so the fields are copied
   * without checks.
   */
  private LayoutChargeTopCornerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomCountDowView countDown, @NonNull ImageView iconPercentTip,
      @NonNull ImageView iconSeal, @NonNull TextView percent, @NonNull TextView specialCorner,
      @NonNull TextView tip) {
    this.rootView = rootView;
    this.countDown = countDown;
    this.iconPercentTip = iconPercentTip;
    this.iconSeal = iconSeal;
    this.percent = percent;
    this.specialCorner = specialCorner;
    this.tip = tip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChargeTopCornerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the caller to place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChargeTopCornerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; a given parent only shapes
    // its layout params.
    View root = inflater.inflate(R.layout.layout_charge_top_corner, parent, false);
    // A true attachToParent with a null parent fails at addView, so a parent is required whenever
    // attaching is asked for.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChargeTopCornerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    missingId: {
      // Each lookup first stores its id so that a break leaves id naming the missing view for the
      // throw below.
      id = R.id.count_down;
      CustomCountDowView countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.icon_percent_tip;
      ImageView iconPercentTip = ViewBindings.findChildViewById(rootView, id);
      if (iconPercentTip == null) {
        break missingId;
      }

      id = R.id.icon_seal;
      ImageView iconSeal = ViewBindings.findChildViewById(rootView, id);
      if (iconSeal == null) {
        break missingId;
      }

      id = R.id.percent;
      TextView percent = ViewBindings.findChildViewById(rootView, id);
      if (percent == null) {
        break missingId;
      }

      id = R.id.special_corner;
      TextView specialCorner = ViewBindings.findChildViewById(rootView, id);
      if (specialCorner == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      // Reached only when all six children were found; the cast needs the root to be a
      // ConstraintLayout, otherwise ClassCastException.
      return new LayoutChargeTopCornerBinding((ConstraintLayout) rootView, countDown, iconPercentTip,
          iconSeal, percent, specialCorner, tip);
    }
    // For example, if percent is absent, count_down, icon_percent_tip and icon_seal are found, the
    // fourth lookup breaks, and the message names R.id.percent by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
