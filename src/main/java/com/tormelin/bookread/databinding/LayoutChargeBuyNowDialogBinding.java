/*
 * Binds the buy-now dialog layout, whose root is a FrameLayout, to nine typed child views,
 * including the buy button, the close image and the items list. inflate inflates the layout,
 * optionally attaches it, and passes the root to bind. bind checks the nine IDs one after another
 * and constructs the binding only when all are found. A missing ID ends the search at that view
 * and raises a NullPointerException naming it, so no field of a returned instance is null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;

/**
 * Holds the views of layout layout_charge_buy_now_dialog.
 */
public final class LayoutChargeBuyNowDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed FrameLayout because bind casts the layout's top element to that
   * class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnBuy;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout groupOneItem;

  @NonNull
  public final RecyclerView items;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView textChapters;

  @NonNull
  public final TextView textChaptersOrigin;

  @NonNull
  public final TextView textExtra;

  @NonNull
  public final TextView title;

  private LayoutChargeBuyNowDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView btnBuy,
      @NonNull ImageView close, @NonNull LinearLayout groupOneItem, @NonNull RecyclerView items,
      @NonNull LinearLayout main, @NonNull TextView textChapters,
      @NonNull TextView textChaptersOrigin, @NonNull TextView textExtra, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.close = close;
    this.groupOneItem = groupOneItem;
    this.items = items;
    this.main = main;
    this.textChapters = textChapters;
    this.textChaptersOrigin = textChaptersOrigin;
    this.textExtra = textExtra;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChargeBuyNowDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChargeBuyNowDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here; the add happens below, so the
    // same bind call follows both the attached and the detached case.
    View root = inflater.inflate(R.layout.layout_charge_buy_now_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChargeBuyNowDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. With btn_buy and close present but group_one_item absent, the
    // block exits at the third check and the error names group_one_item.
    missingId: {
      id = R.id.btn_buy;
      TextView btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.group_one_item;
      LinearLayout groupOneItem = ViewBindings.findChildViewById(rootView, id);
      if (groupOneItem == null) {
        break missingId;
      }

      id = R.id.items;
      RecyclerView items = ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      id = R.id.main;
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.text_chapters;
      TextView textChapters = ViewBindings.findChildViewById(rootView, id);
      if (textChapters == null) {
        break missingId;
      }

      id = R.id.text_chapters_origin;
      TextView textChaptersOrigin = ViewBindings.findChildViewById(rootView, id);
      if (textChaptersOrigin == null) {
        break missingId;
      }

      id = R.id.text_extra;
      TextView textExtra = ViewBindings.findChildViewById(rootView, id);
      if (textExtra == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Both main and the root are layouts, but only rootView is cast to FrameLayout; a root of
      // any other class fails here with ClassCastException.
      return new LayoutChargeBuyNowDialogBinding((FrameLayout) rootView, btnBuy, close,
          groupOneItem, items, main, textChapters, textChaptersOrigin, textExtra, title);
    }
    // Runs only after a break, when id holds the first unresolved ID; getResourceName converts it
    // to text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
