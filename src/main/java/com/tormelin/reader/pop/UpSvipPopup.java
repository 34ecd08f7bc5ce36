/*
 * Shows a single padded white text beside an anchor view. The text is formatted from the
 * vip_valid_day string, using the month count from the given VipUpSvip. The constructor fills the
 * text once. When info carries a non-empty svipWebUrl, tapping the text opens that URL through
 * ActionRouter and then dismisses the popup.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;

import reader.changdu.com.reader.R;

/**
 * Explains the VIP to SVIP upgrade next to the view tapped: the months of VIP left; a tap opens
 * the SVIP page when there is one.
 */
public class UpSvipPopup extends AbsPopupWindow<UpSvipPopup.Holder> {

    public UpSvipPopup(Activity activity, Response_10301.VipUpSvip info) {
        super(activity);
        TextView text = getViewHolder().text;
        // A null info still shows the text, with 0 as the month count.
        text.setText(FormatUtil.format(ResourceUtil.getString(R.string.vip_valid_day), info == null ? 0 : info.vipUpMonth));
        // Without a URL the text gets no click listener, so taps do nothing and the popup stays
        // open until dismissed elsewhere.
        if (info != null && !TextUtils.isEmpty(info.svipWebUrl)) {
            text.setOnClickListener(v -> {
                ActionRouter.openUrl(activity, info.svipWebUrl);
                dismiss();
            });
        }
    }

    public void show(View anchor) {
        // Wraps showNearAnchor so callers pass only the view the popup should sit beside.
        showNearAnchor(anchor);
    }

    @Override
    protected boolean isWrapContent() {
        return true;
    }

    @Override
    public int getAnimationStyle() {
        return android.R.style.Animation_Dialog;
    }

    @Override
    protected View createContentView(Context context) {
        TextView text = new TextView(context);
        int padding = DensityUtils.dp2px(10);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0xFFFFFFFF);
        return text;
    }

    @Override
    protected Holder createViewHolder() {
        return new Holder();
    }

    public static class Holder implements AbsPopupWindow.ViewHolder {
        TextView text;

        @Override
        public void bind(View root) {
            text = (TextView) root;
        }
    }
}
