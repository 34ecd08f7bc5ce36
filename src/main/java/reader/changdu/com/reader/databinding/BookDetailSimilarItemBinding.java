/*
 * Binds the tree of layout book_detail_similar_item: a LinearLayout root with two TextViews and a
 * RoundedImageView. Besides its own inflate methods, bind is called by
 * BookDetailSimilarGroupLayoutBinding on each of its four included item views. The same lookup and
 * error rules therefore apply inside that group.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout book_detail_similar_item.
 */
public final class BookDetailSimilarItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bookName;

  @NonNull
  public final TextView bookSimilarTag;

  /**
   * Typed as RoundedImageView, so the view under cover_view must be of that class. Otherwise the
   * assignment of the generic findChildViewById result fails with a ClassCastException.
   */
  @NonNull
  public final RoundedImageView coverView;

  private BookDetailSimilarItemBinding(@NonNull LinearLayout rootView, @NonNull TextView bookName,
      @NonNull TextView bookSimilarTag, @NonNull RoundedImageView coverView) {
    this.rootView = rootView;
    this.bookName = bookName;
    this.bookSimilarTag = bookSimilarTag;
    this.coverView = coverView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookDetailSimilarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookDetailSimilarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.book_detail_similar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookDetailSimilarItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.book_name;
      TextView bookName = ViewBindings.findChildViewById(rootView, id);
      if (bookName == null) {
        break missingId;
      }

      id = R.id.book_similar_tag;
      TextView bookSimilarTag = ViewBindings.findChildViewById(rootView, id);
      if (bookSimilarTag == null) {
        break missingId;
      }

      id = R.id.cover_view;
      RoundedImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      // When reached through the group binding, a root that is not a LinearLayout makes this cast
      // throw, and the exception escapes the group's bind unchanged.
      return new BookDetailSimilarItemBinding((LinearLayout) rootView, bookName, bookSimilarTag,
          coverView);
    }
    // getResourceName turns the numeric id into its package, type and entry name for the message.
    // It throws if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
