/*
 * Binds store_search_bar, a LinearLayout root with a search_bg FrameLayout and a search_edit
 * TextView. Besides inflating its own tree, bind is called by StoreLayoutBinding and
 * StoreLayoutV3Binding on the bar each includes, giving those layouts a nested binding.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout store_search_bar.
 */
public final class StoreSearchBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout searchBg;

  /**
   * Declared as TextView, so any view that extends TextView, such as an EditText, also passes the
   * cast in bind.
   */
  @NonNull
  public final TextView searchEdit;

  private StoreSearchBarBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout searchBg,
      @NonNull TextView searchEdit) {
    this.rootView = rootView;
    this.searchBg = searchBg;
    this.searchEdit = searchEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreSearchBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.store_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreSearchBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Both lookups search below the given root. When bind is called for an included bar, that
      // root is the view the outer layout found, so the LinearLayout cast and these ids are
      // checked against that included subtree.
      id = R.id.search_bg;
      FrameLayout searchBg = ViewBindings.findChildViewById(rootView, id);
      if (searchBg == null) {
        break missingId;
      }

      id = R.id.search_edit;
      TextView searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      return new StoreSearchBarBinding((LinearLayout) rootView, searchBg, searchEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
