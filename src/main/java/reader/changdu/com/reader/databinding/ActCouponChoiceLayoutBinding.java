/*
 * Creates a typed holder for the views of act_coupon_choice_layout. inflate builds the tree and
 * passes its root to bind, which looks up each id in order and passes the views to the private
 * constructor. The first missing id makes bind throw, so a returned binding never contains an
 * unresolved view.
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
import com.tormelin.common.view.NavigationBar;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_coupon_choice_layout.
 */
public final class ActCouponChoiceLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView couponList;

  @NonNull
  public final TextView hasNoCoupon;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView unuseCoupon;

  /**
   * Called only from bind after every lookup succeeded; the two TextView arguments are positional,
   * so their order in bind decides which field gets which view.
   */
  private ActCouponChoiceLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView couponList, @NonNull TextView hasNoCoupon,
      @NonNull NavigationBar navigationBar, @NonNull TextView unuseCoupon) {
    this.rootView = rootView;
    this.couponList = couponList;
    this.hasNoCoupon = hasNoCoupon;
    this.navigationBar = navigationBar;
    this.unuseCoupon = unuseCoupon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCouponChoiceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCouponChoiceLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_coupon_choice_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActCouponChoiceLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this fixed order, and the first null result stops the rest.
      id = R.id.coupon_list;
      RecyclerView couponList = ViewBindings.findChildViewById(rootView, id);
      if (couponList == null) {
        break missingId;
      }

      id = R.id.has_no_coupon;
      TextView hasNoCoupon = ViewBindings.findChildViewById(rootView, id);
      if (hasNoCoupon == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.unuse_coupon;
      TextView unuseCoupon = ViewBindings.findChildViewById(rootView, id);
      if (unuseCoupon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so binding a tree with any other root class throws
      // ClassCastException.
      return new ActCouponChoiceLayoutBinding((LinearLayout) rootView, couponList, hasNoCoupon,
          navigationBar, unuseCoupon);
    }
    // id still holds the id that failed; for example, unuse_coupon missing gives a message ending
    // with id/unuse_coupon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
