/*
 * Shows a full-screen arrow popup that tells the reader how long an activity lasts, and runs an
 * app action when its button is tapped. The constructor takes the first integer from the activity
 * info text and formats it into a colored hint. The holder finds the inflated views and styles
 * them for day or night reading mode. Tapping the action view dismisses the popup before it
 * executes the action URL.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.ArrowPopupWindow;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.NdActionExecutor;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.content.response.ReadPageActivityInfo;
import com.changu.android.compat.DensityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationPopup extends ArrowPopupWindow<ActivationPopup.ActivationPopupHolder> {
    public ActivationPopup(Activity activity, ReadPageActivityInfo readPageActivityInfo) {
        super(activity);
        // With null info the constructor returns before any hint text or click handler is set, so
        // the popup shows only the layout's defaults.
        ActivationPopup.ActivationPopupHolder holder = getViewHolder();
        if (readPageActivityInfo == null) {
            return;
        }
        String timeNum = "";
        try {
            // Takes the first signed integer in the info text: "ends in 3 days" gives "3" and "-2
            // left" gives "-2". With no digits, timeNum stays empty. A null info throws inside the
            // try, is logged, and also leaves it empty.
            Pattern pattern = Pattern.compile("-?\\d+");
            Matcher matcher = pattern.matcher(readPageActivityInfo.info);
            if (matcher.find()) {
                timeNum = readPageActivityInfo.info.substring(matcher.start(), matcher.end());
            }
        } catch (Throwable e) {
            LogUtil.printThrowable(e);
        }

        // The hint is the localized template with timeNum put in; an empty timeNum leaves that
        // slot blank.
        holder.hintView.setText(PriceSpanUtils.buildColoredSpan(activity,
                FormatUtil.format(ResourceUtil.getString(R.string.activation_timefinish), timeNum),
                Color.parseColor("#C32A2E")));
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before executing means the popup is already closed when the action
                // runs.
                dismiss();
                NdActionExecutor.from(activity).execute(NdActionParser.ActionUrl.build("showactivityalert", ""));
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected ActivationPopupHolder createViewHolder() {
        return new ActivationPopupHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.popup_advertise_cold_complete, null);
    }

    @Override
    protected int getDimAlpha() {
        return 0;
    }

    public static class ActivationPopupHolder implements AbsPopupWindow.ViewHolder {
        ImageView iconView;
        View rootView;
        TextView hintView;
        TextView actionView;

        @Override
        public void bind(View root) {
            iconView = root.findViewById(R.id.icon);
            rootView = root.findViewById(R.id.root);
            hintView = root.findViewById(R.id.hint);
            actionView = root.findViewById(R.id.action);
            // Day or night mode is read once, when the views are bound, so switching modes while
            // the popup is showing does not restyle it.
            boolean isDay = ReadSettings.getInstance().isDayMode();
            GradientDrawable gradientDrawable = DrawableUtils.createGradientDrawable(root.getContext(),
                    new int[]{Color.parseColor("#FFF52E69"), Color.parseColor("#FFFF2120")},
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    0,
                    0, DensityUtil.dp2px(root.getContext(), 21f));
            actionView.setBackground(gradientDrawable);
            // In night mode the icon and hint are partly faded, to 50% and 87% opacity. The card
            // then gets a darker background and a translucent black rounded foreground overlay. In
            // day mode the foreground is cleared.
            iconView.setAlpha(isDay ? 1 : 0.5f);
            hintView.setAlpha(isDay ? 1 : 0.87f);
            rootView.setBackground(DrawableUtils.createRoundRect(root.getContext(),
                    isDay ? ColorUtils.withAlpha(Color.parseColor("#000000"), 0.8f) : Color.parseColor("#FF3B3B3B"),
                    DensityUtil.dp2px(root.getContext(), 8f)));
            rootView.setForeground(isDay ? null : DrawableUtils.createRoundRect(root.getContext(),
                    Color.parseColor("#66000000"),
                    DensityUtil.dp2px(root.getContext(), 8f)));
        }
    }
}
