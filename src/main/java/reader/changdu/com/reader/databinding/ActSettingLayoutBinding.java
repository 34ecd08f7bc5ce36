/*
 * Binds layout act_setting_layout, a LinearLayout with a NavigationBar, a set of text entries, a
 * notify_group container and an rl_score RelativeLayout. bind looks up twelve views in a fixed
 * order and builds the object only when every one is present, so the public fields are never null
 * once a binding exists. A missing view makes bind throw with that id's resource name.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_setting_layout.
 */
public final class ActSettingLayoutBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; it is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutUs;

  @NonNull
  public final TextView accountCancellation;

  @NonNull
  public final TextView changeLogin;

  /**
   * Found by R.id.navigationBar, an id also bound in ActTeenModeLayoutBinding,
   * ActVipTaskLayoutBinding and ActWelfareLayoutBinding; each binding looks it up only under its
   * own root.
   */
  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView notification;

  /**
   * Typed as LinearLayout, and rlScore as RelativeLayout, so the layout must declare those classes
   * or subclasses of them; any other class fails at the assignment in bind.
   */
  @NonNull
  public final LinearLayout notifyGroup;

  @NonNull
  public final TextView resetPassword;

  @NonNull
  public final RelativeLayout rlScore;

  @NonNull
  public final TextView teenMode;

  @NonNull
  public final TextView tvCall;

  @NonNull
  public final TextView tvContactQq;

  @NonNull
  public final TextView tvWechat;

  /**
   * Private, so instances come only from bind; the arguments are stored in the same order as the
   * lookups.
   */
  private ActSettingLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutUs,
      @NonNull TextView accountCancellation, @NonNull TextView changeLogin,
      @NonNull NavigationBar navigationBar, @NonNull TextView notification,
      @NonNull LinearLayout notifyGroup, @NonNull TextView resetPassword,
      @NonNull RelativeLayout rlScore, @NonNull TextView teenMode, @NonNull TextView tvCall,
      @NonNull TextView tvContactQq, @NonNull TextView tvWechat) {
    this.rootView = rootView;
    this.aboutUs = aboutUs;
    this.accountCancellation = accountCancellation;
    this.changeLogin = changeLogin;
    this.navigationBar = navigationBar;
    this.notification = notification;
    this.notifyGroup = notifyGroup;
    this.resetPassword = resetPassword;
    this.rlScore = rlScore;
    this.teenMode = teenMode;
    this.tvCall = tvCall;
    this.tvContactQq = tvContactQq;
    this.tvWechat = tvWechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach, so the root's layout
    // attributes get no parent layout params until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_setting_layout, parent, false);
    if (attachToParent) {
      // A null parent here throws NullPointerException from addView, so attachToParent must only
      // be true together with a real parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSettingLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so after any break it holds the first missing id; if
    // notification is absent, the seven lookups after it are skipped and its name is reported.
    missingId: {
      id = R.id.about_us;
      TextView aboutUs = ViewBindings.findChildViewById(rootView, id);
      if (aboutUs == null) {
        break missingId;
      }

      id = R.id.account_cancellation;
      TextView accountCancellation = ViewBindings.findChildViewById(rootView, id);
      if (accountCancellation == null) {
        break missingId;
      }

      id = R.id.change_login;
      TextView changeLogin = ViewBindings.findChildViewById(rootView, id);
      if (changeLogin == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.notification;
      TextView notification = ViewBindings.findChildViewById(rootView, id);
      if (notification == null) {
        break missingId;
      }

      id = R.id.notify_group;
      LinearLayout notifyGroup = ViewBindings.findChildViewById(rootView, id);
      if (notifyGroup == null) {
        break missingId;
      }

      id = R.id.reset_password;
      TextView resetPassword = ViewBindings.findChildViewById(rootView, id);
      if (resetPassword == null) {
        break missingId;
      }

      id = R.id.rl_score;
      RelativeLayout rlScore = ViewBindings.findChildViewById(rootView, id);
      if (rlScore == null) {
        break missingId;
      }

      id = R.id.teen_mode;
      TextView teenMode = ViewBindings.findChildViewById(rootView, id);
      if (teenMode == null) {
        break missingId;
      }

      id = R.id.tv_call;
      TextView tvCall = ViewBindings.findChildViewById(rootView, id);
      if (tvCall == null) {
        break missingId;
      }

      id = R.id.tv_contact_qq;
      TextView tvContactQq = ViewBindings.findChildViewById(rootView, id);
      if (tvContactQq == null) {
        break missingId;
      }

      id = R.id.tv_wechat;
      TextView tvWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvWechat == null) {
        break missingId;
      }

      return new ActSettingLayoutBinding((LinearLayout) rootView, aboutUs, accountCancellation,
          changeLogin, navigationBar, notification, notifyGroup, resetPassword, rlScore, teenMode,
          tvCall, tvContactQq, tvWechat);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
