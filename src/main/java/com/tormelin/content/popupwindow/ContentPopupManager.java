package com.tormelin.content.popupwindow;

import android.content.Context;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.data.FullBookData;

/** The reader's whole-book offer; {@link #onClosed()} runs whenever it closes. */
public class ContentPopupManager extends FullBookPopupWindow {

    public ContentPopupManager(Context context) {
        super(context);
        setOnDismissListener(this::onClosed);
    }

    public void setOnBuyListener(final FullBookPopup.OnBuyListener onBuyListener) {
        setListener(onBuyListener == null ? null : new Listener() {
            @Override
            public void onBuy(FullBookData data) {
                onBuyListener.onBuy(data);
            }

            @Override
            public void onRecharge() {
                onBuyListener.onRecharge();
            }
        });
    }

    public void updateUserInfo(UserInfoData user) {
        setUserInfo(user);
    }

    /** Forgets the offer shown, before new data is set. */
    public void reset() {
        setData(null);
    }

    /** Called when the popup has closed. */
    protected void onClosed() {
    }
}
