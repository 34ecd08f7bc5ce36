package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.shop.RechargeMixingAreaVo;

/** A super VIP item of a recharge list: its view and the item, with the time it was shown. */
public class SvipViewHolder {

    private final View itemView;

    private final RechargeMixingAreaVo vo;

    private final long shownAt = System.currentTimeMillis();

    public SvipViewHolder(View itemView, RechargeMixingAreaVo vo) {
        this.itemView = itemView;
        this.vo = vo;
    }

    public View getItemView() {
        return itemView;
    }

    /** The view reported in analytics. */
    public View getSensorsView() {
        return itemView;
    }

    public RechargeMixingAreaVo getVo() {
        return vo;
    }

    /** Seconds since the item was shown. */
    public int getLeftTime() {
        return (int) ((System.currentTimeMillis() - shownAt) / 1000);
    }
}
