/*
 * Binds the tree of layout dialog_user_cancellation_layout: a FrameLayout root holding two
 * LinearLayouts, mainView and mainView2, and three TextViews, cancel, confirm and returnTv. bind
 * looks up the five ids in the order cancel, confirm, main_view, main_view2, return_tv. It builds
 * the holder only if all are present, and otherwise throws naming the first missing id. Both
 * inflate methods route through bind, so every creation path applies the same check.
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
 * Holds the views of layout dialog_user_cancellation_layout.
 */
public final class DialogUserCancellationLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView confirm;

  /**
   * mainView and mainView2 are two distinct LinearLayouts from ids main_view and main_view2. Both
   * are required, and neither is the root FrameLayout.
   */
  @NonNull
  public final LinearLayout mainView;

  @NonNull
  public final LinearLayout mainView2;

  @NonNull
  public final TextView returnTv;

  private DialogUserCancellationLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView cancel, @NonNull TextView confirm, @NonNull LinearLayout mainView,
      @NonNull LinearLayout mainView2, @NonNull TextView returnTv) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.mainView = mainView;
    this.mainView2 = mainView2;
    this.returnTv = returnTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserCancellationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true, addView is called on it.
   */
  @NonNull
  public static DialogUserCancellationLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_user_cancellation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserCancellationLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      TextView confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.main_view;
      LinearLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.main_view2;
      LinearLayout mainView2 = ViewBindings.findChildViewById(rootView, id);
      if (mainView2 == null) {
        break missingId;
      }

      id = R.id.return_tv;
      TextView returnTv = ViewBindings.findChildViewById(rootView, id);
      if (returnTv == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout. A tree whose top view is another ViewGroup would
      // pass every lookup and then fail here.
      return new DialogUserCancellationLayoutBinding((FrameLayout) rootView, cancel, confirm,
          mainView, mainView2, returnTv);
    }
    // id is the one whose lookup broke out, for example R.id.main_view2 if only that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
