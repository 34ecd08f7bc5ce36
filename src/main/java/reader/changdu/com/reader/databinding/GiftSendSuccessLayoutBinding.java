/*
 * Binds the tree of layout gift_send_success_layout, the largest holder here: a FrameLayout root
 * with ten required children. These are two LinearLayouts, four ImageViews, three TextViews and
 * one SVGAImageView. bind looks them up in the order author_bg, author_header, author_name,
 * author_word, gain_point_num, gift_icon, success_anim, success_close, success_main_group,
 * svga_anim_img. It builds the holder only if all ten are found, and otherwise the first missing
 * id in that order is named in the thrown exception.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.opensource.svgaplayer.SVGAImageView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout gift_send_success_layout.
 */
public final class GiftSendSuccessLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout authorBg;

  @NonNull
  public final ImageView authorHeader;

  @NonNull
  public final TextView authorName;

  @NonNull
  public final TextView authorWord;

  @NonNull
  public final TextView gainPointNum;

  @NonNull
  public final ImageView giftIcon;

  /**
   * successAnim is a plain ImageView, separate from svgaAnimImg; the two are found under different
   * ids and held as different types.
   */
  @NonNull
  public final ImageView successAnim;

  @NonNull
  public final ImageView successClose;

  @NonNull
  public final LinearLayout successMainGroup;

  /**
   * The view under svga_anim_img must be an SVGAImageView for the assignment from the lookup to
   * succeed.
   */
  @NonNull
  public final SVGAImageView svgaAnimImg;

  /**
   * Private, so instances come only from bind. The eleven parameters, root first, are matched by
   * position at the call below, so swapping two ImageViews there would still compile.
   */
  private GiftSendSuccessLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout authorBg, @NonNull ImageView authorHeader, @NonNull TextView authorName,
      @NonNull TextView authorWord, @NonNull TextView gainPointNum, @NonNull ImageView giftIcon,
      @NonNull ImageView successAnim, @NonNull ImageView successClose,
      @NonNull LinearLayout successMainGroup, @NonNull SVGAImageView svgaAnimImg) {
    this.rootView = rootView;
    this.authorBg = authorBg;
    this.authorHeader = authorHeader;
    this.authorName = authorName;
    this.authorWord = authorWord;
    this.gainPointNum = gainPointNum;
    this.giftIcon = giftIcon;
    this.successAnim = successAnim;
    this.successClose = successClose;
    this.successMainGroup = successMainGroup;
    this.svgaAnimImg = svgaAnimImg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftSendSuccessLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftSendSuccessLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent only decides whether addView runs; it never changes how the inflater treats
    // parent.
    View root = inflater.inflate(R.layout.gift_send_success_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftSendSuccessLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.author_bg;
      LinearLayout authorBg = ViewBindings.findChildViewById(rootView, id);
      if (authorBg == null) {
        break missingId;
      }

      id = R.id.author_header;
      ImageView authorHeader = ViewBindings.findChildViewById(rootView, id);
      if (authorHeader == null) {
        break missingId;
      }

      id = R.id.author_name;
      TextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }

      id = R.id.author_word;
      TextView authorWord = ViewBindings.findChildViewById(rootView, id);
      if (authorWord == null) {
        break missingId;
      }

      id = R.id.gain_point_num;
      TextView gainPointNum = ViewBindings.findChildViewById(rootView, id);
      if (gainPointNum == null) {
        break missingId;
      }

      // gift_icon is also an id in gift_choice_item_layout. This lookup is limited to views under
      // this rootView, so the two layouts do not clash.
      id = R.id.gift_icon;
      ImageView giftIcon = ViewBindings.findChildViewById(rootView, id);
      if (giftIcon == null) {
        break missingId;
      }

      id = R.id.success_anim;
      ImageView successAnim = ViewBindings.findChildViewById(rootView, id);
      if (successAnim == null) {
        break missingId;
      }

      id = R.id.success_close;
      ImageView successClose = ViewBindings.findChildViewById(rootView, id);
      if (successClose == null) {
        break missingId;
      }

      id = R.id.success_main_group;
      LinearLayout successMainGroup = ViewBindings.findChildViewById(rootView, id);
      if (successMainGroup == null) {
        break missingId;
      }

      id = R.id.svga_anim_img;
      SVGAImageView svgaAnimImg = ViewBindings.findChildViewById(rootView, id);
      if (svgaAnimImg == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast only after all ten lookups have
      // succeeded.
      return new GiftSendSuccessLayoutBinding((FrameLayout) rootView, authorBg, authorHeader,
          authorName, authorWord, gainPointNum, giftIcon, successAnim, successClose,
          successMainGroup, svgaAnimImg);
    }
    // For example, a tree missing only success_close breaks out with id equal to
    // R.id.success_close, and that entry's resolved name follows the fixed prefix in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
