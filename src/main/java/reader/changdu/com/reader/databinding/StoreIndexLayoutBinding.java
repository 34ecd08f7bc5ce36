/*
 * Binds store_index_layout, a FrameLayout root holding a refresh_group container and a
 * store_index_list RecyclerView. inflate creates the tree, and bind checks both children before
 * building the binding.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout store_index_layout.
 */
public final class StoreIndexLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed with the SmartRefreshLayout from com.scwang.smartrefresh.layout, not the
   * com.scwang.smart.refresh.layout class the sibling store bindings use. The refresh_group view
   * in this layout must therefore be an instance of this class for bind to succeed.
   */
  @NonNull
  public final SmartRefreshLayout refreshGroup;

  @NonNull
  public final RecyclerView storeIndexList;

  private StoreIndexLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull SmartRefreshLayout refreshGroup, @NonNull RecyclerView storeIndexList) {
    this.rootView = rootView;
    this.refreshGroup = refreshGroup;
    this.storeIndexList = storeIndexList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreIndexLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreIndexLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.store_index_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreIndexLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The two lookups run in field order; if refresh_group is missing, store_index_list is never
      // searched and the exception names refresh_group.
      id = R.id.refresh_group;
      SmartRefreshLayout refreshGroup = ViewBindings.findChildViewById(rootView, id);
      if (refreshGroup == null) {
        break missingId;
      }

      id = R.id.store_index_list;
      RecyclerView storeIndexList = ViewBindings.findChildViewById(rootView, id);
      if (storeIndexList == null) {
        break missingId;
      }

      // Casts the root to FrameLayout. A root of another class throws ClassCastException here,
      // after both children were already found.
      return new StoreIndexLayoutBinding((FrameLayout) rootView, refreshGroup, storeIndexList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
