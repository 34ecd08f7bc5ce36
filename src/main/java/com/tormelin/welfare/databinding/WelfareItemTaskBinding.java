/*
 * Wraps one inflated task item layout. inflate builds the tree and passes the root to bind, which
 * resolves fifteen children by ID. Three of them are ViewStubs kept unexpanded, and one is an
 * included layout wrapped in its own HmsCountDownLayoutBinding. All lookups must succeed before
 * the binding is built, so a layout change that drops or renames any of these IDs makes bind
 * throw. Callers that expand a stub must do so through the stub fields held here.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_item_task.
 */
public final class WelfareItemTaskBinding implements ViewBinding {
  /**
   * Root of the item; getRoot returns it with its concrete FrameLayout type so callers need no
   * cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View actTop;

  @NonNull
  public final FrameLayout action;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final ImageView bg;

  /**
   * Holds the stub object itself, not the view it inflates; once a ViewStub is inflated it removes
   * itself from the hierarchy, so this field keeps pointing at the detached stub.
   */
  @NonNull
  public final ViewStub bookTaskPanel;

  /**
   * Nested binding for the included count-down layout, stored in place of the raw included view.
   */
  @NonNull
  public final HmsCountDownLayoutBinding countDown;

  @NonNull
  public final ViewStub dailyTaskPanel;

  @NonNull
  public final ViewStub gameTaskPanel;

  @NonNull
  public final ImageView iconDone;

  @NonNull
  public final ImageView iconTask;

  @NonNull
  public final LinearLayout panelTaskInfo;

  @NonNull
  public final RecyclerView reward;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  private WelfareItemTaskBinding(@NonNull FrameLayout rootView, @NonNull View actTop,
      @NonNull FrameLayout action, @NonNull ImageView actionIcon, @NonNull TextView actionText,
      @NonNull ImageView bg, @NonNull ViewStub bookTaskPanel,
      @NonNull HmsCountDownLayoutBinding countDown, @NonNull ViewStub dailyTaskPanel,
      @NonNull ViewStub gameTaskPanel, @NonNull ImageView iconDone, @NonNull ImageView iconTask,
      @NonNull LinearLayout panelTaskInfo, @NonNull RecyclerView reward, @NonNull TextView subTitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.actTop = actTop;
    this.action = action;
    this.actionIcon = actionIcon;
    this.actionText = actionText;
    this.bg = bg;
    this.bookTaskPanel = bookTaskPanel;
    this.countDown = countDown;
    this.dailyTaskPanel = dailyTaskPanel;
    this.gameTaskPanel = gameTaskPanel;
    this.iconDone = iconDone;
    this.iconTask = iconTask;
    this.panelTaskInfo = panelTaskInfo;
    this.reward = reward;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareItemTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareItemTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching is done separately
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.welfare_item_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareItemTaskBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field-name order and the first null jumps past the return. id always holds
    // the ID being searched, which is what the error path reports.
    missingId: {
      id = R.id.act_top;
      View actTop = ViewBindings.findChildViewById(rootView, id);
      if (actTop == null) {
        break missingId;
      }

      id = R.id.action;
      FrameLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.action_icon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.bg;
      ImageView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      // The panel stubs are looked up like ordinary views, so they must still be uninflated stubs
      // in the tree when bind runs or the lookup finds nothing and bind throws.
      id = R.id.book_task_panel;
      ViewStub bookTaskPanel = ViewBindings.findChildViewById(rootView, id);
      if (bookTaskPanel == null) {
        break missingId;
      }

      // The included count-down root is found by the ID given on the include tag, then passed to
      // HmsCountDownLayoutBinding.bind, which binds the children beneath that root.
      id = R.id.count_down;
      View countDown = ViewBindings.findChildViewById(rootView, id);
      if (countDown == null) {
        break missingId;
      }
      HmsCountDownLayoutBinding binding_countDown = HmsCountDownLayoutBinding.bind(countDown);

      id = R.id.daily_task_panel;
      ViewStub dailyTaskPanel = ViewBindings.findChildViewById(rootView, id);
      if (dailyTaskPanel == null) {
        break missingId;
      }

      id = R.id.game_task_panel;
      ViewStub gameTaskPanel = ViewBindings.findChildViewById(rootView, id);
      if (gameTaskPanel == null) {
        break missingId;
      }

      id = R.id.icon_done;
      ImageView iconDone = ViewBindings.findChildViewById(rootView, id);
      if (iconDone == null) {
        break missingId;
      }

      id = R.id.icon_task;
      ImageView iconTask = ViewBindings.findChildViewById(rootView, id);
      if (iconTask == null) {
        break missingId;
      }

      id = R.id.panel_task_info;
      LinearLayout panelTaskInfo = ViewBindings.findChildViewById(rootView, id);
      if (panelTaskInfo == null) {
        break missingId;
      }

      id = R.id.reward;
      RecyclerView reward = ViewBindings.findChildViewById(rootView, id);
      if (reward == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Only reached once every view is present; the root must be a FrameLayout or the cast throws
      // ClassCastException.
      return new WelfareItemTaskBinding((FrameLayout) rootView, actTop, action, actionIcon,
          actionText, bg, bookTaskPanel, binding_countDown, dailyTaskPanel, gameTaskPanel, iconDone,
          iconTask, panelTaskInfo, reward, subTitle, title);
    }
    // Shared failure path for all fifteen lookups, naming the missing ID in the
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
