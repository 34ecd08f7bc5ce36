/*
 * Shows a dialog fragment for a CardInfo with a red highlighted total title, an HTML remark and,
 * when the card has extra rewards, a paged carousel of reward images. The selected reward's name
 * fills a title view. show packs the CardInfo into the fragment's arguments, and initView reads it
 * back, binds the views through ChargeRewardViews and then calls bindCardInfo. ChargeRewardViews
 * picks light or dark colors, and only when the host is TextViewerActivity does the reader's day
 * mode decide which. ExtendRewardAdapter is both the pager's adapter and its page transformer, so
 * it shrinks, shifts and dims off-center covers as the user swipes.
 */
package com.tormelin.bookread.bundle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.math.MathUtils;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.Response_3708;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.HolderBinding;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.HtmlUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.common.ViewHelper;

import java.lang.ref.WeakReference;

import imageloader.ImageLoader;

public class ChargeRewardDialog extends BaseDialogFragment {
	/**
	 * Bundle key under which show stores the CardInfo and initView reads it back.
	 */
	public static String ARG_RECHARGE_DATA = "recharge_data_key";
	/**
	 * Assigned in initView; bindCardInfo reads its fields, so it must not run before initView has
	 * bound them.
	 */
	ChargeRewardViews views;

	public static void show(BaseActivity activity, CardInfo data) {
		try {
			// A null, destroyed or finishing activity means nothing is shown; any exception thrown
			// while showing is logged instead of propagated.
			if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
				ChargeRewardDialog dialog = new ChargeRewardDialog();
				// The reference is read back at once while the local variable still holds the
				// dialog strongly, so get returns that same dialog.
				final WeakReference<ChargeRewardDialog> fragmentRef = new WeakReference<>(
						dialog);
				ChargeRewardDialog fragment = fragmentRef.get();
				Bundle bundle = new Bundle();
				bundle.putSerializable(ARG_RECHARGE_DATA, data);
				fragment.setArguments(bundle);
				fragment.setCancelOutside(false);
				fragment.setWidthRatio(0.90f);

				if (!activity.getSupportFragmentManager().isDestroyed()) {
					// showNow adds the fragment under the tag "reward_dialog" and runs the
					// transaction immediately, but only if the fragment manager is not already
					// destroyed.
					fragment.showNow(activity.getSupportFragmentManager(), "reward_dialog");
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	public void bindCardInfo(CardInfo cardInfo) {
		views.titleText.setText(PriceSpanUtils.createSpan(
				getContext(),
				cardInfo.total + " " + ResourceUtil.getString(R.string.package_coinworth_title),
				1.3f,
				Color.parseColor("#ff2122")));

		// Both a null and an empty reward list count as no reward; the adapter is then left
		// untouched and the reward group is hidden.
		boolean hasReward = cardInfo.extCardRewards != null && cardInfo.extCardRewards.size() > 0;

		if (hasReward) {
			views.rewardAdapter.setDataArray(cardInfo.extCardRewards);
			// Asks ViewPager2 to run transformPage again, so the pages for the new data get their
			// scale, offset and alpha at once.
			views.rewardPager.requestTransform();
		}

		views.rewardGroup.setVisibility(hasReward ? View.VISIBLE : View.GONE);
		views.subTitleView.setText(Html.fromHtml(HtmlUtils.format(cardInfo.remark)));

		// This listener is added on top of the no-op one registered in bind; both run on each page
		// selection.
		views.rewardPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				Response_3708.ExtCardReward item = views.rewardAdapter.getItem(position);
				// If there is no item for the position, the title keeps its previous text.
				if (item == null) {
					return;
				}
				// The text change is queued on the view's message queue instead of being set
				// inside the page callback.
				views.titleView.post(new Runnable() {
					@Override
					public void run() {
						views.titleView.setText(item.name);
					}
				});
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_charge_reward;
	}

	@Override
	public void initView(View view) {
		// Missing arguments or a missing CardInfo dismiss the dialog before views is created, so
		// bindCardInfo is never reached.
		if (getArguments() == null) {
			dismiss();
			return;
		}

		CardInfo cardInfo = (CardInfo) getArguments().getSerializable(ARG_RECHARGE_DATA);

		if (cardInfo == null) {
			dismiss();
			return;
		}

		// Views must be bound before bindCardInfo, which reads their fields.
		views = new ChargeRewardViews();
		views.bind(view);
		views.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		bindCardInfo(cardInfo);
	}

	/**
	 * Holds the dialog's layout views; bind finds them and styles each one by a single light flag.
	 */
	public static class ChargeRewardViews implements HolderBinding.Bindable {
		View rootView;
		View bgView;
		TextView subTitleView;
		ImageView closeButton;
		ViewPager2 rewardPager;
		ExtendRewardAdapter rewardAdapter;
		public TextView titleView;
		TextView titleText;
		ImageView giftIcon;
		View dividerLeft;
		View dividerRight;
		Group rewardGroup;

		public ChargeRewardViews() {
		}

		@Override
		public void bind(View view) {
			rootView = view;

			Context context = view.getContext();
			titleView = view.findViewById(R.id.reward_title);
			subTitleView = view.findViewById(R.id.sub_title);
			rewardPager = view.findViewById(R.id.rewards);
			rewardGroup = view.findViewById(R.id.reward_part);

			// Light is the default; only inside TextViewerActivity does ReadSettings day mode
			// decide it, so any other host always gets the light palette.
			boolean light = true;
			if (view.getContext() instanceof TextViewerActivity) {
				light = ReadSettings.getInstance().isDayMode();
			}

			giftIcon = view.findViewById(R.id.icon_reward);
			// In dark mode the gift icon is tinted with a translucent black instead of using the
			// plain drawable.
			giftIcon.setImageDrawable(light ?
					ResourceUtil.getDrawable(R.drawable.small_bundle_gift_box) : ResourceUtil.getTintedDrawable(Color.parseColor("#1A000000"), R.drawable.small_bundle_gift_box));
			dividerLeft = view.findViewById(R.id.divider_left);
			dividerRight = view.findViewById(R.id.divider_right);

			// Each divider gets a two-stop gradient; the right one runs RIGHT_LEFT, so the second
			// color ends up at the left divider's right end and at the right divider's left end.
			int[] colors = light ? new int[]{
					Color.parseColor("#ffffff"),
					Color.parseColor("#f0d7e3")
			} : new int[]{
					Color.parseColor("#252525"),
					Color.parseColor("#787878")
			};
			dividerLeft.setBackground(DrawableUtils.createGradientDrawable(context, colors, GradientDrawable.Orientation.LEFT_RIGHT));
			dividerRight.setBackground(DrawableUtils.createGradientDrawable(context, colors, GradientDrawable.Orientation.RIGHT_LEFT));

			closeButton = view.findViewById(R.id.close);
			closeButton.setImageDrawable(
					ResourceUtil.getTintedDrawable(
							Color.parseColor(light ? "#cb7676" : "#707070"),
							R.drawable.close_icon_square
					)
			);

			titleText = view.findViewById(R.id.title);
			bgView = view.findViewById(R.id.bg);
			// Created with radius 0 and then given a 24dp corner radius on the next line.
			GradientDrawable background = DrawableUtils.createRoundDrawable(
					context,
					light ? Color.WHITE : Color.parseColor("#3b3b3b"),
					0
			);
			background.setCornerRadius(DensityUtils.dpToPx(24.0f));
			bgView.setBackground(background);

			rewardAdapter = new ExtendRewardAdapter(context);
			rewardPager.setAdapter(rewardAdapter);
			// Up to three pages on each side stay laid out, so neighbouring covers are visible and
			// get transformed too.
			rewardPager.setOffscreenPageLimit(3);
			rewardPager.setPageTransformer(rewardAdapter);
			rewardPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageSelected(int position) {
					Response_3708.ExtCardReward current = rewardAdapter.getItem(position);
				}
			});

			// Night mode styling is applied only in the reader, with 1 for dark and 0 for light.
			if (view.getContext() instanceof TextViewerActivity) {
				ViewHelper.applyNightMode(view, light ? 0 : 1);
			}
		}
	}

	public static class ExtendRewardAdapter extends AbsRecycleViewAdapter<Response_3708.ExtCardReward, ExtendRewardAdapter.ViewHolder> implements ViewPager2.PageTransformer {

		public ExtendRewardAdapter(Context context) {
			super(context);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
		}

		@Override
		@NonNull
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new ViewHolder(inflateView(R.layout.layout_charge_reward_item, parent));
		}

		@Override
		public void transformPage(@NonNull View page, float position) {
			// The holder is taken from the page's tag under style_view_holder; a page without that
			// tag is left untransformed.
			ViewHolder holder = (ViewHolder) page.getTag(R.id.style_view_holder);

			if (holder == null) {
				return;
			}

			int height = holder.coverView.getHeight();
			int width = holder.coverView.getWidth();

			// Pivoting at the vertical middle keeps a shrinking cover centered top to bottom.
			holder.coverView.setPivotY(height / 2);

			// 调整中间View的大小
			float scale = (Math.abs(position) > 1) ? 0.8f : (1 - (0.19999999f * Math.abs(position)));
			// Scale falls linearly with distance from center: position 0 gives 1.0, ±0.5 gives
			// 0.9, ±1 gives about 0.8, and anything beyond ±1 stays 0.8.
			holder.coverView.setScaleY(Math.min(1, scale));

			// 调整view的位置
			float translation = -(page.getWidth() - holder.coverView.getWidth() * 1.2f) * position;
			// Pages are shifted against their offset by the page width minus 1.2 cover widths;
			// with a 300px page, a 200px cover and position 1 this is -(300-240) = -60px, pulling
			// the neighbour toward the center.
			page.setTranslationX(translation);

			Drawable drawable = holder.coverView.getDrawable();

			if (drawable != null) {
				// Alpha is 1-|position| clamped to [0.7, 1]: position 0.2 gives 0.8, or 204, and
				// position 0.5 or more gives 0.7, or 178.
				drawable.setAlpha(
						(int) (255 * MathUtils.clamp(
								1 - Math.abs(position),
								0.7,
								1f)
						)
				);
			}
		}

		public static class ViewHolder extends AbsRecycleViewHolder<Response_3708.ExtCardReward> {
			ImageView coverView;

			public ViewHolder(View itemView) {
				super(itemView);
				coverView = itemView.findViewById(R.id.cover);
				// This reads the global day mode directly, without the host check that bind uses,
				// and adds a 10% black rounded overlay in night mode.
				if (!ReadSettings.getInstance().isDayMode()) {
					coverView.setForeground(DrawableUtils.createRoundDrawable(
							coverView.getContext(),
							ColorUtils.applyAlpha(Color.BLACK, 0.1f),
							DensityUtils.dpToPx(11.0f)
					));
				}
			}

			@Override
			public void bindData(Response_3708.ExtCardReward item, int position) {
				ImageLoader.getInstance().pullForImageView(item.imgUrl, 0, coverView);
			}
		}
	}
}
