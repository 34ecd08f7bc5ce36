/*
 * Binds the child views of the layout_pay_card_new layout to typed final fields, so callers reach
 * each part of the card without repeated lookups. Both inflate overloads inflate the layout,
 * optionally add it to a parent, and pass the root to bind. bind looks up each required child by
 * id in turn and builds the object only when every lookup succeeds. If any child is missing, bind
 * throws an exception naming the first absent id, and no object is produced. getRoot returns the
 * top ConstraintLayout that bind was given.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.bookread.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.widgets.RollingTextView;
import com.tormelin.widgets.SimpleTextView;
import com.tormelin.widgets.SpaceView;

public final class LayoutPayCardNewBinding implements ViewBinding {
  /**
   * The view passed to bind, held as the layout's top container and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RollingTextView action;

  @NonNull
  public final SpaceView bgView;

  @NonNull
  public final ImageView dividerFree;

  @NonNull
  public final ImageView dividerGift;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so hiding it hides
   * that whole set of card elements at once.
   */
  @NonNull
  public final Group groupFreeCard;

  @NonNull
  public final Group groupOnceGift;

  @NonNull
  public final SpaceView highLight;

  @NonNull
  public final ImageView iconFreeCard;

  @NonNull
  public final ImageView iconOnceGift;

  @NonNull
  public final ImageView iconOnceMoney;

  @NonNull
  public final TextView ivTip;

  @NonNull
  public final SpaceView mask;

  @NonNull
  public final TextView origin;

  @NonNull
  public final SpaceView stateDefault;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView suffix;

  @NonNull
  public final AsyncViewStub topGroup;

  @NonNull
  public final SimpleTextView txtFreeCard;

  @NonNull
  public final SimpleTextView txtOnceGift;

  @NonNull
  public final SimpleTextView txtOnceMoney;

  /**
   * Private, so bind is the only way to create an instance; every field is therefore a view that
   * was actually found.
   */
  private LayoutPayCardNewBinding(@NonNull ConstraintLayout rootView, @NonNull RollingTextView action,
      @NonNull SpaceView bgView, @NonNull ImageView dividerFree, @NonNull ImageView dividerGift,
      @NonNull Group groupFreeCard, @NonNull Group groupOnceGift, @NonNull SpaceView highLight,
      @NonNull ImageView iconFreeCard, @NonNull ImageView iconOnceGift,
      @NonNull ImageView iconOnceMoney, @NonNull TextView ivTip, @NonNull SpaceView mask,
      @NonNull TextView origin, @NonNull SpaceView stateDefault, @NonNull TextView subTitle,
      @NonNull TextView suffix, @NonNull AsyncViewStub topGroup,
      @NonNull SimpleTextView txtFreeCard, @NonNull SimpleTextView txtOnceGift,
      @NonNull SimpleTextView txtOnceMoney) {
    this.rootView = rootView;
    this.action = action;
    this.bgView = bgView;
    this.dividerFree = dividerFree;
    this.dividerGift = dividerGift;
    this.groupFreeCard = groupFreeCard;
    this.groupOnceGift = groupOnceGift;
    this.highLight = highLight;
    this.iconFreeCard = iconFreeCard;
    this.iconOnceGift = iconOnceGift;
    this.iconOnceMoney = iconOnceMoney;
    this.ivTip = ivTip;
    this.mask = mask;
    this.origin = origin;
    this.stateDefault = stateDefault;
    this.subTitle = subTitle;
    this.suffix = suffix;
    this.topGroup = topGroup;
    this.txtFreeCard = txtFreeCard;
    this.txtOnceGift = txtOnceGift;
    this.txtOnceMoney = txtOnceMoney;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching, so the root's layout parameters are not resolved
   * against any container.
   */
  @NonNull
  public static LayoutPayCardNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPayCardNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view afterwards; a non-null parent still supplies
    // layout parameters, but asking to attach with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_pay_card_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPayCardNewBinding bind(@NonNull View rootView) {
    // Holds the id being checked, so that after leaving the labeled block it still names the view
    // that was not found.
    int id;
    // Each failed lookup breaks out of this block to the error path; the return inside is reached
    // only when all 20 children are present.
    missingId: {
      id = R.id.action;
      // The result is cast to the declared type on assignment, so a view with this id but a
      // different class raises ClassCastException rather than counting as missing.
      RollingTextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.bg_view;
      SpaceView bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.divider_free;
      ImageView dividerFree = ViewBindings.findChildViewById(rootView, id);
      if (dividerFree == null) {
        break missingId;
      }

      id = R.id.divider_gift;
      ImageView dividerGift = ViewBindings.findChildViewById(rootView, id);
      if (dividerGift == null) {
        break missingId;
      }

      id = R.id.group_free_card;
      Group groupFreeCard = ViewBindings.findChildViewById(rootView, id);
      if (groupFreeCard == null) {
        break missingId;
      }

      id = R.id.group_once_gift;
      Group groupOnceGift = ViewBindings.findChildViewById(rootView, id);
      if (groupOnceGift == null) {
        break missingId;
      }

      id = R.id.high_light;
      SpaceView highLight = ViewBindings.findChildViewById(rootView, id);
      if (highLight == null) {
        break missingId;
      }

      id = R.id.icon_free_card;
      ImageView iconFreeCard = ViewBindings.findChildViewById(rootView, id);
      if (iconFreeCard == null) {
        break missingId;
      }

      id = R.id.icon_once_gift;
      ImageView iconOnceGift = ViewBindings.findChildViewById(rootView, id);
      if (iconOnceGift == null) {
        break missingId;
      }

      id = R.id.icon_once_money;
      ImageView iconOnceMoney = ViewBindings.findChildViewById(rootView, id);
      if (iconOnceMoney == null) {
        break missingId;
      }

      id = R.id.iv_tip;
      TextView ivTip = ViewBindings.findChildViewById(rootView, id);
      if (ivTip == null) {
        break missingId;
      }

      id = R.id.mask;
      SpaceView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.origin;
      TextView origin = ViewBindings.findChildViewById(rootView, id);
      if (origin == null) {
        break missingId;
      }

      id = R.id.state_default;
      SpaceView stateDefault = ViewBindings.findChildViewById(rootView, id);
      if (stateDefault == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.suffix;
      TextView suffix = ViewBindings.findChildViewById(rootView, id);
      if (suffix == null) {
        break missingId;
      }

      id = R.id.top_group;
      AsyncViewStub topGroup = ViewBindings.findChildViewById(rootView, id);
      if (topGroup == null) {
        break missingId;
      }

      id = R.id.txt_free_card;
      SimpleTextView txtFreeCard = ViewBindings.findChildViewById(rootView, id);
      if (txtFreeCard == null) {
        break missingId;
      }

      id = R.id.txt_once_gift;
      SimpleTextView txtOnceGift = ViewBindings.findChildViewById(rootView, id);
      if (txtOnceGift == null) {
        break missingId;
      }

      id = R.id.txt_once_money;
      SimpleTextView txtOnceMoney = ViewBindings.findChildViewById(rootView, id);
      if (txtOnceMoney == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a ConstraintLayout.
      return new LayoutPayCardNewBinding((ConstraintLayout) rootView, action, bgView, dividerFree,
          dividerGift, groupFreeCard, groupOnceGift, highLight, iconFreeCard, iconOnceGift,
          iconOnceMoney, ivTip, mask, origin, stateDefault, subTitle, suffix, topGroup,
          txtFreeCard, txtOnceGift, txtOnceMoney);
    }
    // Converts the numeric id into its full resource name so the exception message identifies
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
