/*
 * Binds welfare_gift_rule_dialog, a LinearLayout root holding a close ImageView and a content
 * TextView. inflate creates the tree and hands it to bind, which finds close and then content. It
 * builds the binding only if both exist.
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
 * Holds the views of layout welfare_gift_rule_dialog.
 */
public final class WelfareGiftRuleDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView content;

  private WelfareGiftRuleDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
      @NonNull TextView content) {
    this.rootView = rootView;
    this.close = close;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareGiftRuleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with parent for layout params and attaches the root by hand only when attachToParent
   * is true.
   */
  @NonNull
  public static WelfareGiftRuleDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_gift_rule_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareGiftRuleDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order; if close is absent, id still equals R.id.close at the break and
    // content is not searched.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new WelfareGiftRuleDialogBinding((LinearLayout) rootView, close, content);
    }
    // Turns the failed numeric ID into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
