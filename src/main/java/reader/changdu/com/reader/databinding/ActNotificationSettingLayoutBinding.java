/*
 * Wraps the act_notification_setting_layout tree, whose root must be a LinearLayout, and exposes
 * four children: a row container, an image inside the row's layout, the navigation bar and a text
 * view. Creation always goes through bind, either directly or from one of the inflate methods.
 * bind searches for each child by id in declaration order and throws a NullPointerException naming
 * the first id it cannot find. An instance therefore exists only when all four views were found.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_notification_setting_layout.
 */
public final class ActNotificationSettingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A container typed as LinearLayout; the lookup's cast fails if the view with this id has
   * another class.
   */
  @NonNull
  public final LinearLayout everydaySign;

  @NonNull
  public final ImageView everydaySignSelected;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView toOpenNotification;

  /**
   * Private; bind is the only caller and passes views it has already null-checked.
   */
  private ActNotificationSettingLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout everydaySign, @NonNull ImageView everydaySignSelected,
      @NonNull NavigationBar navigationBar, @NonNull TextView toOpenNotification) {
    this.rootView = rootView;
    this.everydaySign = everydaySign;
    this.everydaySignSelected = everydaySignSelected;
    this.navigationBar = navigationBar;
    this.toOpenNotification = toOpenNotification;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNotificationSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActNotificationSettingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps inflate's return value equal to the layout root, which bind needs; attaching is
    // handled by the next step.
    View root = inflater.inflate(R.layout.act_notification_setting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActNotificationSettingLayoutBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup control leaves this block with id still set to that lookup's id;
    // later ids are never searched.
    missingId: {
      id = R.id.everyday_sign;
      LinearLayout everydaySign = ViewBindings.findChildViewById(rootView, id);
      if (everydaySign == null) {
        break missingId;
      }

      id = R.id.everydaySignSelected;
      ImageView everydaySignSelected = ViewBindings.findChildViewById(rootView, id);
      if (everydaySignSelected == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.toOpenNotification;
      TextView toOpenNotification = ViewBindings.findChildViewById(rootView, id);
      if (toOpenNotification == null) {
        break missingId;
      }

      return new ActNotificationSettingLayoutBinding((LinearLayout) rootView, everydaySign,
          everydaySignSelected, navigationBar, toOpenNotification);
    }
    // Example: a tree that has everyday_sign but lacks everydaySignSelected stops at the second
    // lookup, and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
