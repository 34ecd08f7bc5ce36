/*
 * Wraps add_reward_item_layout, a LinearLayout root with no child views held by id. bind only
 * casts the given view, so a view of any other type throws ClassCastException, and a missing child
 * can never cause an error here.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout add_reward_item_layout.
 */
public final class AddRewardItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AddRewardItemLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddRewardItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddRewardItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach false, so the layout root is what gets passed to bind.
    View root = inflater.inflate(R.layout.add_reward_item_layout, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddRewardItemLayoutBinding bind(@NonNull View rootView) {
    return new AddRewardItemLayoutBinding((LinearLayout) rootView);
  }
}
