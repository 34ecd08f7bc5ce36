/*
 * Controls a lazily inflated strip of two payment options, a Google layout and a Huawei layout.
 * updateVisibility decides from the region_cn flag and PayManager's Huawei check which options
 * show, inflates the stub on first need, and may switch the strip to a vertical stack when the
 * buttons are too wide. Clicks on the two options reach the listener as pay codes 12 and 24.
 * setChosen and setEnabledState do nothing until updateVisibility has inflated the views.
 */
package com.tormelin.reader.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.fenberen.pay.base.PayManager;
import com.tormelin.ActivityResolver;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.common.view.MeasureHelper;
import com.tormelin.commonlib.common.ResourceUtil;

import reader.changdu.com.reader.R;

public class PayChannelPanel {
    /**
     * May be null; clicks are then ignored.
     */
    private PayCodeListener callback;
    ViewStub stub;
    View firstOption;
    View secondOption;
    View googleLayout;
    View huaweiLayout;
    Context context;
    /**
     * Stays null until the stub is inflated, and is used as the "already inflated" flag by every
     * other method.
     */
    View rootLayout;
    public PayChannelPanel(ViewStub stub, PayCodeListener callback) {
        this.context = stub.getContext();
        this.stub = stub;
        this.callback = callback;
    }

    /**
     * Runs only when both options are visible. Google's need is its measured width times 1.35 plus
     * 7dp on each side, Huawei's is its measured width, and the room per button is the first value
     * of getScreenSize minus 13dp, halved. For example, 1080 with 13dp = 39px gives (1080 - 39) /
     * 2 = 520, so a 400px Google layout needs 540 + 42 and forces the vertical layout.
     */
    private void adjustLayoutForWidth(boolean hasGoogle, boolean hasHuawei){
        if(!hasGoogle || !hasHuawei)
            return;
        if(rootLayout instanceof LinearLayout){
            LinearLayout linearLayout = (LinearLayout) this.rootLayout;

            int expectWidth = (int) (MeasureHelper.measureWidth(this.googleLayout) * 1.35f + BookPathUtil.dpToPx(7) * 2);

            int expectWidth2 = MeasureHelper.measureWidth(this.huaweiLayout);
            int margin_side = BookPathUtil.dpToPx(10f);
            int padding_side = BookPathUtil.dpToPx(13f);
            int finalWidth = (BookPathUtil.getScreenSize(ActivityResolver.findActivity(this.rootLayout))[0]-padding_side)/2;
            //如果谷歌或华为按钮所需宽度大于可用宽度，则竖向排列
            if(expectWidth > finalWidth || expectWidth2 > finalWidth){
                // In vertical mode weights are cleared and widths set to MATCH_PARENT so each
                // option fills a full row, separated by a 10dp top margin.
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                //谷歌
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) googleLayout.getLayoutParams();
                layoutParams.weight = 0;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = margin_side;
                //华为
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) huaweiLayout.getLayoutParams();
                layoutParams2.weight = 0;
                layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams2.topMargin = margin_side;

                rootLayout.setPadding(0,BookPathUtil.dpToPx(3f),padding_side,0);
            }
        }
    }

    public void updateVisibility() {
        // The region_cn flag decides whether the Google option is offered.
        boolean isCglocale = ResourceUtil.getBoolean(R.bool.region_cn);
        boolean canUseHuaWeiPay = PayManager.getInstance().canUseHuaWeiPay();
        // With neither option available the strip is hidden and the stub is left uninflated.
        if(!isCglocale && !canUseHuaWeiPay){
            if(rootLayout != null)
                rootLayout.setVisibility(View.GONE);
            return;
        }

        // ViewStub.inflate may succeed only once, so the null check keeps later calls from
        // inflating again.
        if(rootLayout == null){
            rootLayout = stub.inflate();
            bindViews(rootLayout);
        }
        rootLayout.setVisibility(View.VISIBLE);

        //是否有google
        googleLayout.setVisibility(isCglocale?View.VISIBLE:View.GONE);
        //是否有huawei
        huaweiLayout.setVisibility(canUseHuaWeiPay?View.VISIBLE:View.GONE);

        adjustLayoutForWidth(isCglocale,canUseHuaWeiPay);
    }

    /**
     * The panel_* views receive clicks, while the *_layout views are the containers whose
     * visibility, size and alpha are changed.
     */
    public void bindViews(View rootLayout) {
        firstOption = rootLayout.findViewById(R.id.panel_google);
        googleLayout = rootLayout.findViewById(R.id.panel_google_layout);

        secondOption = rootLayout.findViewById(R.id.panel_huawei);
        huaweiLayout = rootLayout.findViewById(R.id.panel_huawei_layout);

        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The first option reports pay code 12 and the second reports pay code 24.
                    callback.onPayCode(12);
                }
            }
        });
        secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPayCode(24);
                }
            }
        });
    }

    public void setChosen(boolean chosen){
        if (rootLayout == null)
            return;
        // Dims the Huawei container and the Google click view to half opacity when not chosen.
        huaweiLayout.setAlpha(chosen?1.0f:0.5f);
        firstOption.setAlpha(chosen?1.0f:0.5f);
    }

    public void setEnabledState(boolean enabled){
        if (rootLayout == null)
            return;
        // Disables clicks on both options but dims only the Huawei container.
        firstOption.setEnabled(enabled);
        secondOption.setEnabled(enabled);
        huaweiLayout.setAlpha(enabled?1.0f:0.5f);
    }

    public interface PayCodeListener {
        void onPayCode(int payCode);
    }
}
