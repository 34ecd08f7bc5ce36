/*
 * Wraps the act_nike_name_layout tree, with a LinearLayout root, and exposes its navigation bar,
 * one edit field and one image view. Both inflate methods create the tree and pass it to bind,
 * which looks up the three ids in order. bind returns a binding only if all three are found;
 * otherwise it throws a NullPointerException naming the first absent id.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_nike_name_layout.
 */
public final class ActNikeNameLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final EditText nikeName;

  @NonNull
  public final ImageView remove;

  /**
   * Private; reached only from bind once all three views are known to be non-null.
   */
  private ActNikeNameLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull NavigationBar navigationBar, @NonNull EditText nikeName, @NonNull ImageView remove) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.nikeName = nikeName;
    this.remove = remove;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNikeNameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActNikeNameLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_nike_name_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActNikeNameLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so a break leaves it at the view that was not found. For
    // example, if remove is missing, the message names remove.
    missingId: {
      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.nike_name;
      EditText nikeName = ViewBindings.findChildViewById(rootView, id);
      if (nikeName == null) {
        break missingId;
      }

      id = R.id.remove;
      ImageView remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      // The root itself is cast, not searched, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new ActNikeNameLayoutBinding((LinearLayout) rootView, navigationBar, nikeName, remove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
