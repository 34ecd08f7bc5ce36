/*
 * Binds a FrameLayout root that holds two RecyclerViews, a SmartRefreshLayout, a LinearLayout, a
 * TextView and three included layouts. The included ones are exposed as binding objects:
 * NoDataLayoutBinding once and SearchTagLayoutBinding twice. bind looks up each include as a plain
 * View, immediately builds its nested binding, and then carries on with the next id. The outer
 * instance is built only after every direct and nested lookup has returned. inflate creates the
 * tree from search_result_layout, adds it to the parent only when asked, and then calls bind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout search_result_layout.
 */
public final class SearchResultLayoutBinding implements ViewBinding {
  /**
   * bind casts the given root to FrameLayout, so this layout's root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NoDataLayoutBinding noDataLayout;

  @NonNull
  public final SmartRefreshLayout refreshGroup;

  @NonNull
  public final RecyclerView searchList;

  @NonNull
  public final LinearLayout searchResultLl;

  @NonNull
  public final TextView searchWorkTv;

  /**
   * This field and tagTopBook share one binding type but come from two different ids, so each
   * holds its own separate icon and text views.
   */
  @NonNull
  public final SearchTagLayoutBinding tagSearchList;

  @NonNull
  public final SearchTagLayoutBinding tagTopBook;

  @NonNull
  public final RecyclerView topBook;

  private SearchResultLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull NoDataLayoutBinding noDataLayout, @NonNull SmartRefreshLayout refreshGroup,
      @NonNull RecyclerView searchList, @NonNull LinearLayout searchResultLl,
      @NonNull TextView searchWorkTv, @NonNull SearchTagLayoutBinding tagSearchList,
      @NonNull SearchTagLayoutBinding tagTopBook, @NonNull RecyclerView topBook) {
    this.rootView = rootView;
    this.noDataLayout = noDataLayout;
    this.refreshGroup = refreshGroup;
    this.searchList = searchList;
    this.searchResultLl = searchResultLl;
    this.searchWorkTv = searchWorkTv;
    this.tagSearchList = tagSearchList;
    this.tagTopBook = tagTopBook;
    this.topBook = topBook;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_result_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_data_layout;
      // Kept as a plain View because callers receive only the binding built from it on the next
      // line.
      View noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }
      // The nested binding is built before the remaining ids are checked, so it runs even if a
      // later lookup in this method fails.
      NoDataLayoutBinding binding_noDataLayout = NoDataLayoutBinding.bind(noDataLayout);

      id = R.id.refresh_group;
      SmartRefreshLayout refreshGroup = ViewBindings.findChildViewById(rootView, id);
      if (refreshGroup == null) {
        break missingId;
      }

      id = R.id.search_list;
      RecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.search_result_ll;
      LinearLayout searchResultLl = ViewBindings.findChildViewById(rootView, id);
      if (searchResultLl == null) {
        break missingId;
      }

      id = R.id.search_work_tv;
      TextView searchWorkTv = ViewBindings.findChildViewById(rootView, id);
      if (searchWorkTv == null) {
        break missingId;
      }

      id = R.id.tag_search_list;
      View tagSearchList = ViewBindings.findChildViewById(rootView, id);
      if (tagSearchList == null) {
        break missingId;
      }
      // SearchTagLayoutBinding.bind casts this view to LinearLayout and needs icon and text
      // children under it; if either is absent it throws with that child's id, before tag_top_book
      // or top_book is examined.
      SearchTagLayoutBinding binding_tagSearchList = SearchTagLayoutBinding.bind(tagSearchList);

      id = R.id.tag_top_book;
      View tagTopBook = ViewBindings.findChildViewById(rootView, id);
      if (tagTopBook == null) {
        break missingId;
      }
      // The same tag layout is bound a second time; because the lookup is rooted at this view, its
      // icon and text are the ones inside tag_top_book, not those of tag_search_list.
      SearchTagLayoutBinding binding_tagTopBook = SearchTagLayoutBinding.bind(tagTopBook);

      id = R.id.top_book;
      RecyclerView topBook = ViewBindings.findChildViewById(rootView, id);
      if (topBook == null) {
        break missingId;
      }

      // The nested bindings are passed in place of their raw views, and the root is cast to
      // FrameLayout.
      return new SearchResultLayoutBinding((FrameLayout) rootView, binding_noDataLayout,
          refreshGroup, searchList, searchResultLl, searchWorkTv, binding_tagSearchList,
          binding_tagTopBook, topBook);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
