package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

/** The user's balance on a pay page: coins and gift coins, and the chapter price. */
public class BalancePanel extends BaseChapterPanel<BalancePanel.BalanceData> {

    public static class BalanceData {
        public int money;
        public int giftMoney;
    }

    /** Told when the balance area changed or was tapped. */
    public interface BalanceListener {
        default void onPanelChanged() {
        }
    }

    private final BalanceListener listener;

    public BalancePanel(ViewStub stub, BalanceListener listener) {
        super(stub);
        this.listener = listener;
    }

    @Override
    protected void bindContent(View view, BalanceData data) {
        if (view instanceof TextView) {
            ((TextView) view).setText(data.money + " + " + data.giftMoney);
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPanelChanged();
            }
        });
    }
}
