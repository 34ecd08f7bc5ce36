/*
 * Wraps the act_read_end_layout_360 tree, which has a LinearLayout root, and exposes a FrameLayout
 * plus two nested bindings for included top and bottom sub-layouts. bind finds each included
 * container by id and wraps it with that layout's own bind. It looks up bottom_group, then main,
 * then top_bar_group, and throws a NullPointerException naming the first id not found.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_read_end_layout_360.
 */
public final class ActReadEndLayout360Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A binding object for the included bottom layout, not a raw view.
   */
  @NonNull
  public final ReadEndBottomLayoutBinding bottomGroup;

  @NonNull
  public final FrameLayout main;

  @NonNull
  public final ReadEndTitleLayoutBinding topBarGroup;

  private ActReadEndLayout360Binding(@NonNull LinearLayout rootView,
      @NonNull ReadEndBottomLayoutBinding bottomGroup, @NonNull FrameLayout main,
      @NonNull ReadEndTitleLayoutBinding topBarGroup) {
    this.rootView = rootView;
    this.bottomGroup = bottomGroup;
    this.main = main;
    this.topBarGroup = topBarGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActReadEndLayout360Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActReadEndLayout360Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_read_end_layout_360, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActReadEndLayout360Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Searched as a plain View because only the nested binding knows its concrete root type.
      id = R.id.bottom_group;
      View bottomGroup = ViewBindings.findChildViewById(rootView, id);
      if (bottomGroup == null) {
        break missingId;
      }
      // Runs before main is looked up, so a failure inside the bottom sub-layout appears before
      // any later id is searched.
      ReadEndBottomLayoutBinding binding_bottomGroup = ReadEndBottomLayoutBinding.bind(bottomGroup);

      id = R.id.main;
      FrameLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.top_bar_group;
      View topBarGroup = ViewBindings.findChildViewById(rootView, id);
      if (topBarGroup == null) {
        break missingId;
      }
      ReadEndTitleLayoutBinding binding_topBarGroup = ReadEndTitleLayoutBinding.bind(topBarGroup);

      return new ActReadEndLayout360Binding((LinearLayout) rootView, binding_bottomGroup, main,
          binding_topBarGroup);
    }
    // Example: a tree without top_bar_group gets through bottom_group and main, and the message
    // then names top_bar_group.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
