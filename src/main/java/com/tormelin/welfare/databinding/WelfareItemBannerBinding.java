/*
 * Binds welfare_item_banner, a FrameLayout root holding a ViewPager2 banner_list and a
 * RecyclerView indicator. Both inflate overloads end in bind, which resolves banner_list and then
 * indicator. It throws a NullPointerException naming the first missing ID.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_item_banner.
 */
public final class WelfareItemBannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 bannerList;

  @NonNull
  public final RecyclerView indicator;

  private WelfareItemBannerBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 bannerList,
      @NonNull RecyclerView indicator) {
    this.rootView = rootView;
    this.bannerList = bannerList;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent shapes the root's layout params during inflation; addView runs only when attachToParent
   * is true.
   */
  @NonNull
  public static WelfareItemBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_item_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareItemBannerBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before each lookup, a missing indicator leaves id at R.id.indicator when
    // the break skips the constructor.
    missingId: {
      id = R.id.banner_list;
      ViewPager2 bannerList = ViewBindings.findChildViewById(rootView, id);
      if (bannerList == null) {
        break missingId;
      }

      id = R.id.indicator;
      RecyclerView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // Both children are non-null here; the root cast throws ClassCastException if the root is
      // not a FrameLayout.
      return new WelfareItemBannerBinding((FrameLayout) rootView, bannerList, indicator);
    }
    // Reached only after a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
