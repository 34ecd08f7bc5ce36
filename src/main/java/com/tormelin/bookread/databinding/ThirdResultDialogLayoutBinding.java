/*
 * Finds the two views of the third_result_dialog_layout layout, btn_ok and cancel, and keeps them
 * as fields of a binding rooted at a LinearLayout. inflate creates the tree, and bind checks both
 * ids, throwing with the name of the first one that is missing.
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

/**
 * Holds the views of layout third_result_dialog_layout.
 */
public final class ThirdResultDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView cancel;

  private ThirdResultDialogLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOk,
      @NonNull TextView cancel) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.cancel = cancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThirdResultDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThirdResultDialogLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only lends layout params here. addView does the attaching, so bind receives the
    // layout root.
    View root = inflater.inflate(R.layout.third_result_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThirdResultDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // If btn_ok is missing, the block is left before cancel is checked, so the message names
    // btn_ok even when both are gone.
    missingId: {
      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // Casting to LinearLayout requires the layout root to be one; any other root class throws
      // ClassCastException.
      return new ThirdResultDialogLayoutBinding((LinearLayout) rootView, btnOk, cancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
