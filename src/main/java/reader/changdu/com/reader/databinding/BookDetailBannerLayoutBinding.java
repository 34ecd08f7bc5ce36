/*
 * Wraps a view tree of layout book_detail_banner_layout so callers reach its FrameLayout root and
 * two children through final fields. Both inflate methods build the tree and pass it to bind. bind
 * looks up each required child by id and builds the holder only when every one is found.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout book_detail_banner_layout.
 */
public final class BookDetailBannerLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final FrameLayout bannerGroup;

  private BookDetailBannerLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView banner,
      @NonNull FrameLayout bannerGroup) {
    this.rootView = rootView;
    this.banner = banner;
    this.bannerGroup = bannerGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookDetailBannerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookDetailBannerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Giving parent with attach set to false lets the inflater apply the parent's layout params to
    // the root. Attaching is then left to addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.book_detail_banner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookDetailBannerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching. A break therefore leaves id naming the first
    // view, in lookup order, that was not found.
    missingId: {
      id = R.id.banner;
      ImageView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.banner_group;
      FrameLayout bannerGroup = ViewBindings.findChildViewById(rootView, id);
      if (bannerGroup == null) {
        break missingId;
      }

      return new BookDetailBannerLayoutBinding((FrameLayout) rootView, banner, bannerGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
