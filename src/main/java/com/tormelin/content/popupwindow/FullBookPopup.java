/*
 * Only adds the OnBuyListener type that ContentPopupManager.setOnBuyListener takes; the popup's
 * behaviour comes from its superclasses.
 */
package com.tormelin.content.popupwindow;

import android.content.Context;

import com.tormelin.common.data.FullBookData;

/** The whole-book offer shown in the reader. */
public class FullBookPopup extends ContentPopupManager {

    public interface OnBuyListener {
        void onRecharge();

        void onBuy(FullBookData data);
    }

    public FullBookPopup(Context context) {
        super(context);
    }
}
