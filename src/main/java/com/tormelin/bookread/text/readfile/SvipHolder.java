package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.response.StoreSvipDto;

/** A super VIP offer item of a pay page: its view and its offer. */
public class SvipHolder {

    /** Told when the holder starts and finishes loading its view. */
    public interface Listener {
        default void onLoadStart(SvipHolder holder) {
        }

        default void onLoadFinished(SvipHolder holder) {
        }
    }

    /** Told when the offer is tapped. */
    public interface SvipItemClickListener {
        void onSvipClick(SvipHolder holder);
    }

    protected View itemView;

    protected StoreSvipDto data;

    public SvipHolder(View itemView) {
        this.itemView = itemView;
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
