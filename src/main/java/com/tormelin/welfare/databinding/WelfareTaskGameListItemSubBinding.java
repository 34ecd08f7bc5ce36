/*
 * Wraps a welfare_task_game_list_item_sub tree rooted at a LinearLayout, exposing action, subTitle
 * and title TextViews, head and state ImageViews, and a plain redPoint View. inflate builds the
 * tree, and bind resolves the six children in alphabetical id order before the private constructor
 * stores them.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_task_game_list_item_sub.
 */
public final class WelfareTaskGameListItemSubBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView action;

  @NonNull
  public final ImageView head;

  /**
   * Held as a plain View, so only View-level calls such as setVisibility apply without a cast.
   */
  @NonNull
  public final View redPoint;

  @NonNull
  public final ImageView state;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  private WelfareTaskGameListItemSubBinding(@NonNull LinearLayout rootView,
      @NonNull TextView action, @NonNull ImageView head, @NonNull View redPoint,
      @NonNull ImageView state, @NonNull TextView subTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.head = head;
    this.redPoint = redPoint;
    this.state = state;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareTaskGameListItemSubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareTaskGameListItemSubBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is created unattached and addView is used instead, so the binding's root is always
    // this layout's LinearLayout; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.welfare_task_game_list_item_sub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareTaskGameListItemSubBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup overwrites id before searching; if head were missing, the break would leave id
      // at head after action had already been found.
      id = R.id.action;
      TextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.head;
      ImageView head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = R.id.red_point;
      View redPoint = ViewBindings.findChildViewById(rootView, id);
      if (redPoint == null) {
        break missingId;
      }

      id = R.id.state;
      ImageView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // title is looked up last, so its absence is reported only when the other five were present.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new WelfareTaskGameListItemSubBinding((LinearLayout) rootView, action, head, redPoint,
          state, subTitle, title);
    }
    // getResourceName on the last assigned id yields the name used in the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
