/*
 * Binds layout act_teen_mode_tip_layout, a FrameLayout root with a bg_view LinearLayout, a close
 * ImageView and two text views, know and to_open. bind checks the four ids in that order and
 * builds the object only when all are found. Any missing id ends the search and is reported by its
 * resource name in a NullPointerException.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_teen_mode_tip_layout.
 */
public final class ActTeenModeTipLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bgView;

  /**
   * Bound from R.id.close, an id also used in ActSwipeBindEmailLayoutBinding; each binding
   * searches only its own root, so the two do not clash.
   */
  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView know;

  @NonNull
  public final TextView toOpen;

  private ActTeenModeTipLayoutBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bgView,
      @NonNull ImageView close, @NonNull TextView know, @NonNull TextView toOpen) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.close = close;
    this.know = know;
    this.toOpen = toOpen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTeenModeTipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTeenModeTipLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_teen_mode_tip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a lookup fails, the exception is thrown with the view
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActTeenModeTipLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bg_view;
      LinearLayout bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.know;
      TextView know = ViewBindings.findChildViewById(rootView, id);
      if (know == null) {
        break missingId;
      }

      id = R.id.to_open;
      TextView toOpen = ViewBindings.findChildViewById(rootView, id);
      if (toOpen == null) {
        break missingId;
      }

      // The root's class is not checked until this cast; a root of another class throws
      // ClassCastException after all four lookups have passed.
      return new ActTeenModeTipLayoutBinding((FrameLayout) rootView, bgView, close, know, toOpen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
