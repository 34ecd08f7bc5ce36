/*
 * Binds the exit_reading_layout_point resource: a LinearLayout root with a background container, a
 * RecyclerView and three TextViews. Both inflate overloads end in bind. bind resolves action, bg,
 * msg, tasks and title in that order, stops at the first one missing and throws with that id's
 * resource name.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;

/**
 * Holds the views of layout exit_reading_layout_point.
 */
public final class ExitReadingLayoutPointBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so this binding only fits a layout with that top
   * element.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView action;

  @NonNull
  public final LinearLayout bg;

  @NonNull
  public final TextView msg;

  /**
   * bind only finds this RecyclerView; it attaches no adapter or layout manager to it.
   */
  @NonNull
  public final RecyclerView tasks;

  @NonNull
  public final TextView title;

  private ExitReadingLayoutPointBinding(@NonNull LinearLayout rootView, @NonNull TextView action,
      @NonNull LinearLayout bg, @NonNull TextView msg, @NonNull RecyclerView tasks,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.action = action;
    this.bg = bg;
    this.msg = msg;
    this.tasks = tasks;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitReadingLayoutPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExitReadingLayoutPointBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only provides layout params here, so the returned view is the layout root and not
    // the parent; attaching follows separately.
    View root = inflater.inflate(R.layout.exit_reading_layout_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitReadingLayoutPointBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before every lookup, so the code after this block always knows which view is
    // missing; a null from tasks, for example, leaves id equal to R.id.tasks.
    missingId: {
      id = R.id.action;
      TextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.bg;
      LinearLayout bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = ViewBindings.findChildViewById(rootView, id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.tasks;
      RecyclerView tasks = ViewBindings.findChildViewById(rootView, id);
      if (tasks == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all five views were found.
      return new ExitReadingLayoutPointBinding((LinearLayout) rootView, action, bg, msg, tasks,
          title);
    }
    // For a missing tasks view, the exception message ends with <package>:id/tasks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
