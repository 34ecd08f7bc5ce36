/*
 * Maps the layout_chapter_pay_svip layout onto typed fields: a ConstraintLayout root plus eleven
 * children found by id. Inflation goes through the inflate overloads into bind, and bind
 * constructs the binding only once every child lookup has succeeded, throwing on the first missing
 * id. Three of the children are SpaceView instances and one is an AsyncViewStub; all are held as
 * plain references with no further state.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tormelin.bookread.R;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.widgets.RollingTextView;
import com.tormelin.widgets.SimpleTextView;
import com.tormelin.widgets.SpaceView;

public final class LayoutChapterPaySvipBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind fixes its type, so the layout's top element must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RollingTextView action;

  @NonNull
  public final SpaceView bg;

  @NonNull
  public final ImageView hint;

  @NonNull
  public final ImageView iconSvip;

  @NonNull
  public final SpaceView mask;

  @NonNull
  public final TextView origin;

  @NonNull
  public final SpaceView stateDefault;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView suffix;

  @NonNull
  public final SimpleTextView title;

  @NonNull
  public final AsyncViewStub topGroup;

  /**
   * Private and unchecking: bind is the only caller, and it passes only non-null views it has just
   * found.
   */
  private LayoutChapterPaySvipBinding(@NonNull ConstraintLayout rootView,
      @NonNull RollingTextView action, @NonNull SpaceView bg, @NonNull ImageView hint,
      @NonNull ImageView iconSvip, @NonNull SpaceView mask, @NonNull TextView origin,
      @NonNull SpaceView stateDefault, @NonNull TextView subTitle, @NonNull TextView suffix,
      @NonNull SimpleTextView title, @NonNull AsyncViewStub topGroup) {
    this.rootView = rootView;
    this.action = action;
    this.bg = bg;
    this.hint = hint;
    this.iconSvip = iconSvip;
    this.mask = mask;
    this.origin = origin;
    this.stateDefault = stateDefault;
    this.subTitle = subTitle;
    this.suffix = suffix;
    this.title = title;
    this.topGroup = topGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChapterPaySvipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout params from a container until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChapterPaySvipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so it returns the layout root; attaching, when asked,
    // happens on the next lines.
    View root = inflater.inflate(R.layout.layout_chapter_pay_svip, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChapterPaySvipBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported by its id.
    int id;
    // Every failed lookup breaks out of this labelled block straight to the throw, skipping
    // construction.
    missingId: {
      // id is set before each lookup so it still names the searched view when a break fires.
      id = R.id.action;
      RollingTextView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.bg;
      SpaceView bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.hint;
      ImageView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.icon_svip;
      ImageView iconSvip = ViewBindings.findChildViewById(rootView, id);
      if (iconSvip == null) {
        break missingId;
      }

      id = R.id.mask;
      SpaceView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.origin;
      TextView origin = ViewBindings.findChildViewById(rootView, id);
      if (origin == null) {
        break missingId;
      }

      id = R.id.state_default;
      SpaceView stateDefault = ViewBindings.findChildViewById(rootView, id);
      if (stateDefault == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.suffix;
      TextView suffix = ViewBindings.findChildViewById(rootView, id);
      if (suffix == null) {
        break missingId;
      }

      id = R.id.title;
      SimpleTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_group;
      AsyncViewStub topGroup = ViewBindings.findChildViewById(rootView, id);
      if (topGroup == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null; a root that is not a
      // ConstraintLayout fails this cast with ClassCastException.
      return new LayoutChapterPaySvipBinding((ConstraintLayout) rootView, action, bg, hint,
          iconSvip, mask, origin, stateDefault, subTitle, suffix, title, topGroup);
    }
    // If only top_group is missing, ten lookups succeed and the eleventh breaks with id equal to
    // R.id.top_group, so that resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
