/*
 * Shows a small popup with a minutes:seconds countdown that ticks down once per second on the main
 * thread, starting from the seconds passed in. show() refuses to open for a finishing or destroyed
 * activity and schedules a dismiss six seconds later. It then starts refreshCountdown, which fills
 * four digit cells and reposts itself with one second less until it reaches zero or the popup is
 * gone. Tapping the root view dismisses it. CountdownHolder binds the views and picks day or night
 * colors when the host is the text reader.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ActivityResolver;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.ArrowPopupWindow;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.frame.ThreadHelper;
import com.changu.android.compat.DensityUtil;

public class AdCountdownPopup extends ArrowPopupWindow<AdCountdownPopup.CountdownHolder> {

    private Activity activity;

    /**
     * Starting value of the countdown; read once when show() starts it and not changed afterwards.
     */
    private int leftSeconds;
    public AdCountdownPopup(Activity activity, int leftSeconds) {
        super(activity);

        this.activity = activity;
        this.leftSeconds = leftSeconds;

        getViewHolder().root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Renders seconds as MM:SS in four digit cells, then schedules itself one second later with
     * seconds - 1. For 75: minute 1, m1 0, m2 1, s1 (75 - 60) / 10 = 1, s2 75 - 60 - 10 = 5, shown
     * as 01:15. A value of zero or below dismisses instead.
     */
    private void refreshCountdown(final int seconds) {
        if (seconds <= 0) {
            dismiss();
            return;
        }

        final CountdownHolder holder = getViewHolder();
        int minute = seconds/60;
        int m1 = minute/10;
        int m2 = minute - (m1 * 10);
        int s1 = (seconds - (minute * 60)) / 10;
        int s2 = seconds - (minute * 60) - (s1 * 10);
        holder.minuteTens.setText(String.valueOf(m1));
        holder.minuteOnes.setText(String.valueOf(m2));
        holder.secondTens.setText(String.valueOf(s1));
        holder.secondOnes.setText(String.valueOf(s2));

        ThreadHelper.postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                // Stops the chain once the popup is closed (by tap, timeout or reaching zero), so
                // no later tick touches the views.
                if (!isShowing()) {
                    return;
                }
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                refreshCountdown(seconds - 1);
            }
        }, 1000L);
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        super.show();

        // Closes the popup six seconds after showing whatever leftSeconds is, so at most about six
        // ticks are seen before it goes away.
        ThreadHelper.postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                if (!isShowing()) {
                    return;
                }
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                dismiss();
            }
        }, 6000L);

        refreshCountdown(leftSeconds);
    }

    @Override
    protected CountdownHolder createHolder() {
        return new CountdownHolder();
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.popup_advertise_cold_down, null);
    }

    public static class CountdownHolder implements AbsPopupWindow.ViewHolder {
        TextView minuteTens;
        TextView minuteOnes;
        TextView secondTens;
        TextView secondOnes;
        View root;
        TextView hint;
        TextView msg;

        @Override
        public void bind(View view) {
            minuteTens = view.findViewById(R.id.m1);
            minuteOnes = view.findViewById(R.id.m2);
            secondTens = view.findViewById(R.id.s1);
            secondOnes = view.findViewById(R.id.s2);
            root = view.findViewById(R.id.root);
            hint = view.findViewById(R.id.hint);
            msg = view.findViewById(R.id.msg);

            // Night colors are used only when the popup sits in a TextViewerActivity; any other
            // host, or no activity found, keeps day styling.
            Activity activity = ActivityResolver.findActivity(view);
            boolean isDay = true;
            if (activity instanceof TextViewerActivity) {
                isDay = ReadSettings.getInstance().isDayMode();
            }
            // At night the hint and message texts are dimmed to 0.87 alpha; the root background is
            // drawn at 0.85 alpha in both modes.
            float alpha = isDay ? 1.0f : 0.87f;
            hint.setAlpha(alpha);
            msg.setAlpha(alpha);
            root.setBackground(DrawableUtils.createRoundRect(view.getContext(), ColorUtils.applyAlpha(isDay ? Color.BLACK : Color.parseColor("#FF3B3B3B"), 0.85f), DensityUtil.dp2px(view.getContext(), 8.0f)));
            // One rounded drawable instance is shared by all four digit cells.
            GradientDrawable bg = DrawableUtils.createRoundRect(view.getContext(), Color.parseColor(isDay ? "#FF414141" : "#FF202020"), DensityUtil.dp2px(view.getContext(), 1.0f));
            minuteTens.setBackground(bg);
            minuteOnes.setBackground(bg);
            secondTens.setBackground(bg);
            secondOnes.setBackground(bg);
        }
    }
}
