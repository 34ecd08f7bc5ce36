/*
 * Binds a search screen's LinearLayout root to thirteen typed child views: text and image views,
 * an EditText, a ScrollView, an ExpandableHeightListView, a FlexboxLayout, three LinearLayouts and
 * two ViewStubs. Callers get an instance from inflate, which inflates the layout, optionally
 * attaches it and then calls bind, or from bind on a tree they already hold. bind checks each id
 * in sequence, and either every field is filled or it throws. The two stubs must still be in the
 * tree when bind runs, so binding has to happen before either stub is inflated.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.flexbox.FlexboxLayout;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout search_layout.
 */
public final class SearchLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to LinearLayout, so a differently typed root
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearHistoryConfirm;

  @NonNull
  public final ImageView clearHistoryIv;

  @NonNull
  public final ImageView commonBack;

  @NonNull
  public final ScrollView defaultLayout;

  @NonNull
  public final ExpandableHeightListView hotSearchList;

  @NonNull
  public final TextView removeTv;

  @NonNull
  public final EditText searchEt;

  @NonNull
  public final FlexboxLayout searchHistoryFlex;

  @NonNull
  public final LinearLayout searchHistoryGroup;

  /**
   * Holds the stub itself; after inflation the stub is replaced in its parent and this reference
   * no longer points into the visible tree, so the inflated views need their own lookup.
   */
  @NonNull
  public final ViewStub searchResultLlStub;

  @NonNull
  public final LinearLayout searchRl;

  /**
   * Same rule as the other stub: valid for inflation once, and detached from the tree afterwards.
   */
  @NonNull
  public final ViewStub searchTipRlStub;

  @NonNull
  public final LinearLayout titleBar;

  private SearchLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView clearHistoryConfirm,
      @NonNull ImageView clearHistoryIv, @NonNull ImageView commonBack,
      @NonNull ScrollView defaultLayout, @NonNull ExpandableHeightListView hotSearchList,
      @NonNull TextView removeTv, @NonNull EditText searchEt,
      @NonNull FlexboxLayout searchHistoryFlex, @NonNull LinearLayout searchHistoryGroup,
      @NonNull ViewStub searchResultLlStub, @NonNull LinearLayout searchRl,
      @NonNull ViewStub searchTipRlStub, @NonNull LinearLayout titleBar) {
    this.rootView = rootView;
    this.clearHistoryConfirm = clearHistoryConfirm;
    this.clearHistoryIv = clearHistoryIv;
    this.commonBack = commonBack;
    this.defaultLayout = defaultLayout;
    this.hotSearchList = hotSearchList;
    this.removeTv = removeTv;
    this.searchEt = searchEt;
    this.searchHistoryFlex = searchHistoryFlex;
    this.searchHistoryGroup = searchHistoryGroup;
    this.searchResultLlStub = searchResultLlStub;
    this.searchRl = searchRl;
    this.searchTipRlStub = searchTipRlStub;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only shapes the root's layout params here; attachment, when requested, is the
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.search_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with one break;
    // the only normal exit is the return at its end, so reaching the lines after the block always
    // means a view was missing.
    missingId: {
      // Lookups run in alphabetical id order, and when several views are missing only the first in
      // this sequence is named; if only search_et is absent, six lookups succeed and the seventh
      // breaks with id set to search_et.
      id = R.id.clear_history_confirm;
      TextView clearHistoryConfirm = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryConfirm == null) {
        break missingId;
      }

      id = R.id.clear_history_iv;
      ImageView clearHistoryIv = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryIv == null) {
        break missingId;
      }

      id = R.id.common_back;
      ImageView commonBack = ViewBindings.findChildViewById(rootView, id);
      if (commonBack == null) {
        break missingId;
      }

      id = R.id.default_layout;
      ScrollView defaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultLayout == null) {
        break missingId;
      }

      id = R.id.hot_search_list;
      ExpandableHeightListView hotSearchList = ViewBindings.findChildViewById(rootView, id);
      if (hotSearchList == null) {
        break missingId;
      }

      id = R.id.remove_tv;
      TextView removeTv = ViewBindings.findChildViewById(rootView, id);
      if (removeTv == null) {
        break missingId;
      }

      id = R.id.search_et;
      EditText searchEt = ViewBindings.findChildViewById(rootView, id);
      if (searchEt == null) {
        break missingId;
      }

      id = R.id.search_history_flex;
      FlexboxLayout searchHistoryFlex = ViewBindings.findChildViewById(rootView, id);
      if (searchHistoryFlex == null) {
        break missingId;
      }

      id = R.id.search_history_group;
      LinearLayout searchHistoryGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchHistoryGroup == null) {
        break missingId;
      }

      id = R.id.search_result_ll_stub;
      ViewStub searchResultLlStub = ViewBindings.findChildViewById(rootView, id);
      if (searchResultLlStub == null) {
        break missingId;
      }

      id = R.id.search_rl;
      LinearLayout searchRl = ViewBindings.findChildViewById(rootView, id);
      if (searchRl == null) {
        break missingId;
      }

      id = R.id.search_tip_rl_stub;
      ViewStub searchTipRlStub = ViewBindings.findChildViewById(rootView, id);
      if (searchTipRlStub == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // All thirteen children are known non-null here, and the root is cast to LinearLayout before
      // the private constructor stores them.
      return new SearchLayoutBinding((LinearLayout) rootView, clearHistoryConfirm, clearHistoryIv,
          commonBack, defaultLayout, hotSearchList, removeTv, searchEt, searchHistoryFlex,
          searchHistoryGroup, searchResultLlStub, searchRl, searchTipRlStub, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
