/*
 * View binding for fragment_welfare_layout: a CoordinatorLayout root plus final references to the
 * views inside it. Three of them are ViewStubs, and pointCdv is a nested
 * HmsCountDownLayoutBinding. inflate builds the layout and passes its root to bind. bind looks up
 * every id in a fixed order and builds the binding only when all of them are found. Otherwise it
 * throws a NullPointerException naming the first id that was missing. The constructor's parameter
 * order follows bind's lookup order, not the order in which the fields are declared.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout fragment_welfare_layout.
 */
public final class FragmentWelfareLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Bound from id tab_top_list. It is declared first but looked up last and passed as the last
   * constructor argument.
   */
  @NonNull
  public final RecyclerView tabTopList;

  /**
   * Bound from id tab_list. Like tabTopList, it comes at the end of the constructor's parameters.
   */
  @NonNull
  public final RecyclerView tabList;

  @NonNull
  public final ImageView backItemImgTop;

  @NonNull
  public final ImageView backTopItemImg;

  /**
   * A ViewStub is found only while it is still in the hierarchy, because inflating it replaces it.
   * bind must therefore run before the stub is inflated.
   */
  @NonNull
  public final ViewStub bottomFloatStub;

  @NonNull
  public final LinearLayout cdvBgView;

  @NonNull
  public final LinearLayout cdvViewGroup;

  @NonNull
  public final ImageView coinArrowIm;

  @NonNull
  public final LinearLayout coinGroup;

  @NonNull
  public final TextView coinLabel;

  @NonNull
  public final TextView coinTv;

  /**
   * The same rule as bottomFloatStub applies: the lookup fails once this stub has been inflated.
   */
  @NonNull
  public final ViewStub errorPageCommon;

  @NonNull
  public final ImageView giftArrowIm;

  @NonNull
  public final LinearLayout giftGroup;

  @NonNull
  public final TextView giftLabel;

  @NonNull
  public final TextView giftTv;

  /**
   * Bound from id navigationBar, the only id here written in camel case, so the field name matches
   * it as written.
   */
  @NonNull
  public final LinearLayout navigationBar;

  @NonNull
  public final ImageView pointArrowCdvImg;

  @NonNull
  public final ImageView pointArrowIm;

  /**
   * This is not a view but a nested binding, built from the view with id point_cdv. The views
   * inside it are reached through this object.
   */
  @NonNull
  public final HmsCountDownLayoutBinding pointCdv;

  @NonNull
  public final LinearLayout pointGroup;

  @NonNull
  public final TextView pointLabel;

  @NonNull
  public final TextView pointTv;

  @NonNull
  public final ImageView questionImgTop;

  /**
   * The third ViewStub. It must likewise still be uninflated when bind runs.
   */
  @NonNull
  public final ViewStub signRewardListStub;

  @NonNull
  public final LinearLayout tabTopGroup;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final ImageView topBgView;

  @NonNull
  public final FrameLayout topRootView;

  @NonNull
  public final LinearLayout userInfoGroup;

  @NonNull
  public final RecyclerView welfareList;

  /**
   * The parameters follow bind's lookup order: ids mostly in alphabetical order, then welfareList,
   * tabList and tabTopList. The arguments are positional, so the call in bind must list them in
   * this same order.
   */
  private FragmentWelfareLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView backItemImgTop, @NonNull ImageView backTopItemImg,
      @NonNull ViewStub bottomFloatStub, @NonNull LinearLayout cdvBgView,
      @NonNull LinearLayout cdvViewGroup, @NonNull ImageView coinArrowIm,
      @NonNull LinearLayout coinGroup, @NonNull TextView coinLabel, @NonNull TextView coinTv,
      @NonNull ViewStub errorPageCommon, @NonNull ImageView giftArrowIm,
      @NonNull LinearLayout giftGroup, @NonNull TextView giftLabel, @NonNull TextView giftTv,
      @NonNull LinearLayout navigationBar, @NonNull ImageView pointArrowCdvImg,
      @NonNull ImageView pointArrowIm, @NonNull HmsCountDownLayoutBinding pointCdv,
      @NonNull LinearLayout pointGroup, @NonNull TextView pointLabel, @NonNull TextView pointTv,
      @NonNull ImageView questionImgTop, @NonNull ViewStub signRewardListStub,
      @NonNull LinearLayout tabTopGroup, @NonNull TextView titleTv, @NonNull ImageView topBgView,
      @NonNull FrameLayout topRootView, @NonNull LinearLayout userInfoGroup,
      @NonNull RecyclerView welfareList, @NonNull RecyclerView tabList, @NonNull RecyclerView tabTopList) {
    // Each assignment is by name, so their order here has no effect.
    this.rootView = rootView;
    this.tabTopList = tabTopList;
    this.tabList = tabList;
    this.backItemImgTop = backItemImgTop;
    this.backTopItemImg = backTopItemImg;
    this.bottomFloatStub = bottomFloatStub;
    this.cdvBgView = cdvBgView;
    this.cdvViewGroup = cdvViewGroup;
    this.coinArrowIm = coinArrowIm;
    this.coinGroup = coinGroup;
    this.coinLabel = coinLabel;
    this.coinTv = coinTv;
    this.errorPageCommon = errorPageCommon;
    this.giftArrowIm = giftArrowIm;
    this.giftGroup = giftGroup;
    this.giftLabel = giftLabel;
    this.giftTv = giftTv;
    this.navigationBar = navigationBar;
    this.pointArrowCdvImg = pointArrowCdvImg;
    this.pointArrowIm = pointArrowIm;
    this.pointCdv = pointCdv;
    this.pointGroup = pointGroup;
    this.pointLabel = pointLabel;
    this.pointTv = pointTv;
    this.questionImgTop = questionImgTop;
    this.signRewardListStub = signRewardListStub;
    this.tabTopGroup = tabTopGroup;
    this.titleTv = titleTv;
    this.topBgView = topBgView;
    this.topRootView = topRootView;
    this.userInfoGroup = userInfoGroup;
    this.welfareList = welfareList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelfareLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent without attaching, so the root gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelfareLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so the parent still supplies the layout params. Attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.fragment_welfare_layout, parent, false);
    if (attachToParent) {
      // The parent is dereferenced here, so it must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelfareLayoutBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the view that was not
    // found.
    int id;
    // Labeled block: each failed lookup breaks to the error below, and only a full set of views
    // reaches the return.
    missingId: {
      // The lookups stop at the first missing id, so only that one is reported even when several
      // are missing.
      id = R.id.back_item_img_top;
      ImageView backItemImgTop = ViewBindings.findChildViewById(rootView, id);
      if (backItemImgTop == null) {
        break missingId;
      }

      id = R.id.back_top_item_img;
      ImageView backTopItemImg = ViewBindings.findChildViewById(rootView, id);
      if (backTopItemImg == null) {
        break missingId;
      }

      // This lookup fails if the stub has already been inflated.
      id = R.id.bottom_float_stub;
      ViewStub bottomFloatStub = ViewBindings.findChildViewById(rootView, id);
      if (bottomFloatStub == null) {
        break missingId;
      }

      id = R.id.cdv_bg_view;
      LinearLayout cdvBgView = ViewBindings.findChildViewById(rootView, id);
      if (cdvBgView == null) {
        break missingId;
      }

      id = R.id.cdv_view_group;
      LinearLayout cdvViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (cdvViewGroup == null) {
        break missingId;
      }

      id = R.id.coin_arrow_im;
      ImageView coinArrowIm = ViewBindings.findChildViewById(rootView, id);
      if (coinArrowIm == null) {
        break missingId;
      }

      id = R.id.coin_group;
      LinearLayout coinGroup = ViewBindings.findChildViewById(rootView, id);
      if (coinGroup == null) {
        break missingId;
      }

      id = R.id.coin_label;
      TextView coinLabel = ViewBindings.findChildViewById(rootView, id);
      if (coinLabel == null) {
        break missingId;
      }

      id = R.id.coin_tv;
      TextView coinTv = ViewBindings.findChildViewById(rootView, id);
      if (coinTv == null) {
        break missingId;
      }

      // This ViewStub lookup likewise fails after the stub has been inflated.
      id = R.id.error_page_common;
      ViewStub errorPageCommon = ViewBindings.findChildViewById(rootView, id);
      if (errorPageCommon == null) {
        break missingId;
      }

      id = R.id.gift_arrow_im;
      ImageView giftArrowIm = ViewBindings.findChildViewById(rootView, id);
      if (giftArrowIm == null) {
        break missingId;
      }

      id = R.id.gift_group;
      LinearLayout giftGroup = ViewBindings.findChildViewById(rootView, id);
      if (giftGroup == null) {
        break missingId;
      }

      id = R.id.gift_label;
      TextView giftLabel = ViewBindings.findChildViewById(rootView, id);
      if (giftLabel == null) {
        break missingId;
      }

      id = R.id.gift_tv;
      TextView giftTv = ViewBindings.findChildViewById(rootView, id);
      if (giftTv == null) {
        break missingId;
      }

      // The only camel-case id in the layout, looked up as written.
      id = R.id.navigationBar;
      LinearLayout navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.point_arrow_cdv_img;
      ImageView pointArrowCdvImg = ViewBindings.findChildViewById(rootView, id);
      if (pointArrowCdvImg == null) {
        break missingId;
      }

      id = R.id.point_arrow_im;
      ImageView pointArrowIm = ViewBindings.findChildViewById(rootView, id);
      if (pointArrowIm == null) {
        break missingId;
      }

      id = R.id.point_cdv;
      // Found as a plain View because only its nested binding is stored. The null check covers a
      // missing point_cdv.
      View pointCdv = ViewBindings.findChildViewById(rootView, id);
      if (pointCdv == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always gets an existing view.
      HmsCountDownLayoutBinding binding_pointCdv = HmsCountDownLayoutBinding.bind(pointCdv);

      id = R.id.point_group;
      LinearLayout pointGroup = ViewBindings.findChildViewById(rootView, id);
      if (pointGroup == null) {
        break missingId;
      }

      id = R.id.point_label;
      TextView pointLabel = ViewBindings.findChildViewById(rootView, id);
      if (pointLabel == null) {
        break missingId;
      }

      id = R.id.point_tv;
      TextView pointTv = ViewBindings.findChildViewById(rootView, id);
      if (pointTv == null) {
        break missingId;
      }

      id = R.id.question_img_top;
      ImageView questionImgTop = ViewBindings.findChildViewById(rootView, id);
      if (questionImgTop == null) {
        break missingId;
      }

      // This stub lookup also needs the stub to still be uninflated.
      id = R.id.sign_reward_list_stub;
      ViewStub signRewardListStub = ViewBindings.findChildViewById(rootView, id);
      if (signRewardListStub == null) {
        break missingId;
      }

      id = R.id.tab_top_group;
      LinearLayout tabTopGroup = ViewBindings.findChildViewById(rootView, id);
      if (tabTopGroup == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.top_bg_view;
      ImageView topBgView = ViewBindings.findChildViewById(rootView, id);
      if (topBgView == null) {
        break missingId;
      }

      id = R.id.top_root_view;
      FrameLayout topRootView = ViewBindings.findChildViewById(rootView, id);
      if (topRootView == null) {
        break missingId;
      }

      id = R.id.user_info_group;
      LinearLayout userInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (userInfoGroup == null) {
        break missingId;
      }

      id = R.id.welfare_list;
      RecyclerView welfareList = ViewBindings.findChildViewById(rootView, id);
      if (welfareList == null) {
        break missingId;
      }

      // tabList and tabTopList are looked up after welfareList, which matches their place at the
      // end of the constructor's parameters.
      id = R.id.tab_list;
      RecyclerView tabList = ViewBindings.findChildViewById(rootView, id);
      if (tabList == null) {
        break missingId;
      }

      id = R.id.tab_top_list;
      RecyclerView tabTopList = ViewBindings.findChildViewById(rootView, id);
      if (tabTopList == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a CoordinatorLayout.
      // binding_pointCdv is passed in place of the raw point_cdv view.
      return new FragmentWelfareLayoutBinding((CoordinatorLayout) rootView, backItemImgTop,
          backTopItemImg, bottomFloatStub, cdvBgView, cdvViewGroup, coinArrowIm, coinGroup,
          coinLabel, coinTv, errorPageCommon, giftArrowIm, giftGroup, giftLabel, giftTv,
          navigationBar, pointArrowCdvImg, pointArrowIm, binding_pointCdv, pointGroup, pointLabel,
          pointTv, questionImgTop, signRewardListStub, tabTopGroup, titleTv, topBgView, topRootView,
          userInfoGroup, welfareList, tabList, tabTopList);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never get a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
