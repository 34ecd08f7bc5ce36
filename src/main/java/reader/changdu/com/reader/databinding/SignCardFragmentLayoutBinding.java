/*
 * Binds a LinearLayout root to fourteen typed child views: a UserHeadView, an
 * ExpandableHeightListView, two RecyclerViews, a LinearLayout, nine TextViews and one included
 * layout exposed as a SignCardKfLayoutBinding. inflate creates the tree and then calls bind; bind
 * resolves the ids in alphabetical order, building the nested binding as soon as its view is
 * found. The private constructor runs only when every lookup has succeeded, so each public field
 * is non-null. The first absent id stops binding with a NullPointerException that carries its
 * resource name.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.UserHeadView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout sign_card_fragment_layout.
 */
public final class SignCardFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cardType;

  @NonNull
  public final UserHeadView header;

  /**
   * Exposed as a nested binding rather than as a View, so callers reach the included layout's
   * children through kfGroup's own fields.
   */
  @NonNull
  public final SignCardKfLayoutBinding kfGroup;

  @NonNull
  public final ExpandableHeightListView ruleList;

  @NonNull
  public final TextView signCardPlusTitle;

  @NonNull
  public final TextView signCardTitle;

  /**
   * This list and signCardsPlus are separate RecyclerViews with their own ids, so each needs its
   * own adapter and layout manager.
   */
  @NonNull
  public final RecyclerView signCards;

  @NonNull
  public final TextView signCardsDesc;

  @NonNull
  public final RecyclerView signCardsPlus;

  @NonNull
  public final TextView signCardsPlusDesc;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final LinearLayout tipViewGroup;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView vipType;

  private SignCardFragmentLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView cardType,
      @NonNull UserHeadView header, @NonNull SignCardKfLayoutBinding kfGroup,
      @NonNull ExpandableHeightListView ruleList, @NonNull TextView signCardPlusTitle,
      @NonNull TextView signCardTitle, @NonNull RecyclerView signCards,
      @NonNull TextView signCardsDesc, @NonNull RecyclerView signCardsPlus,
      @NonNull TextView signCardsPlusDesc, @NonNull TextView subTitle,
      @NonNull LinearLayout tipViewGroup, @NonNull TextView title, @NonNull TextView vipType) {
    this.rootView = rootView;
    this.cardType = cardType;
    this.header = header;
    this.kfGroup = kfGroup;
    this.ruleList = ruleList;
    this.signCardPlusTitle = signCardPlusTitle;
    this.signCardTitle = signCardTitle;
    this.signCards = signCards;
    this.signCardsDesc = signCardsDesc;
    this.signCardsPlus = signCardsPlus;
    this.signCardsPlusDesc = signCardsPlusDesc;
    this.subTitle = subTitle;
    this.tipViewGroup = tipViewGroup;
    this.title = title;
    this.vipType = vipType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignCardFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignCardFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // When a parent is given it only supplies layout params for the root, and attachToParent, if
    // true, is applied once through the addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.sign_card_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignCardFragmentLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card_type;
      TextView cardType = ViewBindings.findChildViewById(rootView, id);
      if (cardType == null) {
        break missingId;
      }

      id = R.id.header;
      UserHeadView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.kf_group;
      // Looked up as a plain View, because only the binding built from it on the next line is
      // stored.
      View kfGroup = ViewBindings.findChildViewById(rootView, id);
      if (kfGroup == null) {
        break missingId;
      }
      // The nested bind runs before rule_list and the later ids are checked.
      SignCardKfLayoutBinding binding_kfGroup = SignCardKfLayoutBinding.bind(kfGroup);

      id = R.id.rule_list;
      ExpandableHeightListView ruleList = ViewBindings.findChildViewById(rootView, id);
      if (ruleList == null) {
        break missingId;
      }

      id = R.id.sign_card_plus_title;
      TextView signCardPlusTitle = ViewBindings.findChildViewById(rootView, id);
      if (signCardPlusTitle == null) {
        break missingId;
      }

      id = R.id.sign_card_title;
      TextView signCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (signCardTitle == null) {
        break missingId;
      }

      id = R.id.sign_cards;
      RecyclerView signCards = ViewBindings.findChildViewById(rootView, id);
      if (signCards == null) {
        break missingId;
      }

      id = R.id.sign_cards_desc;
      TextView signCardsDesc = ViewBindings.findChildViewById(rootView, id);
      if (signCardsDesc == null) {
        break missingId;
      }

      id = R.id.sign_cards_plus;
      RecyclerView signCardsPlus = ViewBindings.findChildViewById(rootView, id);
      if (signCardsPlus == null) {
        break missingId;
      }

      id = R.id.sign_cards_plus_desc;
      TextView signCardsPlusDesc = ViewBindings.findChildViewById(rootView, id);
      if (signCardsPlusDesc == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.tip_view_group;
      LinearLayout tipViewGroup = ViewBindings.findChildViewById(rootView, id);
      if (tipViewGroup == null) {
        break missingId;
      }

      // The generic id title is matched against each direct child and its subtree in child order,
      // so if an earlier child, including the kf_group include, also held a view with this id,
      // that one would be returned.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vip_type;
      TextView vipType = ViewBindings.findChildViewById(rootView, id);
      if (vipType == null) {
        break missingId;
      }

      // Every lookup has passed by this point; the root is cast to LinearLayout and the nested
      // binding is stored in place of its raw view.
      return new SignCardFragmentLayoutBinding((LinearLayout) rootView, cardType, header,
          binding_kfGroup, ruleList, signCardPlusTitle, signCardTitle, signCards, signCardsDesc,
          signCardsPlus, signCardsPlusDesc, subTitle, tipViewGroup, title, vipType);
    }
    // id still holds the last id assigned before the break; if, say, card_type and header are
    // found but kf_group is absent, the message ends in id/kf_group.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
