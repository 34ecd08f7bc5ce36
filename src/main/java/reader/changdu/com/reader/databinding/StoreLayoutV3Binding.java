/*
 * Binds store_layout_v3: a LinearLayout root with a last_read_stub ViewStub, a ViewPager2, a
 * TabPagerLayout tab strip and an included search bar. bind checks the stub, pager and tab strip
 * in that order, then binds the toSearch view through StoreSearchBarBinding.bind, so the search
 * bar's children are reachable as a nested binding.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.tormelin.reader.tab.TabPagerLayout;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout store_layout_v3.
 */
public final class StoreLayoutV3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * References the stub itself. Once the stub is inflated it removes itself from the hierarchy, so
   * this field then points at a detached view, not at the inflated content.
   */
  @NonNull
  public final ViewStub lastReadStub;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabPagerLayout storeTab;

  @NonNull
  public final StoreSearchBarBinding toSearch;

  private StoreLayoutV3Binding(@NonNull LinearLayout rootView, @NonNull ViewStub lastReadStub,
      @NonNull ViewPager2 pager, @NonNull TabPagerLayout storeTab,
      @NonNull StoreSearchBarBinding toSearch) {
    this.rootView = rootView;
    this.lastReadStub = lastReadStub;
    this.pager = pager;
    this.storeTab = storeTab;
    this.toSearch = toSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreLayoutV3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreLayoutV3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.store_layout_v3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreLayoutV3Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.last_read_stub;
      // A ViewStub is found like any other view only while it is still in the tree. bind must
      // therefore run before the stub is inflated, or this lookup fails and the exception names
      // last_read_stub.
      ViewStub lastReadStub = ViewBindings.findChildViewById(rootView, id);
      if (lastReadStub == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.store_tab;
      TabPagerLayout storeTab = ViewBindings.findChildViewById(rootView, id);
      if (storeTab == null) {
        break missingId;
      }

      // Here the included bar is looked up under the id toSearch, while store_layout uses
      // to_search, so each layout must declare the id its own binding asks for.
      id = R.id.toSearch;
      View toSearch = ViewBindings.findChildViewById(rootView, id);
      if (toSearch == null) {
        break missingId;
      }
      StoreSearchBarBinding binding_toSearch = StoreSearchBarBinding.bind(toSearch);

      return new StoreLayoutV3Binding((LinearLayout) rootView, lastReadStub, pager, storeTab,
          binding_toSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
