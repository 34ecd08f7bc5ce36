/*
 * Creates a typed holder for the views of act_coupon_detail_layout, including a MagicIndicator tab
 * strip and a SmartRefreshLayout. inflate builds the tree and passes it to bind, which resolves
 * each id in order and constructs the binding only when all of them are found. Otherwise bind
 * throws a NullPointerException that names the missing id. getRoot returns the LinearLayout root.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tormelin.common.view.NavigationBar;
import net.lucode.hackware.magicindicator.MagicIndicator;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_coupon_detail_layout.
 */
public final class ActCouponDetailLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MagicIndicator couponTab;

  @NonNull
  public final TextView hasNoCoupon;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final NavigationBar navigationBar;

  /**
   * Typed as the refresh container from the smart refresh layout library; the layout must declare
   * that class here, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SmartRefreshLayout refreshGroup;

  private ActCouponDetailLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MagicIndicator couponTab, @NonNull TextView hasNoCoupon, @NonNull RecyclerView list,
      @NonNull NavigationBar navigationBar, @NonNull SmartRefreshLayout refreshGroup) {
    this.rootView = rootView;
    this.couponTab = couponTab;
    this.hasNoCoupon = hasNoCoupon;
    this.list = list;
    this.navigationBar = navigationBar;
    this.refreshGroup = refreshGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCouponDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCouponDetailLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies LayoutParams only; the root is added to it below when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.act_coupon_detail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActCouponDetailLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.coupon_tab;
      MagicIndicator couponTab = ViewBindings.findChildViewById(rootView, id);
      if (couponTab == null) {
        break missingId;
      }

      id = R.id.has_no_coupon;
      TextView hasNoCoupon = ViewBindings.findChildViewById(rootView, id);
      if (hasNoCoupon == null) {
        break missingId;
      }

      // The lookup uses the bare id list; it must be unique under this root, since
      // findChildViewById returns a single match.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.refresh_group;
      SmartRefreshLayout refreshGroup = ViewBindings.findChildViewById(rootView, id);
      if (refreshGroup == null) {
        break missingId;
      }

      // Reached only after all five lookups returned non-null; the cast requires a LinearLayout
      // root.
      return new ActCouponDetailLayoutBinding((LinearLayout) rootView, couponTab, hasNoCoupon, list,
          navigationBar, refreshGroup);
    }
    // id keeps the failing lookup; for example, a missing refresh_group yields a message ending
    // with id/refresh_group.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
