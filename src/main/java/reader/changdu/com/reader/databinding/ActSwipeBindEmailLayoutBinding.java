/*
 * Binds layout act_swipe_bind_email_layout: a FrameLayout root whose sixteen descendants are found
 * by id and kept as public final fields. They include two EditText fields (mailEd, codeEd), a
 * RecyclerView email_tip, a SwipeBackLayout and a plain View shadow. Both inflate overloads end in
 * bind, which succeeds only if every id is present, so code that holds a binding can use any field
 * without null checks. Otherwise bind throws and names the first missing id.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.commonlib.view.SwipeBackLayout;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_swipe_bind_email_layout.
 */
public final class ActSwipeBindEmailLayoutBinding implements ViewBinding {
  /**
   * Root exposed through getRoot; bind casts the passed view to FrameLayout, unlike the
   * LinearLayout roots of several other bindings here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView agree;

  @NonNull
  public final ImageView close;

  @NonNull
  public final EditText codeEd;

  @NonNull
  public final TextView codeSendedTip;

  @NonNull
  public final LinearLayout emailGroup;

  @NonNull
  public final RecyclerView emailTip;

  @NonNull
  public final TextView giftText;

  @NonNull
  public final LinearLayout groupGift;

  @NonNull
  public final EditText mailEd;

  @NonNull
  public final LinearLayout mainView;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final TextView sendCode;

  /**
   * Typed only as View, so any view class carrying id shadow satisfies bind; the same id is bound
   * in ActRewardLayoutBinding under that layout's own root.
   */
  @NonNull
  public final View shadow;

  /**
   * The SwipeBackLayout and RecyclerView fields must match the classes declared in the layout; a
   * view of another class with the same id fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final SwipeBackLayout swipe;

  @NonNull
  public final TextView toBind;

  @NonNull
  public final TextView toClaim;

  /**
   * Sixteen views plus the root, stored as given; only bind calls this, after every lookup has
   * returned non-null.
   */
  private ActSwipeBindEmailLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView agree,
      @NonNull ImageView close, @NonNull EditText codeEd, @NonNull TextView codeSendedTip,
      @NonNull LinearLayout emailGroup, @NonNull RecyclerView emailTip, @NonNull TextView giftText,
      @NonNull LinearLayout groupGift, @NonNull EditText mailEd, @NonNull LinearLayout mainView,
      @NonNull TextView privacy, @NonNull TextView sendCode, @NonNull View shadow,
      @NonNull SwipeBackLayout swipe, @NonNull TextView toBind, @NonNull TextView toClaim) {
    this.rootView = rootView;
    this.agree = agree;
    this.close = close;
    this.codeEd = codeEd;
    this.codeSendedTip = codeSendedTip;
    this.emailGroup = emailGroup;
    this.emailTip = emailTip;
    this.giftText = giftText;
    this.groupGift = groupGift;
    this.mailEd = mailEd;
    this.mainView = mainView;
    this.privacy = privacy;
    this.sendCode = sendCode;
    this.shadow = shadow;
    this.swipe = swipe;
    this.toBind = toBind;
    this.toClaim = toClaim;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSwipeBindEmailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSwipeBindEmailLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated against parent for layout params but never attached by the inflater itself; the
    // attach step below is the only place parent is changed.
    View root = inflater.inflate(R.layout.act_swipe_bind_email_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSwipeBindEmailLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the listed order, agree first and toClaim last; the first null breaks out
    // with id still set to that entry, so a missing sendCode leaves id at R.id.sendCode even if
    // toBind is also missing.
    missingId: {
      id = R.id.agree;
      ImageView agree = ViewBindings.findChildViewById(rootView, id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.codeEd;
      EditText codeEd = ViewBindings.findChildViewById(rootView, id);
      if (codeEd == null) {
        break missingId;
      }

      id = R.id.code_sended_tip;
      TextView codeSendedTip = ViewBindings.findChildViewById(rootView, id);
      if (codeSendedTip == null) {
        break missingId;
      }

      id = R.id.email_group;
      LinearLayout emailGroup = ViewBindings.findChildViewById(rootView, id);
      if (emailGroup == null) {
        break missingId;
      }

      id = R.id.email_tip;
      RecyclerView emailTip = ViewBindings.findChildViewById(rootView, id);
      if (emailTip == null) {
        break missingId;
      }

      id = R.id.gift_text;
      TextView giftText = ViewBindings.findChildViewById(rootView, id);
      if (giftText == null) {
        break missingId;
      }

      id = R.id.group_gift;
      LinearLayout groupGift = ViewBindings.findChildViewById(rootView, id);
      if (groupGift == null) {
        break missingId;
      }

      id = R.id.mailEd;
      EditText mailEd = ViewBindings.findChildViewById(rootView, id);
      if (mailEd == null) {
        break missingId;
      }

      id = R.id.mainView;
      LinearLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.sendCode;
      TextView sendCode = ViewBindings.findChildViewById(rootView, id);
      if (sendCode == null) {
        break missingId;
      }

      id = R.id.shadow;
      View shadow = ViewBindings.findChildViewById(rootView, id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeBackLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.toBind;
      TextView toBind = ViewBindings.findChildViewById(rootView, id);
      if (toBind == null) {
        break missingId;
      }

      id = R.id.toClaim;
      TextView toClaim = ViewBindings.findChildViewById(rootView, id);
      if (toClaim == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the arguments follow the constructor's
      // parameter order.
      return new ActSwipeBindEmailLayoutBinding((FrameLayout) rootView, agree, close, codeEd,
          codeSendedTip, emailGroup, emailTip, giftText, groupGift, mailEd, mainView, privacy,
          sendCode, shadow, swipe, toBind, toClaim);
    }
    // Converts the int id to its resource name for a readable message; the exception is an
    // unchecked NullPointerException, so callers need no try block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
