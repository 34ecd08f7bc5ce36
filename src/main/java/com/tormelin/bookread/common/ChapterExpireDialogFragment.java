/*
 * Shows a dialog whose message is built from an unlock setting's type and day count, coloured by
 * the reading night-mode setting. onViewCreated binds the layout and styles the card, title,
 * button and body text from one of two palettes chosen by that setting. showExpireTip then fills
 * in the body text and records a show event, and onDestroy records the dismiss event.
 * showExpireTip reads binding, which is assigned only in onViewCreated, so it must run after the
 * view exists.
 */
package com.tormelin.bookread.common;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tormelin.analytics.AnalyticsTracker;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.ChapterExpireLayoutBinding;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.ExceptionLogger;
import com.tormelin.commonlib.utils.ResourceUtils;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;

public class ChapterExpireDialogFragment extends BaseDialogFragment {
    private View rootView;

    private ChapterExpireLayoutBinding binding;

    /**
     * A null setting returns before anything is tracked or shown.
     */
    public void showExpireTip(GetBuyChaptersInfoResponse.BuyChapterFromAd setting) {
        if (setting == null) return;

        AnalyticsTracker.trackShow(50390000L, null);

        // unlockType 0 selects chapter_expire_win_4 and any other value selects
        // chapter_expire_win_2. Either one is formatted with the day count as text, so unlockType
        // 0 with unlockExpireDays 7 formats win_4 with "7".
        String content = ResourceUtils.getString(setting.unlockType == 0 ? R.string.chapter_expire_win_4
                : R.string.chapter_expire_win_2, String.valueOf(setting.unlockExpireDays));
        binding.content.setText(content);
    }

    @Override
    public void onDestroy() {
        // Runs on every destruction of the fragment, not only after the button tap, so this event
        // covers each way the dialog closes.
        AnalyticsTracker.trackDismiss(50390001L);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View rootView) {
        binding = ChapterExpireLayoutBinding.bind(rootView);

        // 全局布局
        boolean isBlackBg = ReadSettings.getInstance().isNightMode();
        // isBlackBg decides every colour choice in this method, and the card also gets an 8dp
        // corner radius.
        BackgroundUtils.setBackground(rootView, DrawableUtils.roundedBackground(getContext(), Color.parseColor(isBlackBg?"#ffffff":"#3b3b3b"), DensityUtils.dpToPx(8.0F)));
        // 标题
        int titleColor = isBlackBg ? Color.parseColor("#333333") : Color.parseColor("#deffffff");
        binding.title.setTextColor(titleColor);
        // 按钮
        int btnColor = isBlackBg ? Color.parseColor("#ffffff") : Color.parseColor("#deffffff");
        binding.btn.setTextColor(btnColor);
        // dismissAllowingStateLoss lets the tap close the dialog even after state has been saved.
        // Anything it still throws is logged, so the tap does not crash.
        binding.btn.setOnClickListener(v -> {
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                ExceptionLogger.logException(e);
            }
        });

        // 渐变色
        GradientDrawable drawable = DrawableUtils.gradientBackground(getContext(), isBlackBg ?
                        new int[]{Color.parseColor("#f52e69"), Color.parseColor("#ff2120")} :
                        new int[]{Color.parseColor("#931c3e"), Color.parseColor("#991413")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, DensityUtils.dpToPx(20.0F));
        BackgroundUtils.setBackground(binding.btn, drawable);

        // 内容
        int contentColor = isBlackBg ? Color.parseColor("#666666") : Color.parseColor("#61ffffff");
        binding.content.setTextColor(contentColor);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chapter_expire_layout;
    }
}
