/*
 * Wraps one inflated header layout so callers reach its five child views through typed fields
 * instead of repeated lookups. Both inflate methods end in bind, and a caller that already has an
 * inflated root can call bind directly. bind resolves each child by id in a fixed order. The
 * private constructor runs only after every lookup succeeds, so no field of a returned instance is
 * null; the first missing child aborts with an exception naming its id.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout read_end_header_layout.
 */
public final class ReadEndHeaderLayoutBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to LinearLayout, so a root of any other type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id while still a stub; once a ViewStub is inflated it is replaced in its parent, so
   * this field then refers to the detached stub rather than the views it produced.
   */
  @NonNull
  public final ViewStub addChapterGroup;

  @NonNull
  public final LinearLayout bgView;

  @NonNull
  public final TextView bookStatus;

  @NonNull
  public final LinearLayout commentGroup;

  @NonNull
  public final LinearLayout storeGroup;

  private ReadEndHeaderLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ViewStub addChapterGroup, @NonNull LinearLayout bgView, @NonNull TextView bookStatus,
      @NonNull LinearLayout commentGroup, @NonNull LinearLayout storeGroup) {
    this.rootView = rootView;
    this.addChapterGroup = addChapterGroup;
    this.bgView = bgView;
    this.bookStatus = bookStatus;
    this.commentGroup = commentGroup;
    this.storeGroup = storeGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadEndHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadEndHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params for the root, and the attach flag is
    // false so that the explicit addView below does the attaching; a true attachToParent with a
    // null parent therefore throws at addView.
    View root = inflater.inflate(R.layout.read_end_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadEndHeaderLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add_chapter_group;
      ViewStub addChapterGroup = ViewBindings.findChildViewById(rootView, id);
      if (addChapterGroup == null) {
        break missingId;
      }

      id = R.id.bg_view;
      LinearLayout bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.book_status;
      TextView bookStatus = ViewBindings.findChildViewById(rootView, id);
      if (bookStatus == null) {
        break missingId;
      }

      id = R.id.comment_group;
      LinearLayout commentGroup = ViewBindings.findChildViewById(rootView, id);
      if (commentGroup == null) {
        break missingId;
      }

      id = R.id.store_group;
      LinearLayout storeGroup = ViewBindings.findChildViewById(rootView, id);
      if (storeGroup == null) {
        break missingId;
      }

      return new ReadEndHeaderLayoutBinding((LinearLayout) rootView, addChapterGroup, bgView,
          bookStatus, commentGroup, storeGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
