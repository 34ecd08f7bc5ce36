/*
 * Binds store_normal_layout, a ConstraintLayout root holding a book_store_list RecyclerView and a
 * refresh_group SmartRefreshLayout. inflate creates the tree, and bind checks both views,
 * returning a binding only when both exist.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout store_normal_layout.
 */
public final class StoreNormalLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to ConstraintLayout, so binding a tree with
   * another root class throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView bookStoreList;

  @NonNull
  public final SmartRefreshLayout refreshGroup;

  private StoreNormalLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView bookStoreList, @NonNull SmartRefreshLayout refreshGroup) {
    this.rootView = rootView;
    this.bookStoreList = bookStoreList;
    this.refreshGroup = refreshGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreNormalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreNormalLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached and then added by hand when attachToParent is true;
    // passing true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.store_normal_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreNormalLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups start with book_store_list. If it is absent, refresh_group is not searched and the
      // exception message carries book_store_list's resource name.
      id = R.id.book_store_list;
      RecyclerView bookStoreList = ViewBindings.findChildViewById(rootView, id);
      if (bookStoreList == null) {
        break missingId;
      }

      id = R.id.refresh_group;
      SmartRefreshLayout refreshGroup = ViewBindings.findChildViewById(rootView, id);
      if (refreshGroup == null) {
        break missingId;
      }

      return new StoreNormalLayoutBinding((ConstraintLayout) rootView, bookStoreList, refreshGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
