/*
 * Wraps a welfare_sign_make_up_group_item tree rooted at a LinearLayout, exposing a FrameLayout
 * btnGroup, three ImageViews, five TextViews and nested bindings for the num1, num2 and num4
 * groups. inflate produces the tree, and bind resolves the twelve children by id in the order the
 * fields are declared, building the nested bindings as it goes. Only once all are found does the
 * private constructor receive them, and callers then read the public fields directly.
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
 * Holds the views of layout welfare_sign_make_up_group_item.
 */
public final class WelfareSignMakeUpGroupItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * If the view with id btn_group is not a FrameLayout, the assignment in bind throws
   * ClassCastException rather than taking the missing-view path.
   */
  @NonNull
  public final FrameLayout btnGroup;

  @NonNull
  public final ImageView btnHighLight;

  @NonNull
  public final ImageView completeImg;

  @NonNull
  public final TextView makeUpBtn;

  @NonNull
  public final TextView makeUpFlag;

  @NonNull
  public final ImageView makeUpImg;

  @NonNull
  public final WelfareSignNum1GroupBinding num1Group;

  @NonNull
  public final WelfareSignNum2GroupBinding num2Group;

  @NonNull
  public final WelfareSignNum4GroupBinding num4Group;

  @NonNull
  public final TextView signBtn;

  @NonNull
  public final TextView subTitleTv;

  @NonNull
  public final TextView titleTv;

  private WelfareSignMakeUpGroupItemBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnGroup, @NonNull ImageView btnHighLight,
      @NonNull ImageView completeImg, @NonNull TextView makeUpBtn, @NonNull TextView makeUpFlag,
      @NonNull ImageView makeUpImg, @NonNull WelfareSignNum1GroupBinding num1Group,
      @NonNull WelfareSignNum2GroupBinding num2Group,
      @NonNull WelfareSignNum4GroupBinding num4Group, @NonNull TextView signBtn,
      @NonNull TextView subTitleTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.btnGroup = btnGroup;
    this.btnHighLight = btnHighLight;
    this.completeImg = completeImg;
    this.makeUpBtn = makeUpBtn;
    this.makeUpFlag = makeUpFlag;
    this.makeUpImg = makeUpImg;
    this.num1Group = num1Group;
    this.num2Group = num2Group;
    this.num4Group = num4Group;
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
  public static WelfareSignMakeUpGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignMakeUpGroupItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated without attaching so the returned view is always this layout's own
    // LinearLayout root, even when a parent is given; inflating with attach true would return the
    // parent instead, and bind would then be handed the wrong tree.
    View root = inflater.inflate(R.layout.welfare_sign_make_up_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignMakeUpGroupItemBinding bind(@NonNull View rootView) {
    int id;
    // If both make_up_img and sign_btn were missing, the break happens at make_up_img, whose name
    // is reported; sign_btn is never looked up.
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

      id = R.id.complete_img;
      ImageView completeImg = ViewBindings.findChildViewById(rootView, id);
      if (completeImg == null) {
        break missingId;
      }

      id = R.id.make_up_btn;
      TextView makeUpBtn = ViewBindings.findChildViewById(rootView, id);
      if (makeUpBtn == null) {
        break missingId;
      }

      id = R.id.make_up_flag;
      TextView makeUpFlag = ViewBindings.findChildViewById(rootView, id);
      if (makeUpFlag == null) {
        break missingId;
      }

      id = R.id.make_up_img;
      ImageView makeUpImg = ViewBindings.findChildViewById(rootView, id);
      if (makeUpImg == null) {
        break missingId;
      }

      id = R.id.num1_group;
      View num1Group = ViewBindings.findChildViewById(rootView, id);
      if (num1Group == null) {
        break missingId;
      }
      // Nested binds run during the scan, so a broken num1 group aborts with an exception naming
      // its inner id before num2_group, num4_group or the remaining text views are checked.
      WelfareSignNum1GroupBinding binding_num1Group = WelfareSignNum1GroupBinding.bind(num1Group);

      id = R.id.num2_group;
      View num2Group = ViewBindings.findChildViewById(rootView, id);
      if (num2Group == null) {
        break missingId;
      }
      WelfareSignNum2GroupBinding binding_num2Group = WelfareSignNum2GroupBinding.bind(num2Group);

      id = R.id.num4_group;
      View num4Group = ViewBindings.findChildViewById(rootView, id);
      if (num4Group == null) {
        break missingId;
      }
      WelfareSignNum4GroupBinding binding_num4Group = WelfareSignNum4GroupBinding.bind(num4Group);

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

      // All twelve children are non-null at this point, matching the @NonNull fields.
      return new WelfareSignMakeUpGroupItemBinding((LinearLayout) rootView, btnGroup, btnHighLight,
          completeImg, makeUpBtn, makeUpFlag, makeUpImg, binding_num1Group, binding_num2Group,
          binding_num4Group, signBtn, subTitleTv, titleTv);
    }
    // getResourceName turns the failing id into its package:type/name form for the message; this
    // line is reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
