/*
 * Binds the tree of layout dialog_book_shelf_app_widget_add_guide, giving access to an ImageView
 * ivClose and a TextView tvAdd under a LinearLayout root. The holder keeps no other state, so once
 * built it stays tied to the same three views.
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
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout dialog_book_shelf_app_widget_add_guide.
 */
public final class DialogBookShelfAppWidgetAddGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvAdd;

  private DialogBookShelfAppWidgetAddGuideBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull TextView tvAdd) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.tvAdd = tvAdd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBookShelfAppWidgetAddGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBookShelfAppWidgetAddGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated unattached even when a parent is given. addView below performs the
    // attach, so the returned binding's root is the same view either way.
    View root = inflater.inflate(R.layout.dialog_book_shelf_app_widget_add_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBookShelfAppWidgetAddGuideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ivClose is searched first, so if both views are missing the error names iv_close, not
      // tv_add.
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      return new DialogBookShelfAppWidgetAddGuideBinding((LinearLayout) rootView, ivClose, tvAdd);
    }
    // Builds the message by appending the resolved name to a fixed prefix. It then throws
    // NullPointerException rather than returning a partly filled holder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
