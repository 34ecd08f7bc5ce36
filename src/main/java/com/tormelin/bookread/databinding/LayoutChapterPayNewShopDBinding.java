/*
 * Binds the views of the chapter pay shop layout to typed fields, so callers reach them without
 * repeated lookups. Callers either inflate the layout through one of the two inflate methods, both
 * of which end in bind, or hand an already inflated root to bind directly. bind resolves ten child
 * IDs in a fixed order and builds the object through the private constructor, so every instance
 * holds all ten views. If any lookup fails, bind throws instead of returning a partial binding.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.tormelin.bookread.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.zone.adapter.creator.widget.CustomNestedScrollView;

/**
 * Holds the views of layout layout_chapter_pay_new_shop_d.
 */
public final class LayoutChapterPayNewShopDBinding implements ViewBinding {
  /**
   * The view passed to bind, kept so getRoot can hand back the layout's top-level view for adding
   * to a parent or setting as content.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AsyncViewStub avsLayoutActRechargeView;

  @NonNull
  public final RecyclerView coinBundles;

  @NonNull
  public final TextView moreCharge;

  @NonNull
  public final RecyclerView newTabs;

  @NonNull
  public final ConstraintLayout panelPay;

  @NonNull
  public final FrameLayout panelSubModules;

  @NonNull
  public final ViewPager2 panelSubModulesPage;

  @NonNull
  public final RecyclerView panelSubModulesVertical;

  @NonNull
  public final FrameLayout panelTabs;

  @NonNull
  public final CustomNestedScrollView scrollPay;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor itself does no checks.
   */
  private LayoutChapterPayNewShopDBinding(@NonNull LinearLayout rootView,
      @NonNull AsyncViewStub avsLayoutActRechargeView, @NonNull RecyclerView coinBundles,
      @NonNull TextView moreCharge, @NonNull RecyclerView newTabs,
      @NonNull ConstraintLayout panelPay, @NonNull FrameLayout panelSubModules,
      @NonNull ViewPager2 panelSubModulesPage, @NonNull RecyclerView panelSubModulesVertical,
      @NonNull FrameLayout panelTabs, @NonNull CustomNestedScrollView scrollPay) {
    this.rootView = rootView;
    this.avsLayoutActRechargeView = avsLayoutActRechargeView;
    this.coinBundles = coinBundles;
    this.moreCharge = moreCharge;
    this.newTabs = newTabs;
    this.panelPay = panelPay;
    this.panelSubModules = panelSubModules;
    this.panelSubModulesPage = panelSubModulesPage;
    this.panelSubModulesVertical = panelSubModulesVertical;
    this.panelTabs = panelTabs;
    this.scrollPay = scrollPay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating without a parent: the root gets no layout parameters from a container
   * and is not attached anywhere.
   */
  @NonNull
  public static LayoutChapterPayNewShopDBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChapterPayNewShopDBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build the root's layout
    // parameters from the parent, while attaching is left to the next step.
    View root = inflater.inflate(R.layout.layout_chapter_pay_new_shop_d, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChapterPayNewShopDBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that after a break the error message can name the view that
    // was not found.
    int id;
    // Each lookup breaks out of this labeled block on the first null and skips the rest. For
    // example, if coin_bundles is missing, the search stops there with id still equal to
    // R.id.coin_bundles, and new_tabs and the later IDs are not checked.
    missingId: {
      id = R.id.avs_layout_act_recharge_view;
      AsyncViewStub avsLayoutActRechargeView = ViewBindings.findChildViewById(rootView, id);
      if (avsLayoutActRechargeView == null) {
        break missingId;
      }

      id = R.id.coin_bundles;
      RecyclerView coinBundles = ViewBindings.findChildViewById(rootView, id);
      if (coinBundles == null) {
        break missingId;
      }

      id = R.id.more_charge;
      TextView moreCharge = ViewBindings.findChildViewById(rootView, id);
      if (moreCharge == null) {
        break missingId;
      }

      id = R.id.new_tabs;
      RecyclerView newTabs = ViewBindings.findChildViewById(rootView, id);
      if (newTabs == null) {
        break missingId;
      }

      id = R.id.panel_pay;
      ConstraintLayout panelPay = ViewBindings.findChildViewById(rootView, id);
      if (panelPay == null) {
        break missingId;
      }

      id = R.id.panel_sub_modules;
      FrameLayout panelSubModules = ViewBindings.findChildViewById(rootView, id);
      if (panelSubModules == null) {
        break missingId;
      }

      id = R.id.panel_sub_modules_page;
      ViewPager2 panelSubModulesPage = ViewBindings.findChildViewById(rootView, id);
      if (panelSubModulesPage == null) {
        break missingId;
      }

      id = R.id.panel_sub_modules_vertical;
      RecyclerView panelSubModulesVertical = ViewBindings.findChildViewById(rootView, id);
      if (panelSubModulesVertical == null) {
        break missingId;
      }

      id = R.id.panel_tabs;
      FrameLayout panelTabs = ViewBindings.findChildViewById(rootView, id);
      if (panelTabs == null) {
        break missingId;
      }

      id = R.id.scroll_pay;
      CustomNestedScrollView scrollPay = ViewBindings.findChildViewById(rootView, id);
      if (scrollPay == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new LayoutChapterPayNewShopDBinding((LinearLayout) rootView, avsLayoutActRechargeView,
          coinBundles, moreCharge, newTabs, panelPay, panelSubModules, panelSubModulesPage,
          panelSubModulesVertical, panelTabs, scrollPay);
    }
    // getResourceName gives a name of the form package:id/entry, so the message ends with
    // something like :id/coin_bundles.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
