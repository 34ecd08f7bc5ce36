/*
 * Gives typed access to the views of sign_card_kf_layout: inflate creates the view tree and passes
 * its root to bind, which looks up five required children by id and hands them to the private
 * constructor. Callers either inflate a fresh tree or bind one that already exists. The result
 * keeps the root and the children as final references and holds no other state.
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
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout sign_card_kf_layout.
 */
public final class SignCardKfLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind casts the view it is given to LinearLayout, so a root of any
   * other class fails with ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout abroadKfGroup;

  @NonNull
  public final TextView copyQqNum;

  @NonNull
  public final LinearLayout inlandKfGroup;

  @NonNull
  public final TextView kfEmail;

  @NonNull
  public final TextView kfPhone;

  private SignCardKfLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout abroadKfGroup, @NonNull TextView copyQqNum,
      @NonNull LinearLayout inlandKfGroup, @NonNull TextView kfEmail, @NonNull TextView kfPhone) {
    this.rootView = rootView;
    this.abroadKfGroup = abroadKfGroup;
    this.copyQqNum = copyQqNum;
    this.inlandKfGroup = inlandKfGroup;
    this.kfEmail = kfEmail;
    this.kfPhone = kfPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignCardKfLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignCardKfLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout parameters for the
    // root. Attaching is done by hand below, so a true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.sign_card_kf_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignCardKfLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves this block, id still
    // names the first missing view. For example, a missing copy_qq_num stops the three later
    // lookups, and the message reports copy_qq_num.
    missingId: {
      id = R.id.abroad_kf_group;
      LinearLayout abroadKfGroup = ViewBindings.findChildViewById(rootView, id);
      if (abroadKfGroup == null) {
        break missingId;
      }

      id = R.id.copy_qq_num;
      TextView copyQqNum = ViewBindings.findChildViewById(rootView, id);
      if (copyQqNum == null) {
        break missingId;
      }

      id = R.id.inland_kf_group;
      LinearLayout inlandKfGroup = ViewBindings.findChildViewById(rootView, id);
      if (inlandKfGroup == null) {
        break missingId;
      }

      id = R.id.kf_email;
      TextView kfEmail = ViewBindings.findChildViewById(rootView, id);
      if (kfEmail == null) {
        break missingId;
      }

      id = R.id.kf_phone;
      TextView kfPhone = ViewBindings.findChildViewById(rootView, id);
      if (kfPhone == null) {
        break missingId;
      }

      return new SignCardKfLayoutBinding((LinearLayout) rootView, abroadKfGroup, copyQqNum,
          inlandKfGroup, kfEmail, kfPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
