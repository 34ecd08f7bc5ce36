/*
 * View binding for fragment_welfare_async_layout: a FrameLayout root holding one AsyncViewStub.
 * inflate builds the layout and passes its root to bind. bind finds the stub by id and either
 * builds the binding or throws a NullPointerException naming the missing id. The binding only
 * keeps references to views the layout created.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout fragment_welfare_async_layout.
 */
public final class FragmentWelfareAsyncLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AsyncViewStub welfareAsyncStub;

  private FragmentWelfareAsyncLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull AsyncViewStub welfareAsyncStub) {
    this.rootView = rootView;
    this.welfareAsyncStub = welfareAsyncStub;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelfareAsyncLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelfareAsyncLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching, so the parent can still supply the layout params. Attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.fragment_welfare_async_layout, parent, false);
    if (attachToParent) {
      // The parent is dereferenced here, so it must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelfareAsyncLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block and skips the return. id still holds the id
    // that was not found.
    missingId: {
      id = R.id.welfare_async_stub;
      AsyncViewStub welfareAsyncStub = ViewBindings.findChildViewById(rootView, id);
      if (welfareAsyncStub == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a FrameLayout.
      return new FragmentWelfareAsyncLayoutBinding((FrameLayout) rootView, welfareAsyncStub);
    }
    // Turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
