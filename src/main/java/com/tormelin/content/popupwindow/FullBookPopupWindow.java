/*
 * Fills the shared buy sheet with a book's name, its price and a balance, hiding the offer rows
 * and auto-buy box. setUserInfo stores a user, so later setData calls show that user's balance
 * rather than the signed-in one. Confirm passes the current book to the listener, and recharge
 * calls both recharge callbacks.
 */
package com.tormelin.content.popupwindow;

import android.content.Context;
import android.view.View;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.data.FullBookData;

import reader.changdu.com.reader.R;

/** Offers the whole book for its price in coins, with a way to recharge. */
public class FullBookPopupWindow extends BuyPopupWindow {

    public interface Listener {
        void onBuy(FullBookData data);

        /** The recharge button was tapped (callers implement one of the two). */
        default void onRecharge() {
        }

        default void onRechargeClicked() {
        }
    }

    private Listener listener;
    private FullBookData data;
    /**
     * Null until setUserInfo, so showBalance falls back to the signed-in user.
     */
    private UserInfoData userInfo;

    public FullBookPopupWindow(Context context) {
        super(context);
        optionsView.setVisibility(View.GONE);
        autoBuyView.setVisibility(View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(FullBookData data) {
        this.data = data;
        titleView.setText(data == null ? null : data.bookName);
        priceView.setText(data == null ? null : context.getString(R.string.content_price, data.needCoin));
        showBalance(userInfo);
    }

    public void setBookData(FullBookData data) {
        setData(data);
    }

    /** Shows the balance of user, e.g. after a recharge. */
    public void setUserInfo(UserInfoData user) {
        userInfo = user;
        showBalance(user);
    }

    public void setUserData(UserInfoData user) {
        setUserInfo(user);
    }

    @Override
    protected void onConfirm() {
        // With no book set, the tap does nothing.
        if (listener != null && data != null) {
            listener.onBuy(data);
        }
    }

    @Override
    protected void onRecharge() {
        if (listener != null) {
            // Both are called in turn and both default to nothing, so an implementer overrides
            // whichever it needs.
            listener.onRecharge();
            listener.onRechargeClicked();
        }
    }
}
