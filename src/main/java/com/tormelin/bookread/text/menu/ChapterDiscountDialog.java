/*
 * Shows a chapter price-discount popup that closes by itself after five seconds and is held back
 * for the rest of a day once the server reports over-exposure. show checks the stored day marker,
 * wraps a new holder in a dialog fragment and displays it. onViewCreated styles the views, and
 * bindContent fills them from the PopPriceDiscountVo, then sends a report request and starts the
 * close timer. The marker is written only when that request's response reports over-exposure, and
 * it is compared with the date computed in GMT-5.
 */
package com.tormelin.bookread.text.menu;

import request.RequestBuilder;
import prefs.PreferenceStore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.read.PopPriceDiscountVo;
import com.tormelin.beandata.read.Response200184;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.DialogChapterDiscountInfoBinding;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.view.ViewBackgroundUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.frame.inflate.DialogViewHolder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ChapterDiscountDialog extends DialogViewHolder<PopPriceDiscountVo> implements View.OnClickListener {
	/**
	 * Set in onViewCreated; bindContent does nothing until it exists.
	 */
	private DialogChapterDiscountInfoBinding binding;
	private BookChapterInfo chapterInfo;
	private FragmentActivity activity;

	public ChapterDiscountDialog(FragmentActivity activity) {
		super(activity, R.layout.dialog_chapter_discount_info);
		this.activity = activity;
	}

	/**
	 * Returns true when no marker is stored or the marker does not start with today's date string,
	 * that is, while the popup may still be shown today; show depends on this meaning.
	 */
	public static boolean hasShownToday() {
		String preferenceName = "setting";
		String key = "ChapterDiscountInfoDialog";
		String localDateStr = PreferenceStore.INSTANCE.getStore(preferenceName).getString(key, "");
		if (TextUtils.isEmpty(localDateStr)) {
			return true;
		}
		// The marker holds the date followed by _true, hence the prefix match.
		return !localDateStr.startsWith(todayDateString());
	}

	private void scheduleAutoClose() {
		// The weak reference lets the delayed callback run without keeping the dialog reachable;
		// if the dialog has been collected, nothing happens.
		final WeakReference<ChapterDiscountDialog> dialogRef = new WeakReference<>(this);
		ThreadHelper.postDelayedOnMain(new Runnable() {
			@Override
			public void run() {
				ChapterDiscountDialog dialog = dialogRef.get();
				if (dialog != null && dialog.closeListener != null) {
					// Closes through the inherited close listener, the same path closeDialog
					// takes.
					dialog.closeListener.onClose();
				}
			}
		}, 5000L);
	}

	public static String todayDateString() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// date as seen in the GMT-5 time zone
			TimeZone localeTimeZone = TimeZone.getDefault();
			TimeZone utcTimeZone = TimeZone.getTimeZone("GMT-5");
			long currentTimeMillis = Calendar.getInstance().getTime().getTime();
			// Raw offsets ignore daylight saving. For example, local UTC+8 and GMT-5 differ by 13
			// hours, so 13 hours are taken off and the formatter, which uses the default zone,
			// prints the GMT-5 calendar date.
			long offset = (localeTimeZone.getRawOffset() - utcTimeZone
					.getRawOffset());
			currentTimeMillis -= offset;
			return dateFormat.format(currentTimeMillis);
		} catch (Exception ignored) {
			// If the zone lookup throws, the local date is used.
			return dateFormat.format(Calendar.getInstance().getTime());
		}
	}

	private void closeDialog() {
		if (this.closeListener != null) {
			closeListener.onClose();
		}
	}

	public static void markShownToday() {
		String d = todayDateString();
		// Written under the same preference name and key that hasShownToday reads.
		PreferenceStore.INSTANCE.putString("setting", "ChapterDiscountInfoDialog", d + "_" + true);
	}

	private void requestChapterDiscount(Context context, boolean expose) {
		RequestBuilder builder = new RequestBuilder();
		// With no chapter info both ids are sent as 0, and with no data popType is 0.
		builder.put("bookId", this.chapterInfo == null ? (Object) 0 : this.chapterInfo.bookId);
		builder.put("chapterId", this.chapterInfo == null ? (Object) 0 : this.chapterInfo.getChapterId());
		builder.put("type", 1);
		builder.put("popType", this.data == null ? 0 : this.data.popType);
		// The same id is passed to build and to withId, matching Response200184.
		String protocolData = builder.build(200184);
		HttpHelper.Companion.instance().newBuilder()
				.ofType(Response200184.class)
				.withParams(protocolData)
				.withId(200184)
				.withCache(true)
				.execute(new HttpCallback<BaseData<Response200184>>() {

					@Override
					public void onPulled(BaseData<Response200184> response) {
						// Only status 10000 with isOverExposure set writes today's marker, which
						// then stops show until the GMT-5 date changes.
						if (response != null
								&& response.StatusCode == 10000
								&& response.get() != null
								&& response.get().isOverExposure) {
							markShownToday();
						}
					}

					@Override
					public void onError(int errorCode, @Nullable Throwable t) {

					}
				})
				.send();
	}

	@Override
	protected void bindContent(View view, PopPriceDiscountVo content) {
		// onViewCreated must have run first to create the binding.
		if (binding == null) {
			return;
		}
		// Reads the holder's data set by setData; with none, the dialog closes at once.
		PopPriceDiscountVo vo = data;
		if (vo == null) {
			closeDialog();
			return;
		}
		if (activity instanceof DayModeHost) {
			boolean isDayMode = ((DayModeHost) activity).isDayMode();
			// The mask darkens the card only when the host is a DayModeHost that is not in day
			// mode.
			binding.nightMask.setVisibility(isDayMode ? View.GONE : View.VISIBLE);
		}
		binding.titleTv.setText(vo.title);
		Context context = getContext();
		binding.subTitleTv.setText(vo.subTitle);
		binding.discountTv.setText(vo.discountTitle);
		binding.offTv.setText(vo.cardSubTitle);
		binding.okBtn.setText(vo.btnTitle);
		// Each bind sends one report and starts one five-second close timer.
		requestChapterDiscount(context, true);
		scheduleAutoClose();
	}

	public void setChapterInfo(BookChapterInfo bookChapterInfo) {
		this.chapterInfo = bookChapterInfo;
	}

	@Override
	protected void onViewCreated(@NonNull View itemView) {
		binding = DialogChapterDiscountInfoBinding.bind(itemView);
		Context context = getContext();
		GradientDrawable bg = DrawableUtils.createGradient(context, new int[]{Color.parseColor("#fff8e8"), Color.parseColor("#ffffff"), Color.parseColor("#fff8ea")}, GradientDrawable.Orientation.BL_TR);
		bg.setCornerRadius(DensityUtils.dp(20));
		binding.getRoot().setBackground(bg);

		binding.close.setImageDrawable(ResourceUtil.tintDrawable(Color.parseColor("#cb7676"), R.drawable.close_icon_square));

		// Fades from translucent white at the top to fully transparent over most of the height.
		GradientDrawable highLightBg = DrawableUtils.createGradient(context, new int[]{
				Color.parseColor("#99ffffff"),
				Color.parseColor("#45ffffff"),
				Color.parseColor("#00ffffff"),
				Color.parseColor("#00ffffff"),
				Color.parseColor("#00ffffff"),
				Color.parseColor("#00ffffff"),
				Color.parseColor("#00ffffff"),
		}, GradientDrawable.Orientation.TOP_BOTTOM);
		highLightBg.setCornerRadius(DensityUtils.dp(18));
		binding.highLight.setBackground(highLightBg);

		int[] gradientColors = new int[]{
				Color.parseColor("#f52e69"),
				Color.parseColor("#ff2120"),
		};
		ViewBackgroundUtils.applyGradientButton(binding.okBtn, gradientColors, DensityUtils.dp(25),
				ColorUtils.withAlpha(Color.parseColor("#fdb2b4"), 0.6f),
				DensityUtils.dp(6),
				0, DensityUtils.dp(6));

		GradientDrawable maskBg = DrawableUtils.createRoundedSolid(getContext(), Color.parseColor("#66000000"), DensityUtils.dp(20));
		binding.nightMask.setBackground(maskBg);

		// Both views share onClick, which tells them apart by view id.
		binding.close.setOnClickListener(this);
		binding.okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Context context = v.getContext();
		// Goes on only when BitmapUtil.isFastClick(id, 800) returns true; any other result drops
		// the click.
		if (!BitmapUtil.isFastClick(id, 800)) {
			return;
		}
		// OK does nothing without data; otherwise OK and close both just close the dialog.
		if (id == R.id.ok_btn) {
			if (data == null) {
				return;
			}
		}
		closeDialog();
	}

	/** Shows the offer for the chapter in a dialog over activity. */
	public static void show(FragmentActivity activity, PopPriceDiscountVo vo, BookChapterInfo bookChapterInfo) {
		// At most once a day: hasShownToday() is true while today is not marked yet.
		if (!hasShownToday()) {
			// Returns without showing once today's marker is stored.
			return;
		}
		ChapterDiscountDialog holder = new ChapterDiscountDialog(activity);
		holder.setChapterInfo(bookChapterInfo);
		// Chapter info and data must be set before showing, since bindContent and the report
		// request read both.
		holder.setData(vo);
		com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder<PopPriceDiscountVo, ChapterDiscountDialog> dialog =
				new com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder<>();
		dialog.setViewHolder(holder);
		// Shown through DialogFragmentHelper with the tag chapter_discount.
		com.tormelin.frame.dialogfragment.DialogFragmentHelper.showPos(activity, dialog, "chapter_discount");
	}
}
