/*
 * Creates a typed holder for the views of act_charge_layout_new. inflate builds the tree and
 * passes its root to bind, which resolves each id in order and hands the views to the private
 * constructor. If any id is missing, bind throws instead of returning a partly filled binding.
 * getRoot returns the LinearLayout root.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.lucode.hackware.magicindicator.MagicIndicator;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_charge_layout_new.
 */
public final class ActChargeLayoutNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aliPay;

  /**
   * Typed as FrameLayout, so the layout must declare that class or a subclass for this id, or the
   * assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final FrameLayout container;

  /**
   * A placeholder; once inflated it leaves the tree, and only the View returned by its inflate
   * reaches the new content.
   */
  @NonNull
  public final ViewStub panelPayGoogleHuaweiStub;

  @NonNull
  public final LinearLayout payGroup;

  @NonNull
  public final LinearLayout payWayInland;

  /**
   * A tab indicator view from the magicindicator library, bound like any other view by its id.
   */
  @NonNull
  public final MagicIndicator rechargeTab;

  @NonNull
  public final TextView wxPay;

  private ActChargeLayoutNewBinding(@NonNull LinearLayout rootView, @NonNull TextView aliPay,
      @NonNull FrameLayout container, @NonNull ViewStub panelPayGoogleHuaweiStub,
      @NonNull LinearLayout payGroup, @NonNull LinearLayout payWayInland,
      @NonNull MagicIndicator rechargeTab, @NonNull TextView wxPay) {
    this.rootView = rootView;
    this.aliPay = aliPay;
    this.container = container;
    this.panelPayGoogleHuaweiStub = panelPayGoogleHuaweiStub;
    this.payGroup = payGroup;
    this.payWayInland = payWayInland;
    this.rechargeTab = rechargeTab;
    this.wxPay = wxPay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActChargeLayoutNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChargeLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies LayoutParams; attaching is done explicitly below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.act_charge_layout_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActChargeLayoutNewBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out of this block with id still holding the failing lookup.
    missingId: {
      id = R.id.ali_pay;
      TextView aliPay = ViewBindings.findChildViewById(rootView, id);
      if (aliPay == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.panel_pay_google_huawei_stub;
      ViewStub panelPayGoogleHuaweiStub = ViewBindings.findChildViewById(rootView, id);
      if (panelPayGoogleHuaweiStub == null) {
        break missingId;
      }

      id = R.id.pay_group;
      LinearLayout payGroup = ViewBindings.findChildViewById(rootView, id);
      if (payGroup == null) {
        break missingId;
      }

      id = R.id.pay_way_inland;
      LinearLayout payWayInland = ViewBindings.findChildViewById(rootView, id);
      if (payWayInland == null) {
        break missingId;
      }

      id = R.id.recharge_tab;
      MagicIndicator rechargeTab = ViewBindings.findChildViewById(rootView, id);
      if (rechargeTab == null) {
        break missingId;
      }

      id = R.id.wx_pay;
      TextView wxPay = ViewBindings.findChildViewById(rootView, id);
      if (wxPay == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout requires that the bound tree's root is that class.
      return new ActChargeLayoutNewBinding((LinearLayout) rootView, aliPay, container,
          panelPayGoogleHuaweiStub, payGroup, payWayInland, rechargeTab, wxPay);
    }
    // For example, if the id wx_pay is missing, the message ends with the resource name for
    // id/wx_pay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
