/*
 * Binds a FrameLayout root to a ListView and an inner FrameLayout found by id. inflate creates the
 * tree, optionally attaches it and calls bind; bind either fills both fields or throws with the
 * missing id's resource name.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout search_tip_layout.
 */
public final class SearchTipLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView searchTipList;

  /**
   * findChildViewById searches the root's children and their subtrees but not the root itself, so
   * search_tip_rl must sit below the root; an id placed on the root would count as missing.
   */
  @NonNull
  public final FrameLayout searchTipRl;

  private SearchTipLayoutBinding(@NonNull FrameLayout rootView, @NonNull ListView searchTipList,
      @NonNull FrameLayout searchTipRl) {
    this.rootView = rootView;
    this.searchTipList = searchTipList;
    this.searchTipRl = searchTipRl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchTipLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attach set to false gives the root layout params from the parent,
    // leaving attachment to the addView below.
    View root = inflater.inflate(R.layout.search_tip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTipLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.search_tip_list;
      ListView searchTipList = ViewBindings.findChildViewById(rootView, id);
      if (searchTipList == null) {
        break missingId;
      }

      id = R.id.search_tip_rl;
      FrameLayout searchTipRl = ViewBindings.findChildViewById(rootView, id);
      if (searchTipRl == null) {
        break missingId;
      }

      // Both lookups must succeed; if search_tip_list is missing, search_tip_rl is never looked up
      // and the message names search_tip_list.
      return new SearchTipLayoutBinding((FrameLayout) rootView, searchTipList, searchTipRl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
