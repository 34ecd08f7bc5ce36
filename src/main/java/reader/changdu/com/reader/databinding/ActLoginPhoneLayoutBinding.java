/*
 * Wraps the act_login_phone_layout view tree, whose root must be a LinearLayout, and exposes seven
 * of its child views as public final fields. Callers either inflate the layout through one of the
 * two inflate methods or hand an existing tree to bind. Both paths end in bind, which looks up
 * each child by id and only then calls the private constructor. A missing child stops construction
 * with a NullPointerException naming that id, so an instance never holds a null field.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_login_phone_layout.
 */
public final class ActLoginPhoneLayoutBinding implements ViewBinding {
  /**
   * Root of the tree; kept private and handed out only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText accountEt;

  @NonNull
  public final TextView accountPasswordLoginTv;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView confirmTv;

  @NonNull
  public final TextView getPhoneCode;

  @NonNull
  public final EditText newPwdEt;

  @NonNull
  public final TextView noReceiveTv;

  /**
   * Private so that instances come only from bind, after every argument has been checked for null.
   */
  private ActLoginPhoneLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText accountEt,
      @NonNull TextView accountPasswordLoginTv, @NonNull ImageView close,
      @NonNull TextView confirmTv, @NonNull TextView getPhoneCode, @NonNull EditText newPwdEt,
      @NonNull TextView noReceiveTv) {
    this.rootView = rootView;
    this.accountEt = accountEt;
    this.accountPasswordLoginTv = accountPasswordLoginTv;
    this.close = close;
    this.confirmTv = confirmTv;
    this.getPhoneCode = getPhoneCode;
    this.newPwdEt = newPwdEt;
    this.noReceiveTv = noReceiveTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLoginPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because addView is called
   * on it directly.
   */
  @NonNull
  public static ActLoginPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater build layout params that match the parent's type. Passing
    // false makes inflate return the layout's own root rather than the parent, so bind always gets
    // that root; attaching is done by hand below.
    View root = inflater.inflate(R.layout.act_login_phone_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLoginPhoneLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, and the lookups stop at the first miss.
    // Breaking out of this block therefore leaves id pointing at that first absent view.
    missingId: {
      id = R.id.account_et;
      EditText accountEt = ViewBindings.findChildViewById(rootView, id);
      if (accountEt == null) {
        break missingId;
      }

      id = R.id.account_password_login_tv;
      TextView accountPasswordLoginTv = ViewBindings.findChildViewById(rootView, id);
      if (accountPasswordLoginTv == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.confirm_tv;
      TextView confirmTv = ViewBindings.findChildViewById(rootView, id);
      if (confirmTv == null) {
        break missingId;
      }

      id = R.id.get_phone_code;
      TextView getPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (getPhoneCode == null) {
        break missingId;
      }

      id = R.id.new_pwd_et;
      EditText newPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEt == null) {
        break missingId;
      }

      id = R.id.no_receive_tv;
      TextView noReceiveTv = ViewBindings.findChildViewById(rootView, id);
      if (noReceiveTv == null) {
        break missingId;
      }

      return new ActLoginPhoneLayoutBinding((LinearLayout) rootView, accountEt,
          accountPasswordLoginTv, close, confirmTv, getPhoneCode, newPwdEt, noReceiveTv);
    }
    // Example: if close is absent, account_et and account_password_login_tv are found, id still
    // holds R.id.close, and the message ends with close's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
