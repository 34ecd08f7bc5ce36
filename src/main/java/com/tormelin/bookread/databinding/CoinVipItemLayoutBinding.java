/*
 * Binds the coin_vip_item_layout resource, whose FrameLayout root holds a single required
 * AsyncViewStub, svip. The inflate methods pass the new root to bind. bind succeeds only when svip
 * is found.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;
import com.tormelin.frame.inflate.AsyncViewStub;

/**
 * Holds the views of layout coin_vip_item_layout.
 */
public final class CoinVipItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AsyncViewStub svip;

  private CoinVipItemLayoutBinding(@NonNull FrameLayout rootView, @NonNull AsyncViewStub svip) {
    this.rootView = rootView;
    this.svip = svip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoinVipItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoinVipItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only, and attaching is done separately so the returned
    // binding wraps the layout root.
    View root = inflater.inflate(R.layout.coin_vip_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoinVipItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a failure here always reports svip; the labelled block keeps the same
    // structure as bindings with many views.
    missingId: {
      id = R.id.svip;
      AsyncViewStub svip = ViewBindings.findChildViewById(rootView, id);
      if (svip == null) {
        break missingId;
      }

      return new CoinVipItemLayoutBinding((FrameLayout) rootView, svip);
    }
    // The message ends with the full resource name, such as <package>:id/svip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
