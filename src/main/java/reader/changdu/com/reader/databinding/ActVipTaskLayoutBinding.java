/*
 * Binds layout act_vip_task_layout, a LinearLayout root with a NavigationBar, a rules LinearLayout
 * and an ExpandableHeightListView book_list. inflate inflates the layout and defers to bind. bind
 * looks up book_list, navigationBar and rules in that order and constructs the object only if all
 * three exist; otherwise it throws with the first missing id.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_vip_task_layout.
 */
public final class ActVipTaskLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.book_list as an ExpandableHeightListView, while ActWelfareLayoutBinding binds
   * the same id name as a ViewPager; each type follows its own layout.
   */
  @NonNull
  public final ExpandableHeightListView bookList;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final LinearLayout rules;

  private ActVipTaskLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ExpandableHeightListView bookList, @NonNull NavigationBar navigationBar,
      @NonNull LinearLayout rules) {
    this.rootView = rootView;
    this.bookList = bookList;
    this.navigationBar = navigationBar;
    this.rules = rules;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActVipTaskLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActVipTaskLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is used only for layout params at inflate time; attaching waits for the check below.
    View root = inflater.inflate(R.layout.act_vip_task_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActVipTaskLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.book_list;
      ExpandableHeightListView bookList = ViewBindings.findChildViewById(rootView, id);
      if (bookList == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.rules;
      LinearLayout rules = ViewBindings.findChildViewById(rootView, id);
      if (rules == null) {
        break missingId;
      }

      // Reached only after all three lookups return non-null; the cast to LinearLayout is the last
      // check and can still throw ClassCastException.
      return new ActVipTaskLayoutBinding((LinearLayout) rootView, bookList, navigationBar, rules);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
