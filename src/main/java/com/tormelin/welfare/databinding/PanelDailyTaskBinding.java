/*
 * Binds panel_daily_task, a LinearLayout root holding a ProgressBar and a RecyclerView, to final
 * fields. inflate builds the tree and calls bind, which resolves progress_line and then
 * progress_list. It throws a NullPointerException naming whichever is missing first.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout panel_daily_task.
 */
public final class PanelDailyTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressLine;

  @NonNull
  public final RecyclerView progressList;

  private PanelDailyTaskBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressLine,
      @NonNull RecyclerView progressList) {
    this.rootView = rootView;
    this.progressLine = progressLine;
    this.progressList = progressList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelDailyTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is added to parent by hand only after inflation and only when attachToParent is set;
   * the lookups in bind do not depend on that attachment.
   */
  @NonNull
  public static PanelDailyTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_daily_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelDailyTaskBinding bind(@NonNull View rootView) {
    int id;
    // Because id is set before each search, a missing progress_list leaves id at
    // R.id.progress_list when control jumps past the constructor call.
    missingId: {
      id = R.id.progress_line;
      ProgressBar progressLine = ViewBindings.findChildViewById(rootView, id);
      if (progressLine == null) {
        break missingId;
      }

      id = R.id.progress_list;
      RecyclerView progressList = ViewBindings.findChildViewById(rootView, id);
      if (progressList == null) {
        break missingId;
      }

      return new PanelDailyTaskBinding((LinearLayout) rootView, progressLine, progressList);
    }
    // Only reached through a break; the message carries the full resource name rather than the
    // numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
