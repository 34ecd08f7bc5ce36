/*
 * Shows a CardInfo in an arrow popup window instead of a dialog. It renders the highlighted total
 * title, the HTML remark and, when extra rewards exist, a paged carousel of reward covers whose
 * selected name fills a title view. The constructor does all the binding right after super
 * returns, so PopupRewardViews must already be bound by the base class by then. The background's
 * bottom padding depends on whether rewards are shown, and clearHorizontalMargins lets callers
 * drop its side margins. ExtendRewardAdapter serves as the pager's adapter and as its page
 * transformer.
 */
package com.tormelin.bookread.bundle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.tormelin.commonlib.common.ArrowPopupWindow;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.HolderBinding;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.HtmlUtils;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.common.ViewHelper;

import imageloader.ImageLoader;

public class ChargeRewardPopupWindow extends ArrowPopupWindow<ChargeRewardPopupWindow.PopupRewardViews> {

	@Override
	protected PopupRewardViews createViewHolder() {
		// Supplies the holder type; getViewHolder in the constructor returns this instance once it
		// is bound.
		return new PopupRewardViews();
	}

	public ChargeRewardPopupWindow(Context context, CardInfo cardInfo) {
		super(context);

		// The fields are used at once, so the holder must be bound by the time super(context)
		// returns.
		PopupRewardViews views = getViewHolder();
		views.titleText.setText(PriceSpanUtils.createSpan(
				context,
				cardInfo.total + " " + ResourceUtil.getString(R.string.package_coinworth_title),
				1.3f,
				Color.parseColor("#ff2122")));

		// Both a null and an empty reward list hide the reward group and leave the adapter empty.
		boolean hasReward = cardInfo.extCardRewards != null && cardInfo.extCardRewards.size() > 0;

		if (hasReward) {
			views.rewardAdapter.setDataArray(cardInfo.extCardRewards);
			// Makes ViewPager2 apply transformPage again so the newly set covers are scaled,
			// shifted and faded right away.
			views.rewardPager.requestTransform();
		}

		views.rewardGroup.setVisibility(hasReward ? View.VISIBLE : View.GONE);

		views.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The remark is passed through HtmlUtils.format and then parsed as HTML, so its markup is
		// rendered as styled text.
		views.subTitleView.setText(Html.fromHtml(HtmlUtils.format(cardInfo.remark)));

		// Without the reward group the background keeps 42dp of bottom padding instead of 25dp,
		// taking up part of the space the rewards would have used.
		views.bgView.setPadding(0, 0, 0, DensityUtils.dpToPx(hasReward ? 25.0f : 42.0f));

		// Runs alongside the no-op listener from bind, setting titleView to the selected reward's
		// name.
		views.rewardPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				Response_3708.ExtCardReward item = views.rewardAdapter.getItem(position);
				// A position with no item leaves the title text as it was.
				if (item == null) {
					return;
				}
				// Posting defers the text change to the view's message queue instead of setting it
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

	public void clearHorizontalMargins() {
		// Does nothing before the holder exists; margins change only if bg has margin-capable
		// layout params.
		if (getViewHolder() != null) {
			ViewGroup.LayoutParams layoutParams = getViewHolder().bgView.getLayoutParams();
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
				// The params are changed in place without a new layout request, so the change
				// shows only once the view is next laid out.
				marginLayoutParams.leftMargin = 0;
				marginLayoutParams.rightMargin = 0;
			}
		}
	}

	@Override
	protected View createContentView(Context context) {
		// Uses the same layout as ChargeRewardDialog, so both bind the same view ids.
		return View.inflate(context, R.layout.layout_charge_reward, null);
	}

	public static class PopupRewardViews implements HolderBinding.Bindable {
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

		public PopupRewardViews() {
		}

		@Override
		public void bind(View view) {
			rootView = view;

			Context context = view.getContext();
			titleView = view.findViewById(R.id.reward_title);
			subTitleView = view.findViewById(R.id.sub_title);
			rewardPager = view.findViewById(R.id.rewards);
			rewardGroup = view.findViewById(R.id.reward_part);

			// Outside TextViewerActivity the palette is always light; inside, it follows
			// ReadSettings day mode.
			boolean light = true;
			if (view.getContext() instanceof TextViewerActivity) {
				light = ReadSettings.getInstance().isDayMode();
			}

			giftIcon = view.findViewById(R.id.icon_reward);
			giftIcon.setImageDrawable(light ?
					ResourceUtil.getDrawable(R.drawable.small_bundle_gift_box) : ResourceUtil.getTintedDrawable(Color.parseColor("#1A000000"), R.drawable.small_bundle_gift_box));
			dividerLeft = view.findViewById(R.id.divider_left);
			dividerRight = view.findViewById(R.id.divider_right);

			// In each pair the first color sits at the outer end of its divider, because the right
			// divider uses the reversed orientation.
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
							Color.parseColor(light ? "#FFD28FA7" : "#FF5A5A5A"),
							R.drawable.close_icon_square
					)
			);

			titleText = view.findViewById(R.id.title);
			bgView = view.findViewById(R.id.bg);
			// Starts with radius 0, and the next line then rounds all corners to 24dp.
			GradientDrawable background = DrawableUtils.createRoundDrawable(
					context,
					light ? Color.WHITE : Color.parseColor("#FF252525"),
					0
			);
			background.setCornerRadius(DensityUtils.dpToPx(24.0f));
			bgView.setBackground(background);

			rewardAdapter = new ExtendRewardAdapter(context);
			rewardPager.setAdapter(rewardAdapter);
			// Three pages on each side stay attached, so neighbouring covers are visible and
			// transformed.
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
			// Pages that carry no holder tag under style_view_holder are skipped.
			ViewHolder holder = (ViewHolder) page.getTag(R.id.style_view_holder);

			if (holder == null) {
				return;
			}

			int height = holder.coverView.getHeight();
			int width = holder.coverView.getWidth();

			holder.coverView.setPivotY(height / 2);

			// 调整中间View的大小
			float scale = (Math.abs(position) > 1) ? 0.8f : (1 - (0.19999999f * Math.abs(position)));
			// Scale is 1 - 0.2·|position| inside ±1, so position 0.5 gives 0.9, and it is fixed at
			// 0.8 outside that range.
			holder.coverView.setScaleY(Math.min(1, scale));

			// 调整view的位置
			float translation = -(page.getWidth() - holder.coverView.getWidth() * 1.2f) * position;
			// With a 300px page and a 200px cover, a page at position -1 moves by +60px, so the
			// side covers close the gap toward the center one.
			page.setTranslationX(translation);

			Drawable drawable = holder.coverView.getDrawable();

			if (drawable != null) {
				// The alpha factor never drops below 0.7 (178 of 255), so distant covers stay
				// partly visible.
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
				// Checks global day mode with no host check and, at night, lays a 10% black
				// rounded overlay over the cover.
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
