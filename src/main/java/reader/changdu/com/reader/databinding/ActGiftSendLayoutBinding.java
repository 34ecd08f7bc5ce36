/*
 * Creates a typed holder for the views of act_gift_send_layout, whose root is a FrameLayout rather
 * than a LinearLayout. inflate builds the tree and passes its root to bind, which looks up each id
 * in order and calls the private constructor only once all are found. The first missing id makes
 * bind throw with that id's resource name. getRoot returns the FrameLayout, so code that expects a
 * LinearLayout root from the other bindings cannot assume it here.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.commonlib.view.MaxHeightRecyclerView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_gift_send_layout.
 */
public final class ActGiftSendLayoutBinding implements ViewBinding {
  /**
   * bind casts the given root to FrameLayout, so this binding works only on trees whose top view
   * is that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView balanceCoinNum;

  @NonNull
  public final TextView balancePointNum;

  @NonNull
  public final LinearLayout bottomBg;

  @NonNull
  public final LinearLayout bottomTopBg;

  /**
   * Typed as View, so any view class declared for the close id passes the lookup without a cast
   * failure.
   */
  @NonNull
  public final View close;

  @NonNull
  public final RecyclerView giftPager;

  /**
   * A stub; after inflating, it is gone from the tree, and only the View returned by its inflate
   * reaches the new content.
   */
  @NonNull
  public final ViewStub giftSvgViewStub;

  @NonNull
  public final TextView sendBtn;

  /**
   * A RecyclerView subclass from commonlib; the layout must declare it for sended_list, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaxHeightRecyclerView sendedList;

  private ActGiftSendLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView balanceCoinNum,
      @NonNull TextView balancePointNum, @NonNull LinearLayout bottomBg,
      @NonNull LinearLayout bottomTopBg, @NonNull View close, @NonNull RecyclerView giftPager,
      @NonNull ViewStub giftSvgViewStub, @NonNull TextView sendBtn,
      @NonNull MaxHeightRecyclerView sendedList) {
    this.rootView = rootView;
    this.balanceCoinNum = balanceCoinNum;
    this.balancePointNum = balancePointNum;
    this.bottomBg = bottomBg;
    this.bottomTopBg = bottomTopBg;
    this.close = close;
    this.giftPager = giftPager;
    this.giftSvgViewStub = giftSvgViewStub;
    this.sendBtn = sendBtn;
    this.sendedList = sendedList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGiftSendLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGiftSendLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies LayoutParams for the FrameLayout root; the root is added below when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.act_gift_send_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActGiftSendLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed check breaks out of this block with id naming the view that was not found; the
    // constructor is never reached in that case.
    missingId: {
      id = R.id.balance_coin_num;
      TextView balanceCoinNum = ViewBindings.findChildViewById(rootView, id);
      if (balanceCoinNum == null) {
        break missingId;
      }

      id = R.id.balance_point_num;
      TextView balancePointNum = ViewBindings.findChildViewById(rootView, id);
      if (balancePointNum == null) {
        break missingId;
      }

      id = R.id.bottom_bg;
      LinearLayout bottomBg = ViewBindings.findChildViewById(rootView, id);
      if (bottomBg == null) {
        break missingId;
      }

      id = R.id.bottom_top_bg;
      LinearLayout bottomTopBg = ViewBindings.findChildViewById(rootView, id);
      if (bottomTopBg == null) {
        break missingId;
      }

      id = R.id.close;
      View close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.gift_pager;
      RecyclerView giftPager = ViewBindings.findChildViewById(rootView, id);
      if (giftPager == null) {
        break missingId;
      }

      id = R.id.gift_svg_view_stub;
      ViewStub giftSvgViewStub = ViewBindings.findChildViewById(rootView, id);
      if (giftSvgViewStub == null) {
        break missingId;
      }

      id = R.id.send_btn;
      TextView sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.sended_list;
      MaxHeightRecyclerView sendedList = ViewBindings.findChildViewById(rootView, id);
      if (sendedList == null) {
        break missingId;
      }

      // All nine lookups succeeded by this point; the FrameLayout cast is the only type check on
      // the root itself.
      return new ActGiftSendLayoutBinding((FrameLayout) rootView, balanceCoinNum, balancePointNum,
          bottomBg, bottomTopBg, close, giftPager, giftSvgViewStub, sendBtn, sendedList);
    }
    // For example, a missing send_btn leaves id at R.id.send_btn, and the message ends with
    // id/send_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
