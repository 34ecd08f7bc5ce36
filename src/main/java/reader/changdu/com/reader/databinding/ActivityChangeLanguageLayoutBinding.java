/*
 * Wraps the view tree of activity_change_language_layout, whose root is a LinearLayout, and holds
 * its four required children: a RecyclerView, a NavigationBar, a TextView and the FrameLayout
 * around it. The inflate overloads inflate the layout and then call bind. bind checks each id in
 * turn and throws on the first one that is absent, so every field of a returned holder is
 * non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout activity_change_language_layout.
 */
public final class ActivityChangeLanguageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView languageList;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView sure;

  @NonNull
  public final FrameLayout sureGroup;

  /**
   * Reached only from bind, after all four lookups have returned non-null views.
   */
  private ActivityChangeLanguageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView languageList, @NonNull NavigationBar navigationBar,
      @NonNull TextView sure, @NonNull FrameLayout sureGroup) {
    this.rootView = rootView;
    this.languageList = languageList;
    this.navigationBar = navigationBar;
    this.sure = sure;
    this.sureGroup = sureGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false even when a parent is given, so that the method returns
    // the layout root itself; attaching happens on the next line if requested.
    View root = inflater.inflate(R.layout.activity_change_language_layout, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails here, because addView is called on
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeLanguageLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break anywhere in this block skips the constructor and falls through to the throw.
    missingId: {
      id = R.id.language_list;
      RecyclerView languageList = ViewBindings.findChildViewById(rootView, id);
      if (languageList == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.sure;
      TextView sure = ViewBindings.findChildViewById(rootView, id);
      if (sure == null) {
        break missingId;
      }

      // sure_group is looked up separately from sure. Both must be present even though the names
      // suggest one contains the other.
      id = R.id.sure_group;
      FrameLayout sureGroup = ViewBindings.findChildViewById(rootView, id);
      if (sureGroup == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a LinearLayout, which is the root type of
      // this layout.
      return new ActivityChangeLanguageLayoutBinding((LinearLayout) rootView, languageList,
          navigationBar, sure, sureGroup);
    }
    // id still holds the value of the failed step. If only sure_group is missing, for example, the
    // message ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
