/*
 * Binds the views of the act_read_end_layout resource to typed final fields, so callers reach each
 * child without looking it up by ID themselves. Both inflate overloads build the view tree and
 * hand its root to bind. bind looks up every child in a fixed order, wraps the two included
 * layouts in their own binding objects, and passes everything to the private constructor. A
 * binding therefore exists only when all twenty-one children were found, so no field is ever null;
 * if any child is absent, bind throws instead of returning a partial object.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.databinding.NetLoadingLayoutBinding;
import com.tormelin.commonlib.view.AdapterHeightViewPager;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

import androidx.viewbinding.ViewBinding;

import reader.changdu.com.reader.R;

/**
 * All fields are final and set once in the constructor, so a binding always points into the single
 * tree it was built from; inflating the layout again needs a new binding.
 */
public final class ActReadEndLayoutBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind casts the view it receives to LinearLayout, so the layout's top
   * element must be a LinearLayout or bind fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adGroup1;

  /**
   * Not a view but the binding of an included layout, built by AddRewardItemLayoutBinding.bind on
   * that include's root; the include's own children are reached through this object's fields.
   */
  @NonNull
  public final AddRewardItemLayoutBinding addChapterRewardGroup;

  @NonNull
  public final TextView authorName;

  @NonNull
  public final TextView authorType;

  @NonNull
  public final RoundedImageView banner;

  @NonNull
  public final RecyclerView bookList;

  @NonNull
  public final TextView comment;

  @NonNull
  public final TextView des;

  @NonNull
  public final TextView doAddChapter;

  /**
   * Also a nested binding, built by NetLoadingLayoutBinding.bind on the view found under
   * R.id.loading_image_include.
   */
  @NonNull
  public final NetLoadingLayoutBinding loadingImageInclude;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final AdapterHeightViewPager pagerBooks;

  @NonNull
  public final RelativeLayout panelText;

  @NonNull
  public final ImageView readNow;

  @NonNull
  public final TextView refresh;

  @NonNull
  public final NestedScrollView srcollPanel;

  @NonNull
  public final LinearLayout style12;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout toRewardGroup;

  @NonNull
  public final TextView toShelf;

  @NonNull
  public final TextView toStore;

  /**
   * Private, so bind is the only caller; the non-null arguments are guaranteed by the checks in
   * bind, not by this constructor.
   */
  private ActReadEndLayoutBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adGroup1,
      @NonNull AddRewardItemLayoutBinding addChapterRewardGroup, @NonNull TextView authorName,
      @NonNull TextView authorType, @NonNull RoundedImageView banner,
      @NonNull RecyclerView bookList, @NonNull TextView comment, @NonNull TextView des,
      @NonNull TextView doAddChapter, @NonNull NetLoadingLayoutBinding loadingImageInclude,
      @NonNull NavigationBar navigationBar, @NonNull AdapterHeightViewPager pagerBooks,
      @NonNull RelativeLayout panelText, @NonNull ImageView readNow, @NonNull TextView refresh,
      @NonNull NestedScrollView srcollPanel, @NonNull LinearLayout style12, @NonNull TextView title,
      @NonNull LinearLayout toRewardGroup, @NonNull TextView toShelf, @NonNull TextView toStore) {
    this.rootView = rootView;
    this.adGroup1 = adGroup1;
    this.addChapterRewardGroup = addChapterRewardGroup;
    this.authorName = authorName;
    this.authorType = authorType;
    this.banner = banner;
    this.bookList = bookList;
    this.comment = comment;
    this.des = des;
    this.doAddChapter = doAddChapter;
    this.loadingImageInclude = loadingImageInclude;
    this.navigationBar = navigationBar;
    this.pagerBooks = pagerBooks;
    this.panelText = panelText;
    this.readNow = readNow;
    this.refresh = refresh;
    this.srcollPanel = srcollPanel;
    this.style12 = style12;
    this.title = title;
    this.toRewardGroup = toRewardGroup;
    this.toShelf = toShelf;
    this.toStore = toStore;
  }

  /**
   * Returns the exact view that was passed to bind, which is the top of the inflated tree; this is
   * the view a caller adds to a window or parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater cannot resolve the root's layout_ attributes against a parent
   * type, and nothing is attached, so the caller must add getRoot() somewhere.
   */
  @NonNull
  public static ActReadEndLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActReadEndLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout params of the right type for the root; attaching is
    // never done by the inflater here but explicitly below.
    View root = inflater.inflate(R.layout.act_read_end_layout, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any LinearLayout whose subtree contains every required ID, not only one produced by
   * inflate; findViewById checks the view itself and then its descendants.
   */
  @NonNull
  public static ActReadEndLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its field name.
    String missingId;
    // missingId is assigned before each lookup, so a break leaves it naming the field that failed.
    // For example, a tree without R.id.to_store passes all twenty earlier checks and leaves
    // missingId equal to toStore.
    missingId: {
      missingId = "adGroup1";
      // Each cast assumes the XML element's class; a view with the right ID but a different type
      // throws ClassCastException here rather than the NullPointerException at the end.
      FrameLayout adGroup1 = (FrameLayout) rootView.findViewById(R.id.ad_group_1);
      if (adGroup1 == null) {
        break missingId;
      }

      missingId = "addChapterRewardGroup";
      View addChapterRewardGroup = rootView.findViewById(R.id.add_chapter_reward_group);
      if (addChapterRewardGroup == null) {
        break missingId;
      }
      // The include is bound only after its root is confirmed non-null. The nested bind runs its
      // own checks and can throw for a view missing inside the included layout before any later
      // field here is checked.
      AddRewardItemLayoutBinding binding_addChapterRewardGroup = AddRewardItemLayoutBinding.bind(addChapterRewardGroup);

      missingId = "authorName";
      TextView authorName = (TextView) rootView.findViewById(R.id.author_name);
      if (authorName == null) {
        break missingId;
      }

      missingId = "authorType";
      TextView authorType = (TextView) rootView.findViewById(R.id.author_type);
      if (authorType == null) {
        break missingId;
      }

      missingId = "banner";
      RoundedImageView banner = (RoundedImageView) rootView.findViewById(R.id.banner);
      if (banner == null) {
        break missingId;
      }

      missingId = "bookList";
      RecyclerView bookList = (RecyclerView) rootView.findViewById(R.id.book_list);
      if (bookList == null) {
        break missingId;
      }

      missingId = "comment";
      TextView comment = (TextView) rootView.findViewById(R.id.comment);
      if (comment == null) {
        break missingId;
      }

      missingId = "des";
      TextView des = (TextView) rootView.findViewById(R.id.des);
      if (des == null) {
        break missingId;
      }

      missingId = "doAddChapter";
      TextView doAddChapter = (TextView) rootView.findViewById(R.id.do_add_chapter);
      if (doAddChapter == null) {
        break missingId;
      }

      missingId = "loadingImageInclude";
      View loadingImageInclude = rootView.findViewById(R.id.loading_image_include);
      if (loadingImageInclude == null) {
        break missingId;
      }
      // Same pattern as the reward group: the nested binding is created as soon as its root is
      // found, before the remaining lookups.
      NetLoadingLayoutBinding binding_loadingImageInclude = NetLoadingLayoutBinding.bind(loadingImageInclude);

      missingId = "navigationBar";
      NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
      if (navigationBar == null) {
        break missingId;
      }

      missingId = "pagerBooks";
      AdapterHeightViewPager pagerBooks = (AdapterHeightViewPager) rootView.findViewById(R.id.pager_books);
      if (pagerBooks == null) {
        break missingId;
      }

      missingId = "panelText";
      RelativeLayout panelText = (RelativeLayout) rootView.findViewById(R.id.panel_text);
      if (panelText == null) {
        break missingId;
      }

      missingId = "readNow";
      ImageView readNow = (ImageView) rootView.findViewById(R.id.read_now);
      if (readNow == null) {
        break missingId;
      }

      missingId = "refresh";
      TextView refresh = (TextView) rootView.findViewById(R.id.refresh);
      if (refresh == null) {
        break missingId;
      }

      missingId = "srcollPanel";
      NestedScrollView srcollPanel = (NestedScrollView) rootView.findViewById(R.id.srcoll_panel);
      if (srcollPanel == null) {
        break missingId;
      }

      missingId = "style12";
      LinearLayout style12 = (LinearLayout) rootView.findViewById(R.id.style_12);
      if (style12 == null) {
        break missingId;
      }

      missingId = "title";
      TextView title = (TextView) rootView.findViewById(R.id.title);
      if (title == null) {
        break missingId;
      }

      missingId = "toRewardGroup";
      LinearLayout toRewardGroup = (LinearLayout) rootView.findViewById(R.id.to_reward_group);
      if (toRewardGroup == null) {
        break missingId;
      }

      missingId = "toShelf";
      TextView toShelf = (TextView) rootView.findViewById(R.id.to_shelf);
      if (toShelf == null) {
        break missingId;
      }

      missingId = "toStore";
      TextView toStore = (TextView) rootView.findViewById(R.id.to_store);
      if (toStore == null) {
        break missingId;
      }

      // Reached only when none of the twenty-one checks broke out of the block, so the constructor
      // never receives null.
      return new ActReadEndLayoutBinding((LinearLayout) rootView, adGroup1,
          binding_addChapterRewardGroup, authorName, authorType, banner, bookList, comment, des,
          doAddChapter, binding_loadingImageInclude, navigationBar, pagerBooks, panelText, readNow,
          refresh, srcollPanel, style12, title, toRewardGroup, toShelf, toStore);
    }
    // Reached only through a break. The message carries the field name, not the resource name,
    // e.g. srcollPanel rather than srcoll_panel.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
