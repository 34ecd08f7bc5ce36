/*
 * Binds the three children of finder_layout, a LinearLayout, a ViewPager and a TabLayout, to typed
 * fields through the same path: inflate builds the tree, and bind finds each child by ID, throwing
 * and naming the first one that is absent.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;

import reader.changdu.com.reader.R;

public final class FinderLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout myTop;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout storeTab;

  private FinderLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout myTop,
      @NonNull ViewPager pager, @NonNull TabLayout storeTab) {
    this.rootView = rootView;
    this.myTop = myTop;
    this.pager = pager;
    this.storeTab = storeTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the caller must attach getRoot() itself.
   */
  @NonNull
  public static FinderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FinderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.finder_layout, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FinderLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its field name.
    String missingId;
    // missingId is set before each lookup; if R.id.pager is absent, the break leaves it as pager
    // and storeTab is never looked up.
    missingId: {
      missingId = "myTop";
      LinearLayout myTop = (LinearLayout) rootView.findViewById(R.id.my_top);
      if (myTop == null) {
        break missingId;
      }

      missingId = "pager";
      ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
      if (pager == null) {
        break missingId;
      }

      missingId = "storeTab";
      TabLayout storeTab = (TabLayout) rootView.findViewById(R.id.store_tab);
      if (storeTab == null) {
        break missingId;
      }

      // Nothing here connects storeTab to pager; callers must link them. The cast requires a
      // LinearLayout root.
      return new FinderLayoutBinding((LinearLayout) rootView, myTop, pager, storeTab);
    }
    // Reached only through a break, with the failing field name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
