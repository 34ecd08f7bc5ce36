/*
 * Binds layout act_reward_main_layout, a LinearLayout holding the banlance, do_reward and title
 * text views, a GridView reward_list and an AutoScrollViewPager reward_remark. It is used on its
 * own through inflate and also nested by ActRewardLayoutBinding, which calls bind on its main_root
 * view. That view must then be a LinearLayout, or the cast in bind fails.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_reward_main_layout.
 */
public final class ActRewardMainLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView banlance;

  @NonNull
  public final TextView doReward;

  @NonNull
  public final GridView rewardList;

  @NonNull
  public final AutoScrollViewPager rewardRemark;

  @NonNull
  public final TextView title;

  private ActRewardMainLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView banlance,
      @NonNull TextView doReward, @NonNull GridView rewardList,
      @NonNull AutoScrollViewPager rewardRemark, @NonNull TextView title) {
    this.rootView = rootView;
    this.banlance = banlance;
    this.doReward = doReward;
    this.rewardList = rewardList;
    this.rewardRemark = rewardRemark;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRewardMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRewardMainLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_reward_main_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRewardMainLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so on a break id still holds the first id not found in
    // the order banlance, do_reward, reward_list, reward_remark, title; with reward_list and title
    // both absent, the message names reward_list.
    missingId: {
      id = R.id.banlance;
      TextView banlance = ViewBindings.findChildViewById(rootView, id);
      if (banlance == null) {
        break missingId;
      }

      id = R.id.do_reward;
      TextView doReward = ViewBindings.findChildViewById(rootView, id);
      if (doReward == null) {
        break missingId;
      }

      id = R.id.reward_list;
      // The generic lookup result is cast to GridView at this assignment, so a view with this id
      // but of another class throws ClassCastException here.
      GridView rewardList = ViewBindings.findChildViewById(rootView, id);
      if (rewardList == null) {
        break missingId;
      }

      id = R.id.reward_remark;
      AutoScrollViewPager rewardRemark = ViewBindings.findChildViewById(rootView, id);
      if (rewardRemark == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ActRewardMainLayoutBinding((LinearLayout) rootView, banlance, doReward, rewardList,
          rewardRemark, title);
    }
    // getResourceName turns the int id into its full package:type/entry form for the message,
    // which is then thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
