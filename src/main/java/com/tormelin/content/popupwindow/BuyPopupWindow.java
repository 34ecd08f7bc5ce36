/*
 * The constructor inflates one shared layout, finds its views and sends the recharge and confirm
 * taps to onRecharge and onConfirm, which subclasses implement. Subclasses fill the title and
 * price, call showBalance and may add offer rows with addOption. setNight recolours the panel and
 * the offer rows already present, and stores the mode so rows added later get the same colour.
 * show opens the sheet only when the context is an Activity that is still alive.
 */
package com.tormelin.content.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.user.UserManager;

import reader.changdu.com.reader.R;

/**
 * Bottom sheet shared by the buy popups: a title, the price, the reader's balance, optional batch
 * offers and an auto-buy box, with a recharge and a confirm button.
 */
abstract class BuyPopupWindow extends PopupWindow {
    protected final Context context;
    protected final View panel;
    protected final TextView titleView;
    protected final TextView priceView;
    protected final TextView balanceView;
    protected final LinearLayout optionsView;
    protected final CheckBox autoBuyView;
    protected final TextView rechargeView;
    /**
     * Read by addOption so new rows match the mode last set.
     */
    private boolean night;

    BuyPopupWindow(Context context) {
        // The true argument makes the popup focusable; it spans the width and wraps its height.
        super(LayoutInflater.from(context).inflate(R.layout.pop_content_buy, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        panel = getContentView();
        titleView = panel.findViewById(R.id.buy_title);
        priceView = panel.findViewById(R.id.buy_price);
        balanceView = panel.findViewById(R.id.buy_balance);
        optionsView = panel.findViewById(R.id.buy_options);
        autoBuyView = panel.findViewById(R.id.buy_auto);
        rechargeView = panel.findViewById(R.id.buy_recharge);
        // Outside taps close the popup; older Android versions need a background drawable for
        // that, so a transparent one is set.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        rechargeView.setOnClickListener(v -> onRecharge());
        panel.findViewById(R.id.buy_confirm).setOnClickListener(v -> onConfirm());
    }

    protected abstract void onConfirm();

    protected abstract void onRecharge();

    /** Shows the balance of user, or of the signed-in user when user is null. */
    protected void showBalance(UserInfoData user) {
        // Falls back to the signed-in user; if that is null too, the balance line is hidden.
        UserInfoData info = user != null ? user : UserManager.getInstance().getUserInfo();
        balanceView.setVisibility(info == null ? View.GONE : View.VISIBLE);
        if (info != null) {
            // The balance is money plus giftMoney: 120 and 30 show as 150 followed by the coin
            // word.
            balanceView.setText(context.getString(R.string.current_balance) + ": "
                    + (info.money + info.giftMoney) + context.getString(R.string.coin));
        }
    }

    /** Follows the reader's day or night setting. */
    public void useDayMode() {
        setNight(!ReadSettings.getInstance().isDayMode());
    }

    protected void setNight(boolean night) {
        this.night = night;
        panel.setBackgroundColor(night ? Color.parseColor("#18181a") : Color.WHITE);
        int text = context.getResources().getColor(night ? R.color.night_text_color : R.color.uniform_text_1);
        titleView.setTextColor(text);
        balanceView.setTextColor(text);
        autoBuyView.setTextColor(text);
        // Each child is cast to TextView, which holds for the rows addOption adds.
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            ((TextView) optionsView.getChildAt(i)).setTextColor(text);
        }
    }

    /** Adds a row for a batch offer; a tap on it runs action. */
    protected void addOption(CharSequence text, View.OnClickListener action) {
        TextView row = new TextView(context);
        row.setText(text);
        // Text size 14 is in sp; the padding of 12 is in raw pixels, top and bottom.
        row.setTextSize(14);
        row.setPadding(0, 12, 0, 12);
        row.setTextColor(context.getResources().getColor(night ? R.color.night_text_color : R.color.uniform_text_1));
        row.setOnClickListener(action);
        optionsView.addView(row);
    }

    public void show() {
        // With any other context nothing is shown.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity can no longer host the popup, so the call returns.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
