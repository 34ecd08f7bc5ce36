package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.response.StoreSvipDto;

/** A super VIP offer item of a pay page: its view and its offer. */
public class SvipHolder {

    /**
     * Told when the offer was seen (onExposed, also named onLoadStart) and tapped (onClicked, also
     * named onLoadFinished).
     */
    public interface Listener {
        default void onLoadStart(SvipHolder holder) {
        }

        default void onLoadFinished(SvipHolder holder) {
        }

        default void onExposed(SvipHolder holder) {
            onLoadStart(holder);
        }

        default void onClicked(SvipHolder holder) {
            onLoadFinished(holder);
        }
    }

    /** Told when the offer is tapped or came on screen. */
    public interface SvipItemClickListener {
        void onSvipClick(SvipHolder holder);

        default void onSvipAttached(SvipHolder holder) {
        }
    }

    protected View itemView;

    protected StoreSvipDto data;

    public SvipHolder(View itemView) {
        this.itemView = itemView;
    }

    public SvipHolder(View itemView, StoreSvipDto data) {
        this.itemView = itemView;
        this.data = data;
    }

    public View getView() {
        return itemView;
    }

    public View getItemView() {
        return itemView;
    }

    public StoreSvipDto getData() {
        return data;
    }

    public StoreSvipDto getSvipDto() {
        return data;
    }
}
