/*
 * Binds the views of the act_content_layout resource to typed final fields, so callers reach them
 * without repeated lookups. Both inflate methods end in bind, and a caller that already has an
 * inflated root can call bind directly. bind looks up eight ids under the root in a fixed order.
 * It builds the object only after every lookup succeeds; the first id that is not found stops the
 * lookups and is named in a NullPointerException.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;
import com.tormelin.common.view.NavigationBar;

/**
 * Holds the views of layout act_content_layout.
 */
public final class ActContentLayoutBinding implements ViewBinding {
  /**
   * Root of the layout, taken from the view passed to bind and cast there, so bind assumes the
   * layout's top element is a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final ListView chapterList;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView nextBtn;

  @NonNull
  public final TextView pageBtn;

  @NonNull
  public final TextView preBtn;

  private ActContentLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottom,
      @NonNull View bottomLine, @NonNull ListView chapterList, @NonNull LinearLayout main,
      @NonNull NavigationBar navigationBar, @NonNull TextView nextBtn, @NonNull TextView pageBtn,
      @NonNull TextView preBtn) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.bottomLine = bottomLine;
    this.chapterList = chapterList;
    this.main = main;
    this.navigationBar = navigationBar;
    this.nextBtn = nextBtn;
    this.pageBtn = pageBtn;
    this.preBtn = preBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActContentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // done by hand below, because inflating with attach set to true would return the parent
    // instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.act_content_layout, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, since addView is called on it here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActContentLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a null result that breaks out of this block still leaves id
    // naming the missing view. When several views are absent, the order of lookups decides which
    // one is reported.
    missingId: {
      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.chapter_list;
      ListView chapterList = ViewBindings.findChildViewById(rootView, id);
      if (chapterList == null) {
        break missingId;
      }

      id = R.id.main;
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.next_btn;
      TextView nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.page_btn;
      TextView pageBtn = ViewBindings.findChildViewById(rootView, id);
      if (pageBtn == null) {
        break missingId;
      }

      id = R.id.pre_btn;
      TextView preBtn = ViewBindings.findChildViewById(rootView, id);
      if (preBtn == null) {
        break missingId;
      }

      return new ActContentLayoutBinding((LinearLayout) rootView, bottom, bottomLine, chapterList,
          main, navigationBar, nextBtn, pageBtn, preBtn);
    }
    // For example, if bottom_line is absent, the message ends with <package>:id/bottom_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
