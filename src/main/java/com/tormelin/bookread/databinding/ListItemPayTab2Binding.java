/*
 * Binds one pay tab list item: a FrameLayout root containing dis_tv, icon_img and tip_style_bg.
 * inflate inflates the row, attaches it only on request, and calls bind, which resolves the three
 * IDs in order and constructs the binding once all are present.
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
 * Holds the views of layout list_item_pay_tab_2.
 */
public final class ListItemPayTab2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView disTv;

  @NonNull
  public final ImageView iconImg;

  /**
   * A FrameLayout child, distinct from the FrameLayout root that getRoot returns.
   */
  @NonNull
  public final FrameLayout tipStyleBg;

  private ListItemPayTab2Binding(@NonNull FrameLayout rootView, @NonNull TextView disTv,
      @NonNull ImageView iconImg, @NonNull FrameLayout tipStyleBg) {
    this.rootView = rootView;
    this.disTv = disTv;
    this.iconImg = iconImg;
    this.tipStyleBg = tipStyleBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPayTab2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPayTab2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the returned View is the row's root; a true value would make
    // inflate return the parent instead.
    View root = inflater.inflate(R.layout.list_item_pay_tab_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPayTab2Binding bind(@NonNull View rootView) {
    int id;
    // If icon_img is absent, dis_tv resolves, the second check breaks out, and tip_style_bg is not
    // searched; the message then names icon_img.
    missingId: {
      id = R.id.dis_tv;
      TextView disTv = ViewBindings.findChildViewById(rootView, id);
      if (disTv == null) {
        break missingId;
      }

      id = R.id.icon_img;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      id = R.id.tip_style_bg;
      FrameLayout tipStyleBg = ViewBindings.findChildViewById(rootView, id);
      if (tipStyleBg == null) {
        break missingId;
      }

      return new ListItemPayTab2Binding((FrameLayout) rootView, disTv, iconImg, tipStyleBg);
    }
    // getResourceName on the root's resources converts the failed int ID into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
