/*
 * Adapter and page transformer for a ViewPager2 of CardInfo cards, where each page is an
 * async-inflated holder wrapping a CardInfoHolder stub. The stub carries the paragraph listener
 * and the countdown callback given to the adapter. onCreateViewHolder reads the paragraph listener
 * when it builds each holder, so setListener must come before holders are created; holders built
 * earlier keep the listener they got. transformPage slides pages to the right of the current one
 * leftward, so the next card overlaps more of the current page.
 */
package com.tormelin.bookread.bundle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.beandata.CardInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.readfile.BaseParagraph;
import com.tormelin.bookread.text.readfile.CardInfoHolder;
import com.tormelin.bookread.text.readfile.ParagraphUpdateListener;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frameutil.ResUtil;
import com.tormelin.zone.adapter.AsyncRecycleViewHolder2;

import callback.ViewHolderCallback;

public class SmallBundleAdapter extends AbsRecycleViewAdapter<CardInfo, SmallBundleAdapter.ViewHolder> implements ViewPager2.PageTransformer {

	private final ViewHolderCallback<CardInfo, AsyncRecycleViewHolder2<CardInfo, CardInfoHolder>> callBack;
	private final CountdownView.CountdownCallback<CustomCountDowView> countDownListener;
	private ParagraphUpdateListener listener;

	public SmallBundleAdapter(
			Context context,
			ViewHolderCallback<CardInfo, AsyncRecycleViewHolder2<CardInfo, CardInfoHolder>> callBack,
			CountdownView.CountdownCallback<CustomCountDowView> customCountDowViewCountDownListener
	) {
		super(context);
		this.callBack = callBack;
		this.countDownListener = customCountDowViewCountDownListener;
	}

	public static class ViewHolder extends AsyncRecycleViewHolder2<CardInfo, CardInfoHolder> {

		public ViewHolder(Context context, int resLayout, int asyncViewWidth, int asyncViewHeight, boolean inViewPager2, @NonNull CardInfoHolder viewStubHolder) {
			super(context, resLayout, asyncViewWidth, asyncViewHeight, inViewPager2, viewStubHolder);
			// Gives the stub a back reference to the holder that owns it.
			stubHolder.setHolder(this);
		}
	}

	@Override
	public void onBindData(ViewHolder holder, CardInfo data, int position, int recycleViewPosition) {
		super.onBindData(holder, data, position, recycleViewPosition);
		int value = 0;

		// every page except the last keeps extra space on the right
		if (position < getItemCount() - 1) {
			value = 7;
		}
		// Left padding is always 16dp; the right is 23dp except on the last page, where it is
		// 16dp. With one item both sides are 16dp.
		holder.itemView.setPadding(
				DeviceUtils.dpToPx(16.0f),
				0,
				DeviceUtils.dpToPx(16 + value),
				0
		);
	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		CardInfoHolder cardInfoHolder = new CardInfoHolder();
		// The current listener is captured here, so a later setListener call does not reach
		// existing holders.
		cardInfoHolder.setParagraphListener(listener);
		cardInfoHolder.setCountDownListener(countDownListener);
		ViewHolder holder = new ViewHolder(context, R.layout.layout_pay_card_new, -1, (int) ResUtil.getDimension(R.dimen.default_height_for_pay_module_d), true, cardInfoHolder);
		// Each holder gets the shared callback passed to the constructor.
		holder.setCallBack(callBack);
		holder.setLoadOptions(false, false);
		return holder;
	}

	public void setListener(ParagraphUpdateListener listener) {
		// Affects only holders created after this call.
		this.listener = listener;
	}

	@Override
	public void transformPage(@NonNull View page, float position) {
		// The current page and pages to its left are not moved; a page to the right is pulled left
		// by 28dp per unit of position, so position 1 moves -28dp and position 0.5 moves -14dp.
		page.setTranslationX(
				position < 0 ? 0 :
						-BookPathUtil.dpToPx(28.0f) * position
		);
	}
}
