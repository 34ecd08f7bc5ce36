/*
 * Gives typed access to the children of the layout_chapter_pay_1 layout, whose root must be a
 * PayInfoView. The inflate overloads inflate that layout and hand the root to bind, while code
 * that already has the root calls bind directly. bind finds all fifteen children by id and only
 * then builds the binding, throwing on the first one missing. Eight of those children are ViewStub
 * references, stored exactly as found, so any inflation of them happens outside this class.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.readfile.PayInfoView;

public final class LayoutChapterPay1Binding implements ViewBinding {
  /**
   * Typed as PayInfoView, so getRoot gives callers that class without a cast.
   */
  @NonNull
  private final PayInfoView rootView;

  @NonNull
  public final TextView checkHint;

  @NonNull
  public final TextView couponUnlock;

  /**
   * The ViewStub fields are looked up while the stubs are still in the hierarchy; once a stub is
   * inflated it removes itself from its parent, so calling bind again on the same root afterwards
   * finds some other view for that id, or none.
   */
  @NonNull
  public final ViewStub fullBuy;

  @NonNull
  public final ImageView imgCheckHint;

  @NonNull
  public final TextView msgUnlock;

  @NonNull
  public final LinearLayout panelCheckHint;

  @NonNull
  public final ViewStub panelCoinPackStub;

  @NonNull
  public final ViewStub panelPayStub;

  @NonNull
  public final ViewStub panelUnlockStub;

  @NonNull
  public final ViewStub panelVip;

  @NonNull
  public final ViewStub panelWatchAdsStub;

  @NonNull
  public final ViewStub panelWatchAdsUnEnableStub;

  @NonNull
  public final TextView unlock;

  @NonNull
  public final TextView unlockHint;

  @NonNull
  public final ViewStub watchAd;

  /**
   * Private; only bind calls it, after every argument has been checked against null, so the
   * constructor just copies the references.
   */
  private LayoutChapterPay1Binding(@NonNull PayInfoView rootView, @NonNull TextView checkHint,
      @NonNull TextView couponUnlock, @NonNull ViewStub fullBuy, @NonNull ImageView imgCheckHint,
      @NonNull TextView msgUnlock, @NonNull LinearLayout panelCheckHint,
      @NonNull ViewStub panelCoinPackStub, @NonNull ViewStub panelPayStub,
      @NonNull ViewStub panelUnlockStub, @NonNull ViewStub panelVip,
      @NonNull ViewStub panelWatchAdsStub, @NonNull ViewStub panelWatchAdsUnEnableStub,
      @NonNull TextView unlock, @NonNull TextView unlockHint, @NonNull ViewStub watchAd) {
    this.rootView = rootView;
    this.checkHint = checkHint;
    this.couponUnlock = couponUnlock;
    this.fullBuy = fullBuy;
    this.imgCheckHint = imgCheckHint;
    this.msgUnlock = msgUnlock;
    this.panelCheckHint = panelCheckHint;
    this.panelCoinPackStub = panelCoinPackStub;
    this.panelPayStub = panelPayStub;
    this.panelUnlockStub = panelUnlockStub;
    this.panelVip = panelVip;
    this.panelWatchAdsStub = panelWatchAdsStub;
    this.panelWatchAdsUnEnableStub = panelWatchAdsUnEnableStub;
    this.unlock = unlock;
    this.unlockHint = unlockHint;
    this.watchAd = watchAd;
  }

  @Override
  @NonNull
  public PayInfoView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChapterPay1Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller adds the root wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChapterPay1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout root itself; the
    // parent, when given, is used only to build that root's layout params.
    View root = inflater.inflate(R.layout.layout_chapter_pay_1, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers must pass a parent
    // whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so the id checks in bind apply equally to freshly inflated
    // and externally supplied roots.
    return bind(root);
  }

  @NonNull
  public static LayoutChapterPay1Binding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    // A break anywhere in this block skips the return and lands on the throw below, with id left
    // at the lookup that failed.
    missingId: {
      id = R.id.check_hint;
      TextView checkHint = ViewBindings.findChildViewById(rootView, id);
      if (checkHint == null) {
        break missingId;
      }

      id = R.id.coupon_unlock;
      TextView couponUnlock = ViewBindings.findChildViewById(rootView, id);
      if (couponUnlock == null) {
        break missingId;
      }

      id = R.id.full_buy;
      ViewStub fullBuy = ViewBindings.findChildViewById(rootView, id);
      if (fullBuy == null) {
        break missingId;
      }

      id = R.id.img_check_hint;
      ImageView imgCheckHint = ViewBindings.findChildViewById(rootView, id);
      if (imgCheckHint == null) {
        break missingId;
      }

      id = R.id.msg_unlock;
      TextView msgUnlock = ViewBindings.findChildViewById(rootView, id);
      if (msgUnlock == null) {
        break missingId;
      }

      id = R.id.panel_check_hint;
      LinearLayout panelCheckHint = ViewBindings.findChildViewById(rootView, id);
      if (panelCheckHint == null) {
        break missingId;
      }

      id = R.id.panel_coin_pack_stub;
      ViewStub panelCoinPackStub = ViewBindings.findChildViewById(rootView, id);
      if (panelCoinPackStub == null) {
        break missingId;
      }

      id = R.id.panel_pay_stub;
      ViewStub panelPayStub = ViewBindings.findChildViewById(rootView, id);
      if (panelPayStub == null) {
        break missingId;
      }

      id = R.id.panel_unlock_stub;
      ViewStub panelUnlockStub = ViewBindings.findChildViewById(rootView, id);
      if (panelUnlockStub == null) {
        break missingId;
      }

      id = R.id.panel_vip;
      ViewStub panelVip = ViewBindings.findChildViewById(rootView, id);
      if (panelVip == null) {
        break missingId;
      }

      id = R.id.panel_watch_ads_stub;
      ViewStub panelWatchAdsStub = ViewBindings.findChildViewById(rootView, id);
      if (panelWatchAdsStub == null) {
        break missingId;
      }

      id = R.id.panel_watch_ads_un_enable_stub;
      ViewStub panelWatchAdsUnEnableStub = ViewBindings.findChildViewById(rootView, id);
      if (panelWatchAdsUnEnableStub == null) {
        break missingId;
      }

      id = R.id.unlock;
      TextView unlock = ViewBindings.findChildViewById(rootView, id);
      if (unlock == null) {
        break missingId;
      }

      id = R.id.unlock_hint;
      TextView unlockHint = ViewBindings.findChildViewById(rootView, id);
      if (unlockHint == null) {
        break missingId;
      }

      id = R.id.watch_ad;
      ViewStub watchAd = ViewBindings.findChildViewById(rootView, id);
      if (watchAd == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the cast throws ClassCastException if the
      // root is not a PayInfoView.
      return new LayoutChapterPay1Binding((PayInfoView) rootView, checkHint, couponUnlock, fullBuy,
          imgCheckHint, msgUnlock, panelCheckHint, panelCoinPackStub, panelPayStub, panelUnlockStub,
          panelVip, panelWatchAdsStub, panelWatchAdsUnEnableStub, unlock, unlockHint, watchAd);
    }
    // If panel_vip is missing, the nine lookups before it succeed, the tenth breaks with id equal
    // to R.id.panel_vip, and that resource name is what the message reports.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so neither bind nor inflate declares it; it surfaces to
    // whichever code inflated or bound the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
