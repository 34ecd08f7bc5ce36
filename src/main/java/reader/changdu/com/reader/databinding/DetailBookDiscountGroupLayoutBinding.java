/*
 * Binds the tree of layout detail_book_discount_group_layout, exposing a CustomCountDowView and a
 * TextView under a LinearLayout root. The inflate methods build the tree and call bind. bind finds
 * discount_cdv, then title_tv, and throws naming the first one missing.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.commonlib.view.CustomCountDowView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout detail_book_discount_group_layout.
 */
public final class DetailBookDiscountGroupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view under id discount_cdv must be a CustomCountDowView or a subclass, or the assignment
   * from the lookup fails.
   */
  @NonNull
  public final CustomCountDowView discountCdv;

  @NonNull
  public final TextView titleTv;

  private DetailBookDiscountGroupLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CustomCountDowView discountCdv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.discountCdv = discountCdv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailBookDiscountGroupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach, so the caller must add
    // getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailBookDiscountGroupLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.detail_book_discount_group_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBookDiscountGroupLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.discount_cdv;
      CustomCountDowView discountCdv = ViewBindings.findChildViewById(rootView, id);
      if (discountCdv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null views, so neither field of the new holder
      // is null.
      return new DetailBookDiscountGroupLayoutBinding((LinearLayout) rootView, discountCdv, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
