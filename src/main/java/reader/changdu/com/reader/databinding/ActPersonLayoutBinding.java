/*
 * Wraps the act_person_layout tree, whose root must be a LinearLayout, and exposes eight children:
 * three text views, two relative-layout rows, a rounded image view, a header panel and the
 * navigation bar. The two inflate methods create the tree and pass it to bind. bind can also take
 * a tree built elsewhere. It searches for each id in a fixed order, stops at the first one missing
 * with a NullPointerException that names it, and only calls the private constructor when all eight
 * are found.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.tormelin.common.view.NavigationBar;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_person_layout.
 */
public final class ActPersonLayoutBinding implements ViewBinding {
  /**
   * The layout root, exposed only through getRoot; all eight public fields are views found beneath
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView account;

  @NonNull
  public final TextView gender;

  /**
   * A RelativeLayout container found by id, kept separate from the gender text view it may hold.
   */
  @NonNull
  public final RelativeLayout genderRl;

  /**
   * Typed as the library's RoundedImageView; a view of another class under this id fails the
   * generic lookup's cast with ClassCastException.
   */
  @NonNull
  public final RoundedImageView header;

  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final TextView nikeName;

  @NonNull
  public final RelativeLayout nikeNameRl;

  @NonNull
  public final LinearLayout panelHead;

  /**
   * Private so that the null checks in bind cannot be bypassed.
   */
  private ActPersonLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView account,
      @NonNull TextView gender, @NonNull RelativeLayout genderRl, @NonNull RoundedImageView header,
      @NonNull NavigationBar navigationBar, @NonNull TextView nikeName,
      @NonNull RelativeLayout nikeNameRl, @NonNull LinearLayout panelHead) {
    this.rootView = rootView;
    this.account = account;
    this.gender = gender;
    this.genderRl = genderRl;
    this.header = header;
    this.navigationBar = navigationBar;
    this.nikeName = nikeName;
    this.nikeNameRl = nikeNameRl;
    this.panelHead = panelHead;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActPersonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActPersonLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached makes the returned view the layout root rather than parent, which is
    // the view bind expects.
    View root = inflater.inflate(R.layout.act_person_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActPersonLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; breaking out of the block carries it to the error code
    // below.
    missingId: {
      id = R.id.account;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.gender;
      TextView gender = ViewBindings.findChildViewById(rootView, id);
      if (gender == null) {
        break missingId;
      }

      id = R.id.gender_rl;
      RelativeLayout genderRl = ViewBindings.findChildViewById(rootView, id);
      if (genderRl == null) {
        break missingId;
      }

      id = R.id.header;
      RoundedImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.nike_name;
      TextView nikeName = ViewBindings.findChildViewById(rootView, id);
      if (nikeName == null) {
        break missingId;
      }

      id = R.id.nike_name_rl;
      RelativeLayout nikeNameRl = ViewBindings.findChildViewById(rootView, id);
      if (nikeNameRl == null) {
        break missingId;
      }

      id = R.id.panel_head;
      LinearLayout panelHead = ViewBindings.findChildViewById(rootView, id);
      if (panelHead == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null; the root cast still fails if the
      // layout root is not a LinearLayout.
      return new ActPersonLayoutBinding((LinearLayout) rootView, account, gender, genderRl, header,
          navigationBar, nikeName, nikeNameRl, panelHead);
    }
    // Example: a tree lacking only panel_head passes seven lookups, and the exception message
    // names panel_head.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
