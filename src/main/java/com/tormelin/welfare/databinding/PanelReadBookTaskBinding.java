/*
 * Binds panel_read_book_task, whose root is itself the RecyclerView, so the binding holds nothing
 * but that root.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout panel_read_book_task.
 */
public final class PanelReadBookTaskBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private PanelReadBookTaskBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelReadBookTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for layout params, then attaches the root only when asked before
   * wrapping it.
   */
  @NonNull
  public static PanelReadBookTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_read_book_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelReadBookTaskBinding bind(@NonNull View rootView) {
    // There are no child lookups here, so there is no missing-ID path; a root that is not a
    // RecyclerView fails the cast with ClassCastException.
    return new PanelReadBookTaskBinding((RecyclerView) rootView);
  }
}
