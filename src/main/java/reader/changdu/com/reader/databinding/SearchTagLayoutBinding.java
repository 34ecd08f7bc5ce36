/*
 * Wraps a small LinearLayout-rooted layout with one icon image and one text view. bind finds the
 * two children by id and fails with a NullPointerException naming the first one missing.
 * SearchResultLayoutBinding calls bind on two included copies of this layout, each giving an
 * independent instance.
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
 * Holds the views of layout search_tag_layout.
 */
public final class SearchTagLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by the generic id icon; the search is rooted at the given view, so in an included copy
   * it finds that copy's own child and not a like-named view elsewhere on screen.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  private SearchTagLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchTagLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchTagLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The attach flag is false here, so when attachToParent is true the root is attached only
    // once, by the addView below.
    View root = inflater.inflate(R.layout.search_tag_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTagLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast without a check, so an included copy whose root is not a LinearLayout
      // throws ClassCastException.
      return new SearchTagLayoutBinding((LinearLayout) rootView, icon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
