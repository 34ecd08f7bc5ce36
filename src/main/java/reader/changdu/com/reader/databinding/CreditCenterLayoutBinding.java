/*
 * Binds the children of the credit_center_layout resource to typed final fields whose top element
 * is a RelativeLayout. Both inflate overloads inflate the layout and pass its root to bind. bind
 * resolves twenty-six IDs in declaration order and hands the results to the private constructor. A
 * returned binding therefore has every field set, and a single absent ID makes bind throw
 * NullPointerException naming that field. Unlike a layout with includes, every field here is a
 * plain view, so no nested binding is created.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.ScrollListenerView;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.reader.view.page.CirclePageIndicator;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.viewbinding.ViewBinding;

import reader.changdu.com.reader.R;

/**
 * Immutable after construction: each field is assigned once, and all of them point into the one
 * tree that bind was given.
 */
public final class CreditCenterLayoutBinding implements ViewBinding {
  /**
   * bind casts its argument to RelativeLayout, so a layout whose top element is another class
   * fails with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView account;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final RoundedImageView banner1;

  @NonNull
  public final RoundedImageView banner2;

  @NonNull
  public final RoundedImageView banner3;

  /**
   * banners and exchanges share a view class but come from different IDs, R.id.banners and
   * R.id.exchanges, so they are separate instances.
   */
  @NonNull
  public final AutoScrollViewPager banners;

  @NonNull
  public final CirclePageIndicator bannersIndicator;

  @NonNull
  public final ExpandableHeightListView baseTask;

  /**
   * Typed as plain View, and bind applies no cast for it, so the XML element under this ID may be
   * any View subclass.
   */
  @NonNull
  public final View dividerBaseTask;

  @NonNull
  public final AutoScrollViewPager exchanges;

  @NonNull
  public final UserHeadView headAvatar;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final ExpandableHeightListView list;

  @NonNull
  public final TextView moreExchanges;

  @NonNull
  public final FrameLayout panelBanners;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final ScrollListenerView scrollContent;

  @NonNull
  public final LinearLayout signLottery;

  @NonNull
  public final RecyclerView signWeek;

  /**
   * Like dividerBaseTask, held as plain View with no cast, so only its presence is checked.
   */
  @NonNull
  public final View statusBar;

  /**
   * A RelativeLayout container, not a text view; the text fields titleBaseTask and titleDailyTask
   * are looked up separately.
   */
  @NonNull
  public final RelativeLayout title;

  @NonNull
  public final TextView titleBaseTask;

  @NonNull
  public final TextView titleDailyTask;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView txtCredit;

  @NonNull
  public final ImageView vipImg;

