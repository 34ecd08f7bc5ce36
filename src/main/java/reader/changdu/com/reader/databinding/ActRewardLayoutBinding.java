/*
 * Binds layout act_reward_layout, a FrameLayout root that holds a nested main_root block and a
 * shadow view. bind finds main_root and wraps it with ActRewardMainLayoutBinding.bind, so the
 * nested binding's own five lookups run before shadow is searched. A failure there throws that
 * class's missing-id error instead of this one's.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_reward_layout.
 */
public final class ActRewardLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a raw view; its getRoot returns the main_root view itself.
   */
  @NonNull
  public final ActRewardMainLayoutBinding mainRoot;

  @NonNull
  public final View shadow;

  private ActRewardLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ActRewardMainLayoutBinding mainRoot, @NonNull View shadow) {
    this.rootView = rootView;
    this.mainRoot = mainRoot;
    this.shadow = shadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRewardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRewardLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_reward_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRewardLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.main_root;
      View mainRoot = ViewBindings.findChildViewById(rootView, id);
      if (mainRoot == null) {
        break missingId;
      }
      // Runs before the shadow lookup, so if one of main_root's children and shadow are both
      // missing, the message names the inner id, for example banlance, not shadow.
      ActRewardMainLayoutBinding binding_mainRoot = ActRewardMainLayoutBinding.bind(mainRoot);

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      return new ActRewardLayoutBinding((FrameLayout) rootView, binding_mainRoot, shadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
