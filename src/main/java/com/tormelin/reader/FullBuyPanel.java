package com.tormelin.reader;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.tormelin.commonlib.user.UserManager;

import java.util.Observer;

/**
 * While the main screen lives, a finished purchase (a whole book, coins) refreshes the account's
 * balances, so every page shows what was bought.
 */
public class FullBuyPanel {

    public static void register(FragmentActivity activity) {
        Observer observer = (o, arg) -> UserManager.getInstance().refreshBalance();
        GoogleRechargeObservable.getInstance().addObserver(observer);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                GoogleRechargeObservable.getInstance().deleteObserver(observer);
            }
        });
    }
}