  /**
   * Private, reachable only from bind, which calls it after all twenty-six lookups returned
   * non-null views.
   */
  private CreditCenterLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView account,
      @NonNull ImageView backBtn, @NonNull RoundedImageView banner1,
      @NonNull RoundedImageView banner2, @NonNull RoundedImageView banner3,
      @NonNull AutoScrollViewPager banners, @NonNull CirclePageIndicator bannersIndicator,
      @NonNull ExpandableHeightListView baseTask, @NonNull View dividerBaseTask,
      @NonNull AutoScrollViewPager exchanges, @NonNull UserHeadView headAvatar,
      @NonNull CirclePageIndicator indicator, @NonNull ExpandableHeightListView list,
      @NonNull TextView moreExchanges, @NonNull FrameLayout panelBanners,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull ScrollListenerView scrollContent,
      @NonNull LinearLayout signLottery, @NonNull RecyclerView signWeek, @NonNull View statusBar,
      @NonNull RelativeLayout title, @NonNull TextView titleBaseTask,
      @NonNull TextView titleDailyTask, @NonNull TextView tvContinue, @NonNull TextView txtCredit,
      @NonNull ImageView vipImg) {
    this.rootView = rootView;
    this.account = account;
    this.backBtn = backBtn;
    this.banner1 = banner1;
    this.banner2 = banner2;
    this.banner3 = banner3;
    this.banners = banners;
    this.bannersIndicator = bannersIndicator;
    this.baseTask = baseTask;
    this.dividerBaseTask = dividerBaseTask;
    this.exchanges = exchanges;
    this.headAvatar = headAvatar;
    this.indicator = indicator;
    this.list = list;
    this.moreExchanges = moreExchanges;
    this.panelBanners = panelBanners;
    this.refreshLayout = refreshLayout;
    this.scrollContent = scrollContent;
    this.signLottery = signLottery;
    this.signWeek = signWeek;
    this.statusBar = statusBar;
    this.title = title;
    this.titleBaseTask = titleBaseTask;
    this.titleDailyTask = titleDailyTask;
    this.tvContinue = tvContinue;
    this.txtCredit = txtCredit;
    this.vipImg = vipImg;
  }

  /**
   * Returns the RelativeLayout that bind received, the top of the tree that callers add to a
   * window or parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root's layout_ attributes are not resolved
   * against any parent and the caller must attach getRoot() itself.
   */
  @NonNull
  public static CreditCenterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreditCenterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so it can create matching layout params; attaching
    // is handled separately below.
    View root = inflater.inflate(R.layout.credit_center_layout, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on any RelativeLayout whose subtree holds all required IDs, not only trees produced by
   * inflate above.
   */
  @NonNull
  public static CreditCenterLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its field name.
    String missingId;
    // Lookups run in field order and the first failure wins. For example, if both R.id.back_btn
    // and R.id.vipImg are absent, the break happens at backBtn and the message names backBtn,
    // never vipImg.
    missingId: {
      missingId = "account";
      TextView account = (TextView) rootView.findViewById(R.id.account);
      if (account == null) {
        break missingId;
      }

      missingId = "backBtn";
      ImageView backBtn = (ImageView) rootView.findViewById(R.id.back_btn);
      if (backBtn == null) {
        break missingId;
      }

      missingId = "banner1";
      RoundedImageView banner1 = (RoundedImageView) rootView.findViewById(R.id.banner_1);
      if (banner1 == null) {
        break missingId;
      }

      missingId = "banner2";
      RoundedImageView banner2 = (RoundedImageView) rootView.findViewById(R.id.banner_2);
      if (banner2 == null) {
        break missingId;
      }

      missingId = "banner3";
      RoundedImageView banner3 = (RoundedImageView) rootView.findViewById(R.id.banner_3);
      if (banner3 == null) {
        break missingId;
      }

      missingId = "banners";
      // A view found by ID but of another class throws ClassCastException at a cast like this one,
      // before any later ID is checked.
      AutoScrollViewPager banners = (AutoScrollViewPager) rootView.findViewById(R.id.banners);
      if (banners == null) {
        break missingId;
      }

      missingId = "bannersIndicator";
      CirclePageIndicator bannersIndicator = (CirclePageIndicator) rootView.findViewById(R.id.banners_indicator);
      if (bannersIndicator == null) {
        break missingId;
      }

      missingId = "baseTask";
      ExpandableHeightListView baseTask = (ExpandableHeightListView) rootView.findViewById(R.id.base_task);
      if (baseTask == null) {
        break missingId;
      }

      missingId = "dividerBaseTask";
      View dividerBaseTask = rootView.findViewById(R.id.divider_base_task);
      if (dividerBaseTask == null) {
        break missingId;
      }

      missingId = "exchanges";
      AutoScrollViewPager exchanges = (AutoScrollViewPager) rootView.findViewById(R.id.exchanges);
      if (exchanges == null) {
        break missingId;
      }

      missingId = "headAvatar";
      UserHeadView headAvatar = (UserHeadView) rootView.findViewById(R.id.head_avatar);
      if (headAvatar == null) {
        break missingId;
      }

      missingId = "indicator";
      CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
      if (indicator == null) {
        break missingId;
      }

      missingId = "list";
      ExpandableHeightListView list = (ExpandableHeightListView) rootView.findViewById(R.id.list);
      if (list == null) {
        break missingId;
      }

      missingId = "moreExchanges";
      TextView moreExchanges = (TextView) rootView.findViewById(R.id.more_exchanges);
      if (moreExchanges == null) {
        break missingId;
      }

      missingId = "panelBanners";
      FrameLayout panelBanners = (FrameLayout) rootView.findViewById(R.id.panel_banners);
      if (panelBanners == null) {
        break missingId;
      }

      missingId = "refreshLayout";
      // The cast requires the element to be a SmartRefreshLayout or a subclass of it; a different
      // refresh container under this ID fails here.
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
      if (refreshLayout == null) {
        break missingId;
      }

      missingId = "scrollContent";
      ScrollListenerView scrollContent = (ScrollListenerView) rootView.findViewById(R.id.scroll_content);
      if (scrollContent == null) {
        break missingId;
      }

      missingId = "signLottery";
      LinearLayout signLottery = (LinearLayout) rootView.findViewById(R.id.sign_lottery);
      if (signLottery == null) {
        break missingId;
      }

      missingId = "signWeek";
      RecyclerView signWeek = (RecyclerView) rootView.findViewById(R.id.sign_week);
      if (signWeek == null) {
        break missingId;
      }

      missingId = "statusBar";
      // No cast: any view carrying R.id.status_bar satisfies this check.
      View statusBar = rootView.findViewById(R.id.status_bar);
      if (statusBar == null) {
        break missingId;
      }

      missingId = "title";
      RelativeLayout title = (RelativeLayout) rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      missingId = "titleBaseTask";
      TextView titleBaseTask = (TextView) rootView.findViewById(R.id.title_base_task);
      if (titleBaseTask == null) {
        break missingId;
      }

      missingId = "titleDailyTask";
      TextView titleDailyTask = (TextView) rootView.findViewById(R.id.title_daily_task);
      if (titleDailyTask == null) {
        break missingId;
      }

      missingId = "tvContinue";
      TextView tvContinue = (TextView) rootView.findViewById(R.id.tv_continue);
      if (tvContinue == null) {
        break missingId;
      }

      missingId = "txtCredit";
      TextView txtCredit = (TextView) rootView.findViewById(R.id.txt_credit);
      if (txtCredit == null) {
        break missingId;
      }

      missingId = "vipImg";
      ImageView vipImg = (ImageView) rootView.findViewById(R.id.vipImg);
      if (vipImg == null) {
        break missingId;
      }

      // Reached only if no check broke out of the labeled block, so every argument is non-null.
      return new CreditCenterLayoutBinding((RelativeLayout) rootView, account, backBtn, banner1,
          banner2, banner3, banners, bannersIndicator, baseTask, dividerBaseTask, exchanges,
          headAvatar, indicator, list, moreExchanges, panelBanners, refreshLayout, scrollContent,
          signLottery, signWeek, statusBar, title, titleBaseTask, titleDailyTask, tvContinue,
          txtCredit, vipImg);
    }
    // Reached only through a break; the message uses the field name, e.g. refreshLayout, whatever
    // the XML ID looks like.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
