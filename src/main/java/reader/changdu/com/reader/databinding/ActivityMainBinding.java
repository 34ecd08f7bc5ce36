/*
 * Wraps activity_main, a LinearLayout root holding a bottom tab bar, a FrameLayout for content and
 * four tab views. Each tab is found as a plain View and then wrapped in its own
 * MainTabItemBinding. Both inflate overloads end in bind. bind checks each id in order and throws
 * on the first missing one, and it binds each tab immediately after finding it. A returned holder
 * therefore has all four tab bindings filled in.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout activity_main.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomTab;

  @NonNull
  public final FrameLayout mainContent;

  /**
   * This field holds a nested binding for the tab's own children, not the tab view itself; the tab
   * view is available through that binding.
   */
  @NonNull
  public final MainTabItemBinding shelfTab;

  @NonNull
  public final MainTabItemBinding storeTab;

  @NonNull
  public final MainTabItemBinding userTab;

  @NonNull
  public final MainTabItemBinding welfareTab;

  /**
   * Receives the four tab bindings already built by bind, not the raw tab views.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomTab,
      @NonNull FrameLayout mainContent, @NonNull MainTabItemBinding shelfTab,
      @NonNull MainTabItemBinding storeTab, @NonNull MainTabItemBinding userTab,
      @NonNull MainTabItemBinding welfareTab) {
    this.rootView = rootView;
    this.bottomTab = bottomTab;
    this.mainContent = mainContent;
    this.shelfTab = shelfTab;
    this.storeTab = storeTab;
    this.userTab = userTab;
    this.welfareTab = welfareTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, which is what bind
    // expects to search and cast.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Any break in this block goes straight to the exception after it.
    missingId: {
      id = R.id.bottom_tab;
      LinearLayout bottomTab = ViewBindings.findChildViewById(rootView, id);
      if (bottomTab == null) {
        break missingId;
      }

      id = R.id.main_content;
      FrameLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.shelf_tab;
      // Looked up as a plain View because only its id is checked here. Its inner views are
      // resolved by MainTabItemBinding.bind on the next line.
      View shelfTab = ViewBindings.findChildViewById(rootView, id);
      if (shelfTab == null) {
        break missingId;
      }
      // This runs outside the null check. Any exception thrown by MainTabItemBinding.bind for the
      // tab's own children passes straight to the caller, and bind's own missing-id message is not
      // produced for it.
      MainTabItemBinding binding_shelfTab = MainTabItemBinding.bind(shelfTab);

      id = R.id.store_tab;
      View storeTab = ViewBindings.findChildViewById(rootView, id);
      if (storeTab == null) {
        break missingId;
      }
      MainTabItemBinding binding_storeTab = MainTabItemBinding.bind(storeTab);

      id = R.id.user_tab;
      View userTab = ViewBindings.findChildViewById(rootView, id);
      if (userTab == null) {
        break missingId;
      }
      MainTabItemBinding binding_userTab = MainTabItemBinding.bind(userTab);

      id = R.id.welfare_tab;
      View welfareTab = ViewBindings.findChildViewById(rootView, id);
      if (welfareTab == null) {
        break missingId;
      }
      MainTabItemBinding binding_welfareTab = MainTabItemBinding.bind(welfareTab);

      // Reached once all six ids are found and all four tabs are bound. The cast requires rootView
      // to be a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, bottomTab, mainContent,
          binding_shelfTab, binding_storeTab, binding_userTab, binding_welfareTab);
    }
    // Example: if store_tab is missing, shelf_tab has already been found and bound. id then holds
    // R.id.store_tab, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
