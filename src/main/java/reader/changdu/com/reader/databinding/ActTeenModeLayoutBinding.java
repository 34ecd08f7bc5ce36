/*
 * Binds layout act_teen_mode_layout, a LinearLayout with a NavigationBar and two text views,
 * open_btn and teen_mode_status. inflate hands the inflated root to bind. bind returns an instance
 * only when all three ids are found beneath the root; otherwise it throws with the first missing
 * id's name.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_teen_mode_layout.
 */
public final class ActTeenModeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView openBtn;

  @NonNull
  public final TextView teenModeStatus;

  /**
   * Private and called only from bind, which ensures every argument is non-null as the annotations
   * state.
   */
  private ActTeenModeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull NavigationBar navigationBar, @NonNull TextView openBtn,
      @NonNull TextView teenModeStatus) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.openBtn = openBtn;
    this.teenModeStatus = teenModeStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTeenModeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTeenModeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is false here even when attachToParent is true, so the view is added exactly once, by
    // addView below; with a null parent that call throws.
    View root = inflater.inflate(R.layout.act_teen_mode_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActTeenModeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // With navigationBar present but open_btn missing, id ends at R.id.open_btn and
    // teen_mode_status is never looked up.
    missingId: {
      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.open_btn;
      TextView openBtn = ViewBindings.findChildViewById(rootView, id);
      if (openBtn == null) {
        break missingId;
      }

      id = R.id.teen_mode_status;
      TextView teenModeStatus = ViewBindings.findChildViewById(rootView, id);
      if (teenModeStatus == null) {
        break missingId;
      }

      return new ActTeenModeLayoutBinding((LinearLayout) rootView, navigationBar, openBtn,
          teenModeStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
