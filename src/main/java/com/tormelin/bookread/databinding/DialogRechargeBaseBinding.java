/*
 * Binds the views of the dialog_recharge_base layout to typed final fields so callers can reach
 * them without their own lookups. A caller either inflates the layout through one of the inflate
 * overloads, both of which end in bind, or passes an already inflated root straight to bind. bind
 * resolves all seventeen children by id before the private constructor runs, so an instance exists
 * only when every child was found and the root is a FrameLayout. The binding holds view references
 * and no other state.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.widgets.RollingTextView;
import com.tormelin.widgets.SimpleTextView;

public final class DialogRechargeBaseBinding implements ViewBinding {
  /**
   * The inflated layout root, reachable only through getRoot; every public field below is looked
   * up beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * card, coin and vip are AsyncViewStub references stored exactly as bind found them; nothing in
   * this class inflates or replaces them.
   */
  @NonNull
  public final AsyncViewStub card;

  @NonNull
  public final ImageView closeIm;

  @NonNull
  public final AsyncViewStub coin;

  @NonNull
  public final CustomCountDowView countDown;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout mainRoot;

  @NonNull
  public final TextView origin;

  @NonNull
  public final ConstraintLayout panelPrice;

  @NonNull
  public final RecyclerView payWay;

  @NonNull
  public final TextView preText;

  @NonNull
  public final RollingTextView price;

  @NonNull
  public final TextView rechargeTip;

  @NonNull
  public final FrameLayout recharges;

  @NonNull
  public final TextView saleTv;

  @NonNull
  public final TextView subText;

  @NonNull
  public final SimpleTextView title;

  @NonNull
  public final AsyncViewStub vip;

  /**
   * Private, so bind is the only path to an instance; it stores each reference unchanged and
   * checks nothing, relying on bind having already rejected nulls.
   */
  private DialogRechargeBaseBinding(@NonNull FrameLayout rootView, @NonNull AsyncViewStub card,
      @NonNull ImageView closeIm, @NonNull AsyncViewStub coin,
      @NonNull CustomCountDowView countDown, @NonNull ImageView icon,
      @NonNull ConstraintLayout mainRoot, @NonNull TextView origin,
      @NonNull ConstraintLayout panelPrice, @NonNull RecyclerView payWay,
      @NonNull TextView preText, @NonNull RollingTextView price,
      @NonNull TextView rechargeTip, @NonNull FrameLayout recharges,
      @NonNull TextView saleTv, @NonNull TextView subText, @NonNull SimpleTextView title,
      @NonNull AsyncViewStub vip) {
    this.rootView = rootView;
    this.card = card;
    this.closeIm = closeIm;
    this.coin = coin;
    this.countDown = countDown;
    this.icon = icon;
    this.mainRoot = mainRoot;
    this.origin = origin;
    this.panelPrice = panelPrice;
    this.payWay = payWay;
    this.preText = preText;
    this.price = price;
    this.rechargeTip = rechargeTip;
    this.recharges = recharges;
    this.saleTv = saleTv;
    this.subText = subText;
    this.title = title;
    this.vip = vip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRechargeBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout attributes take effect only once the root is added to some parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRechargeBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot, even when the caller asked to attach: the parent still
    // supplies the root's layout params, and attaching is done by hand below so the returned View
    // is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_recharge_base, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a layout with a missing child throws only after the root is
    // already attached to parent.
    return bind(root);
  }

  @NonNull
  public static DialogRechargeBaseBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the constructor call and
    // falling through to the throw with id still set to the lookup that failed.
    missingId: {
      // id is assigned before each lookup so that it names the view being searched whenever a
      // break happens.
      id = R.id.card;
      AsyncViewStub card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.close_im;
      ImageView closeIm = ViewBindings.findChildViewById(rootView, id);
      if (closeIm == null) {
        break missingId;
      }

      id = R.id.coin;
      AsyncViewStub coin = ViewBindings.findChildViewById(rootView, id);
      if (coin == null) {
        break missingId;
      }

      id = R.id.count_down;
      CustomCountDowView countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.main_root;
      ConstraintLayout mainRoot = ViewBindings.findChildViewById(rootView, id);
      if (mainRoot == null) {
        break missingId;
      }

      id = R.id.origin;
      TextView origin = ViewBindings.findChildViewById(rootView, id);
      if (origin == null) {
        break missingId;
      }

      id = R.id.panel_price;
      ConstraintLayout panelPrice = ViewBindings.findChildViewById(rootView, id);
      if (panelPrice == null) {
        break missingId;
      }

      id = R.id.pay_way;
      RecyclerView payWay = ViewBindings.findChildViewById(rootView, id);
      if (payWay == null) {
        break missingId;
      }

      id = R.id.pre_text;
      TextView preText = ViewBindings.findChildViewById(rootView, id);
      if (preText == null) {
        break missingId;
      }

      id = R.id.price;
      RollingTextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.recharge_tip;
      TextView rechargeTip = ViewBindings.findChildViewById(rootView, id);
      if (rechargeTip == null) {
        break missingId;
      }

      id = R.id.recharges;
      FrameLayout recharges = ViewBindings.findChildViewById(rootView, id);
      if (recharges == null) {
        break missingId;
      }

      id = R.id.sale_tv;
      TextView saleTv = ViewBindings.findChildViewById(rootView, id);
      if (saleTv == null) {
        break missingId;
      }

      id = R.id.sub_text;
      TextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.title;
      SimpleTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vip;
      AsyncViewStub vip = ViewBindings.findChildViewById(rootView, id);
      if (vip == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null; the cast requires the root to
      // be a FrameLayout, otherwise a ClassCastException is thrown here instead.
      return new DialogRechargeBaseBinding((FrameLayout) rootView, card, closeIm, coin, countDown,
          icon, mainRoot, origin, panelPrice, payWay, preText, price, rechargeTip, recharges,
          saleTv, subText, title, vip);
    }
    // For example, if close_im is absent, card is found, the second lookup breaks, id still holds
    // R.id.close_im, and the message ends with that id's full resource name, of the form
    // package:id/close_im.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
