/*
 * Template variant that styles the call-to-action button and the ad-notification badge, switching
 * their colours between style 1 and any other style value.
 */
package com.tormelin.advertise.toponadvertise.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class TopOnTemplateViewC2 extends TopOnTemplateView {
    public TopOnTemplateViewC2(Context context) {
        super(context);
    }

    /**
     * Builds new drawables on every call, so each style change replaces the previous backgrounds.
     * Style 1 gives the CTA a left-to-right two-colour gradient and any other value a single
     * colour, both with 19 dp corners.
     */
    @Override
    protected void setCallActionBg(int style) {
        GradientDrawable drawable=new GradientDrawable();
        drawable.setCornerRadius(dpToPx(19));
        if (style == 1){
            drawable.setColors(new int[]{Color.parseColor("#fe5f8e"), Color.parseColor("#fa4646")});
        }else {
            drawable.setColor(Color.parseColor("#983d49"));
        }
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        ctaView.setBackground(drawable);
        GradientDrawable bg=new GradientDrawable();
        bg.setStroke(dpToPx(1),style == 1?Color.parseColor("#ff6c6c"): Color.parseColor("#ad2f2f"));
        bg.setCornerRadius(dpToPx(2));
        // The badge gets a 1 dp outline, 2 dp corners and 3 dp side padding.
        adNotificationView.setPadding(dpToPx(3),dpToPx(0),dpToPx(3),dpToPx(0));
        adNotificationView.setBackground(bg);
    }

    public TopOnTemplateViewC2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TopOnTemplateViewC2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public TopOnTemplateViewC2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
