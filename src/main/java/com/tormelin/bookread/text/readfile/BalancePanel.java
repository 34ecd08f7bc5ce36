package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.bookread.R;

/** The user's balance on a pay page: coins and gift coins, and the chapter price. */
public class BalancePanel extends BaseChapterPanel<BalancePanel.BalanceData> {

    public static class BalanceData {
        public int money;
        public int giftMoney;
    }

    /** Told when the balance should be loaded again (onNoticeShown). */
    public interface BalanceListener extends PayInfoCallback.Listener {
    }

    private final BalanceListener listener;

    public BalancePanel(ViewStub stub, BalanceListener listener) {
        super(stub);
        this.listener = listener;
    }

    /** Fills coins and gift coins; a tap on the refresh icon tells the listener. */
    @Override
    protected void bindContent(View view, BalanceData data) {
        ((TextView) view.findViewById(R.id.coins)).setText(String.valueOf(data.money));
        ((TextView) view.findViewById(R.id.gifts)).setText(String.valueOf(data.giftMoney));
        view.findViewById(R.id.refresh).setOnClickListener(v -> {
            if (listener != null) {
                listener.onNoticeShown();
            }
        });
    }
}
