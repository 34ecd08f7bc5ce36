/*
 * Wraps a view tree inflated from activity_chang_xiang, whose root is a FrameLayout, and exposes
 * its fifteen required child views as final fields. Both inflate overloads end in bind, which
 * looks up each child by id in a fixed order and builds the holder only after every lookup
 * succeeds. If any lookup returns null, bind stops at that view and throws, so a holder never
 * exists with a null field. Once built, an instance does not change, and callers read its fields
 * or call getRoot.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.commonlib.view.NestedScrollListenerView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout activity_chang_xiang.
 */
public final class ActivityChangXiangBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, cast to FrameLayout; it is private and reachable only
   * through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final View bannerLine;

  @NonNull
  public final TextView bookMore;

  @NonNull
  public final TextView bookTitle;

  @NonNull
  public final ExpandableHeightGridView bookVipCard;

  @NonNull
  public final TextView bottomOpen;

  @NonNull
  public final ViewPager2 cards;

  @NonNull
  public final ExpandableHeightGridView panelIcons;

  @NonNull
  public final LinearLayout panelTask;

  @NonNull
  public final ExpandableHeightGridView panelVipCard;

  @NonNull
  public final NestedScrollListenerView scrollView;

  @NonNull
  public final TextView taskSubTitle;

  @NonNull
  public final TextView taskTitle;

  @NonNull
  public final TextView vipMore;

  @NonNull
  public final TextView vipTitle;

  /**
   * Private, so bind is the only way to build a holder, and bind calls this only after checking
   * every view for null.
   */
  private ActivityChangXiangBinding(@NonNull FrameLayout rootView, @NonNull ImageView banner,
      @NonNull View bannerLine, @NonNull TextView bookMore, @NonNull TextView bookTitle,
      @NonNull ExpandableHeightGridView bookVipCard, @NonNull TextView bottomOpen,
      @NonNull ViewPager2 cards, @NonNull ExpandableHeightGridView panelIcons,
      @NonNull LinearLayout panelTask, @NonNull ExpandableHeightGridView panelVipCard,
      @NonNull NestedScrollListenerView scrollView, @NonNull TextView taskSubTitle,
      @NonNull TextView taskTitle, @NonNull TextView vipMore, @NonNull TextView vipTitle) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerLine = bannerLine;
    this.bookMore = bookMore;
    this.bookTitle = bookTitle;
    this.bookVipCard = bookVipCard;
    this.bottomOpen = bottomOpen;
    this.cards = cards;
    this.panelIcons = panelIcons;
    this.panelTask = panelTask;
    this.panelVipCard = panelVipCard;
    this.scrollView = scrollView;
    this.taskSubTitle = taskSubTitle;
    this.taskTitle = taskTitle;
    this.vipMore = vipMore;
    this.vipTitle = vipTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangXiangBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangXiangBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed but attach is false, so the inflater can derive layout params from the
    // parent while this method decides about attaching. Attaching inside inflate would make it
    // return the parent rather than the layout root, and bind would then receive the wrong view.
    View root = inflater.inflate(R.layout.activity_chang_xiang, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangXiangBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any failed lookup breaks out to the throw below and skips construction.
    missingId: {
      // Each step stores the id before the lookup. After a break, id therefore still names exactly
      // the view that was not found.
      id = R.id.banner;
      // findChildViewById searches the views below rootView and does not match rootView itself.
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_line;
      View bannerLine = ViewBindings.findChildViewById(rootView, id);
      if (bannerLine == null) {
        break missingId;
      }

      id = R.id.book_more;
      TextView bookMore = ViewBindings.findChildViewById(rootView, id);
      if (bookMore == null) {
        break missingId;
      }

      id = R.id.book_title;
      TextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.book_vip_card;
      ExpandableHeightGridView bookVipCard = ViewBindings.findChildViewById(rootView, id);
      if (bookVipCard == null) {
        break missingId;
      }

      id = R.id.bottomOpen;
      TextView bottomOpen = ViewBindings.findChildViewById(rootView, id);
      if (bottomOpen == null) {
        break missingId;
      }

      id = R.id.cards;
      ViewPager2 cards = ViewBindings.findChildViewById(rootView, id);
      if (cards == null) {
        break missingId;
      }

      id = R.id.panel_icons;
      ExpandableHeightGridView panelIcons = ViewBindings.findChildViewById(rootView, id);
      if (panelIcons == null) {
        break missingId;
      }

      id = R.id.panelTask;
      LinearLayout panelTask = ViewBindings.findChildViewById(rootView, id);
      if (panelTask == null) {
        break missingId;
      }

      id = R.id.panel_vip_card;
      ExpandableHeightGridView panelVipCard = ViewBindings.findChildViewById(rootView, id);
      if (panelVipCard == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollListenerView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.task_sub_title;
      TextView taskSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskSubTitle == null) {
        break missingId;
      }

      id = R.id.task_title;
      TextView taskTitle = ViewBindings.findChildViewById(rootView, id);
      if (taskTitle == null) {
        break missingId;
      }

      id = R.id.vip_more;
      TextView vipMore = ViewBindings.findChildViewById(rootView, id);
      if (vipMore == null) {
        break missingId;
      }

      id = R.id.vip_title;
      TextView vipTitle = ViewBindings.findChildViewById(rootView, id);
      if (vipTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ActivityChangXiangBinding((FrameLayout) rootView, banner, bannerLine, bookMore,
          bookTitle, bookVipCard, bottomOpen, cards, panelIcons, panelTask, panelVipCard,
          scrollView, taskSubTitle, taskTitle, vipMore, vipTitle);
    }
    // Example: if banner and banner_line are found but book_more is not, id still holds
    // R.id.book_more. getResourceName then returns a name ending in id/book_more, and that name
    // completes the message. When several views are missing, only the first in lookup order is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
