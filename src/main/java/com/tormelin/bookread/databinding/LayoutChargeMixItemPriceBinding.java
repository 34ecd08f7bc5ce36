/*
 * Binds a price row layout made of a LinearLayout root with three children: a RollingTextView
 * named action and two text views, origin and suffix. inflate and bind work as a pair: bind
 * resolves the three IDs in order and fails on the first one that is absent.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;
import com.tormelin.widgets.RollingTextView;

/**
 * Holds the views of layout layout_charge_mix_item_price.
 */
public final class LayoutChargeMixItemPriceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as RollingTextView rather than TextView, so callers reach its methods without a cast; a
   * found view of another class fails the cast in bind.
   */
  @NonNull
  public final RollingTextView action;

  @NonNull
  public final TextView origin;

  @NonNull
  public final TextView suffix;

  private LayoutChargeMixItemPriceBinding(@NonNull LinearLayout rootView, @NonNull RollingTextView action,
      @NonNull TextView origin, @NonNull TextView suffix) {
    this.rootView = rootView;
    this.action = action;
    this.origin = origin;
    this.suffix = suffix;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChargeMixItemPriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChargeMixItemPriceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root the parent's layout
    // parameters, and addView below then uses them.
    View root = inflater.inflate(R.layout.layout_charge_mix_item_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChargeMixItemPriceBinding bind(@NonNull View rootView) {
    int id;
    // With action found but origin missing, the block exits at the second check, suffix is not
    // looked up, and the error names origin.
    missingId: {
      id = R.id.action;
      RollingTextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.origin;
      TextView origin = ViewBindings.findChildViewById(rootView, id);
      if (origin == null) {
        break missingId;
      }

      id = R.id.suffix;
      TextView suffix = ViewBindings.findChildViewById(rootView, id);
      if (suffix == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of another class throws ClassCastException here.
      return new LayoutChargeMixItemPriceBinding((LinearLayout) rootView, action, origin, suffix);
    }
    // id holds the failed lookup's ID at this point, and getResourceName turns it into readable
    // text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
