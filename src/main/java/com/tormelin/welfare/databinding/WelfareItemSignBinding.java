/*
 * Wraps one inflated sign item layout. inflate creates the view tree and passes its root to bind,
 * which looks up five child views by ID and stores them in final fields next to the root. Callers
 * either inflate through this class or pass an already inflated root to bind. Both routes end in
 * the same lookups, and a missing child stops construction with an exception naming its ID.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_item_sign.
 */
public final class WelfareItemSignBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and reached only through getRoot, so callers attach or remove
   * the whole item as one view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnGroup;

  @NonNull
  public final ImageView btnHighLight;

  @NonNull
  public final TextView signBtn;

  @NonNull
  public final TextView subTitleTv;

  @NonNull
  public final TextView titleTv;

  private WelfareItemSignBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout btnGroup,
      @NonNull ImageView btnHighLight, @NonNull TextView signBtn, @NonNull TextView subTitleTv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.btnGroup = btnGroup;
    this.btnHighLight = btnHighLight;
    this.signBtn = signBtn;
    this.subTitleTv = subTitleTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareItemSignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareItemSignBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so the parent only supplies layout
    // params and the view is then added explicitly; this means attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.welfare_item_sign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareItemSignBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that returns null breaks out of this block to the error path. Because id is
    // assigned just before each lookup, it still names the first view not found; for example, if
    // sign_btn is absent, the message reports that ID.
    missingId: {
      id = R.id.btn_group;
      FrameLayout btnGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnGroup == null) {
        break missingId;
      }

      id = R.id.btn_high_light;
      ImageView btnHighLight = ViewBindings.findChildViewById(rootView, id);
      if (btnHighLight == null) {
        break missingId;
      }

      id = R.id.sign_btn;
      TextView signBtn = ViewBindings.findChildViewById(rootView, id);
      if (signBtn == null) {
        break missingId;
      }

      id = R.id.sub_title_tv;
      TextView subTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all five views were found; the root must be a LinearLayout or this cast
      // throws ClassCastException.
      return new WelfareItemSignBinding((LinearLayout) rootView, btnGroup, btnHighLight, signBtn,
          subTitleTv, titleTv);
    }
    // Turns the failing numeric ID into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
