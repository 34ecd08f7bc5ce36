/*
 * Binds layout no_data_layout, a LinearLayout holding an ImageView none_img and a TextView
 * none_text. inflate builds the tree, and bind resolves the two children or throws naming the one
 * that is missing.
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
 * Holds the views of layout no_data_layout.
 */
public final class NoDataLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView noneImg;

  @NonNull
  public final TextView noneText;

  private NoDataLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView noneImg,
      @NonNull TextView noneText) {
    this.rootView = rootView;
    this.noneImg = noneImg;
    this.noneText = noneText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoDataLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoDataLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only for the root's layout params, so bind receives the layout's own
    // root even when attachment is requested.
    View root = inflater.inflate(R.layout.no_data_layout, parent, false);
    // A true attachToParent with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoDataLayoutBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup this breaks past the return, and id then holds none_img or
    // none_text for the exception message.
    missingId: {
      id = R.id.none_img;
      ImageView noneImg = ViewBindings.findChildViewById(rootView, id);
      if (noneImg == null) {
        break missingId;
      }

      id = R.id.none_text;
      TextView noneText = ViewBindings.findChildViewById(rootView, id);
      if (noneText == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a different root type throws ClassCastException after both
      // lookups succeed.
      return new NoDataLayoutBinding((LinearLayout) rootView, noneImg, noneText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
