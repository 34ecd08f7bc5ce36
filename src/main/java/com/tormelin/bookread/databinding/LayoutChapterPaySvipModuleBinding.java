/*
 * Holds typed references to the twelve child views of the layout_chapter_pay_svip_module layout,
 * whose root must be a ConstraintLayout. The inflate overloads inflate that layout and hand the
 * root to bind. bind looks up each child id in turn and throws with the resource name of the first
 * missing one. Callers then use the public final fields directly, and they never change after
 * construction.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.bookread.R;
import com.tormelin.common.view.SpaceView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public final class LayoutChapterPaySvipModuleBinding implements ViewBinding {
  /**
   * Returned by getRoot and kept private, so callers reach the root only through the ViewBinding
   * interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView action;

  @NonNull
  public final RoundedImageView bg;

  @NonNull
  public final View bgHighLight;

  @NonNull
  public final TextView corner;

  @NonNull
  public final CustomCountDowView countDown;

  @NonNull
  public final LinearLayout groupCorner;

  @NonNull
  public final ImageView hint;

  @NonNull
  public final View hintDelegateClick;

  @NonNull
  public final ImageView iconSvip;

  @NonNull
  public final SpaceView mask;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private LayoutChapterPaySvipModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView action, @NonNull RoundedImageView bg, @NonNull View bgHighLight,
      @NonNull TextView corner, @NonNull CustomCountDowView countDown,
      @NonNull LinearLayout groupCorner, @NonNull ImageView hint, @NonNull View hintDelegateClick,
      @NonNull ImageView iconSvip, @NonNull SpaceView mask, @NonNull TextView subTitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.bg = bg;
    this.bgHighLight = bgHighLight;
    this.corner = corner;
    this.countDown = countDown;
    this.groupCorner = groupCorner;
    this.hint = hint;
    this.hintDelegateClick = hintDelegateClick;
    this.iconSvip = iconSvip;
    this.mask = mask;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static LayoutChapterPaySvipModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChapterPaySvipModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that layout params are generated for the root, but attaching is
    // always left to the explicit addView below. When attachToParent is true, parent must not be
    // null, or addView throws.
    View root = inflater.inflate(R.layout.layout_chapter_pay_svip_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a view that is already inflated. rootView must be a ConstraintLayout, or the cast in the
   * return throws ClassCastException once all lookups have passed.
   */
  @NonNull
  public static LayoutChapterPaySvipModuleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each id is stored in the shared local before its lookup, so after a break it names exactly
      // the view that was missing. The checks run in field order and stop at the first null.
      id = R.id.action;
      // findChildViewById is generic, so this assignment casts to the declared type. A view of
      // another class under this id throws ClassCastException here rather than breaking out.
      TextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.bg;
      RoundedImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.bg_high_light;
      View bgHighLight = ViewBindings.findChildViewById(rootView, id);
      if (bgHighLight == null) {
        break missingId;
      }

      id = R.id.corner;
      TextView corner = ViewBindings.findChildViewById(rootView, id);
      if (corner == null) {
        break missingId;
      }

      id = R.id.count_down;
      CustomCountDowView countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.group_corner;
      LinearLayout groupCorner = ViewBindings.findChildViewById(rootView, id);
      if (groupCorner == null) {
        break missingId;
      }

      id = R.id.hint;
      ImageView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.hint_delegate_click;
      View hintDelegateClick = ViewBindings.findChildViewById(rootView, id);
      if (hintDelegateClick == null) {
        break missingId;
      }

      id = R.id.icon_svip;
      ImageView iconSvip = ViewBindings.findChildViewById(rootView, id);
      if (iconSvip == null) {
        break missingId;
      }

      id = R.id.mask;
      SpaceView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new LayoutChapterPaySvipModuleBinding((ConstraintLayout) rootView, action, bg,
          bgHighLight, corner, countDown, groupCorner, hint, hintDelegateClick, iconSvip, mask,
          subTitle, title);
    }
    // getResourceName gives the package:type/entry form, so if R.id.hint is absent, the message
    // ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
