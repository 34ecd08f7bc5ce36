/*
 * Wraps the view tree of activity_coin_bundle, whose root is a FrameLayout, and exposes fourteen
 * required children. These include two RecyclerViews, an ExpandableHeightListView, a
 * NestedScrollView, three link TextViews and the user-info views. Callers obtain an instance from
 * inflate or bind. bind resolves the ids one by one in the order the fields are declared and
 * constructs the holder only when none is missing. A missing id ends the lookup at once and raises
 * an exception naming it, so callers never see a partly filled holder.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout activity_coin_bundle.
 */
public final class ActivityCoinBundleBinding implements ViewBinding {
  /**
   * Cast from the view handed to bind. getRoot returns it, and it is the object callers add to a
   * window or parent.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView bundles;

  @NonNull
  public final TextView descriptionRight;

  @NonNull
  public final TextView link1;

  @NonNull
  public final TextView link2;

  @NonNull
  public final TextView link3;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final LinearLayout payTips;

  @NonNull
  public final RecyclerView payWays;

  @NonNull
  public final TextView ruleTv;

  @NonNull
  public final ExpandableHeightListView rules;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout userInfoBg;

  @NonNull
  public final TextView userInfoSubTitle;

  @NonNull
  public final TextView userInfoTitle;

  /**
   * Private. bind passes the views here in declaration order, and each one has already been
   * checked for null.
   */
  private ActivityCoinBundleBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView bundles,
      @NonNull TextView descriptionRight, @NonNull TextView link1, @NonNull TextView link2,
      @NonNull TextView link3, @NonNull NavigationBar navigationBar, @NonNull LinearLayout payTips,
      @NonNull RecyclerView payWays, @NonNull TextView ruleTv,
      @NonNull ExpandableHeightListView rules, @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout userInfoBg, @NonNull TextView userInfoSubTitle,
      @NonNull TextView userInfoTitle) {
    this.rootView = rootView;
    this.bundles = bundles;
    this.descriptionRight = descriptionRight;
    this.link1 = link1;
    this.link2 = link2;
    this.link3 = link3;
    this.navigationBar = navigationBar;
    this.payTips = payTips;
    this.payWays = payWays;
    this.ruleTv = ruleTv;
    this.rules = rules;
    this.scrollView = scrollView;
    this.userInfoBg = userInfoBg;
    this.userInfoSubTitle = userInfoSubTitle;
    this.userInfoTitle = userInfoTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoinBundleBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching. The root then has no layout params
    // from a container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoinBundleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is left to the code below, so the
    // returned view is always the layout root, never the parent.
    View root = inflater.inflate(R.layout.activity_coin_bundle, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoinBundleBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block used as an early exit. Each null check breaks to the code after the block
    // instead of returning.
    missingId: {
      // Writing id before each lookup keeps it pointing at the current view, so the error path
      // below can report which one failed.
      id = R.id.bundles;
      RecyclerView bundles = ViewBindings.findChildViewById(rootView, id);
      if (bundles == null) {
        break missingId;
      }

      id = R.id.description_right;
      TextView descriptionRight = ViewBindings.findChildViewById(rootView, id);
      if (descriptionRight == null) {
        break missingId;
      }

      // link1, link2 and link3 are three separate ids. Each is checked on its own, and a missing
      // link2 is reported even when link1 exists.
      id = R.id.link1;
      TextView link1 = ViewBindings.findChildViewById(rootView, id);
      if (link1 == null) {
        break missingId;
      }

      id = R.id.link2;
      TextView link2 = ViewBindings.findChildViewById(rootView, id);
      if (link2 == null) {
        break missingId;
      }

      id = R.id.link3;
      TextView link3 = ViewBindings.findChildViewById(rootView, id);
      if (link3 == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.pay_tips;
      LinearLayout payTips = ViewBindings.findChildViewById(rootView, id);
      if (payTips == null) {
        break missingId;
      }

      id = R.id.pay_ways;
      RecyclerView payWays = ViewBindings.findChildViewById(rootView, id);
      if (payWays == null) {
        break missingId;
      }

      id = R.id.rule_tv;
      TextView ruleTv = ViewBindings.findChildViewById(rootView, id);
      if (ruleTv == null) {
        break missingId;
      }

      id = R.id.rules;
      ExpandableHeightListView rules = ViewBindings.findChildViewById(rootView, id);
      if (rules == null) {
        break missingId;
      }

      // This lookup expects a NestedScrollView. findChildViewById returns the view for this id
      // typed by the variable it is assigned to.
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.user_info_bg;
      LinearLayout userInfoBg = ViewBindings.findChildViewById(rootView, id);
      if (userInfoBg == null) {
        break missingId;
      }

      id = R.id.user_info_sub_title;
      TextView userInfoSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (userInfoSubTitle == null) {
        break missingId;
      }

      id = R.id.user_info_title;
      TextView userInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (userInfoTitle == null) {
        break missingId;
      }

      // Runs only after all fourteen checks pass. It throws ClassCastException if rootView is not
      // a FrameLayout.
      return new ActivityCoinBundleBinding((FrameLayout) rootView, bundles, descriptionRight, link1,
          link2, link3, navigationBar, payTips, payWays, ruleTv, rules, scrollView, userInfoBg,
          userInfoSubTitle, userInfoTitle);
    }
    // Example: if bundles is present but description_right is absent, the second check breaks with
    // id equal to R.id.description_right. The resulting exception message ends with that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
