/*
 * Binds the root LinearLayout of one inflated layout to seven typed child views, among them a
 * CountdownView, a RecyclerView, a FrameLayout and a ViewStub. The two inflate methods both finish
 * in bind. bind looks up each child in the order the fields are declared and passes them to the
 * private constructor only when all are present, so no field is null on a returned instance. A
 * missing child stops the lookup at once and is reported by resource name in a
 * NullPointerException.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.commonlib.view.CountdownView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout recharge_coin_fragment.
 */
public final class RechargeCoinFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chargeTipTv;

  @NonNull
  public final CountdownView countdown;

  @NonNull
  public final LinearLayout countdownGroup;

  /**
   * bind can find this stub only while it is still in the hierarchy; once inflated, the stub
   * leaves its parent, so binding the same root again afterwards throws for this id.
   */
  @NonNull
  public final ViewStub panelPayGoogleHuaweiStub;

  @NonNull
  public final FrameLayout payWeb;

  /**
   * Typed only as View, so any widget with this id satisfies the lookup.
   */
  @NonNull
  public final View payWebExtra;

  @NonNull
  public final RecyclerView rechargeList;

  private RechargeCoinFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView chargeTipTv,
      @NonNull CountdownView countdown, @NonNull LinearLayout countdownGroup,
      @NonNull ViewStub panelPayGoogleHuaweiStub, @NonNull FrameLayout payWeb,
      @NonNull View payWebExtra, @NonNull RecyclerView rechargeList) {
    this.rootView = rootView;
    this.chargeTipTv = chargeTipTv;
    this.countdown = countdown;
    this.countdownGroup = countdownGroup;
    this.panelPayGoogleHuaweiStub = panelPayGoogleHuaweiStub;
    this.payWeb = payWeb;
    this.payWebExtra = payWebExtra;
    this.rechargeList = rechargeList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RechargeCoinFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RechargeCoinFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so a true flag adds the root to the parent exactly once,
    // through the addView below.
    View root = inflater.inflate(R.layout.recharge_coin_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RechargeCoinFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.charge_tip_tv;
      TextView chargeTipTv = ViewBindings.findChildViewById(rootView, id);
      if (chargeTipTv == null) {
        break missingId;
      }

      id = R.id.countdown;
      // The generic lookup returns whatever type the variable expects, so a view with this id of
      // another type gives ClassCastException here instead of a null and the missing-id message.
      CountdownView countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.countdown_group;
      LinearLayout countdownGroup = ViewBindings.findChildViewById(rootView, id);
      if (countdownGroup == null) {
        break missingId;
      }

      id = R.id.panel_pay_google_huawei_stub;
      ViewStub panelPayGoogleHuaweiStub = ViewBindings.findChildViewById(rootView, id);
      if (panelPayGoogleHuaweiStub == null) {
        break missingId;
      }

      id = R.id.pay_web;
      FrameLayout payWeb = ViewBindings.findChildViewById(rootView, id);
      if (payWeb == null) {
        break missingId;
      }

      id = R.id.pay_web_extra;
      View payWebExtra = ViewBindings.findChildViewById(rootView, id);
      if (payWebExtra == null) {
        break missingId;
      }

      id = R.id.recharge_list;
      RecyclerView rechargeList = ViewBindings.findChildViewById(rootView, id);
      if (rechargeList == null) {
        break missingId;
      }

      return new RechargeCoinFragmentBinding((LinearLayout) rootView, chargeTipTv, countdown, countdownGroup,
          panelPayGoogleHuaweiStub, payWeb, payWebExtra, rechargeList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
