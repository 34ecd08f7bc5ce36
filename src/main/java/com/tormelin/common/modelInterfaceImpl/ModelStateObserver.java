/*
 * Answers numbered requests from the common library. onInterface picks the request by id and reads
 * its arguments from param. It returns 0 when the work is done, 1 when the arguments do not fit or
 * the action fails, and NOT_HANDLED for any other id.
 */
package com.tormelin.common.modelInterfaceImpl;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.ndaction.NdActionRunner;
import com.tormelin.commonlib.user.UserLiveData;

import java.util.Map;

import bridge.InterfaceArgs;
import params.ActivityParams;
import request.RequestBuilder;

/**
 * The app module's side of CommonInterfaceManager (module 1):
 * 10002 turns the protocol id in value and the parameters in data into the request url (put back
 * into value); 10005 lets owner observe the signed-in user; 10006 opens the recharge screen.
 */
@SuppressWarnings("unchecked")
public class ModelStateObserver implements CommonInterfaceManager.StateObserver {
    private static final String RECHARGE_ACTION = "ndaction:rechargecoin(pickchannel=1)";

    @Override
    public int onInterface(int interfaceId, Object param) {
        switch (interfaceId) {
            case 10002: {
                InterfaceArgs args = (InterfaceArgs) param;
                // Without an Integer protocol id nothing is built.
                if (!(args.value instanceof Integer)) {
                    return 1;
                }
                RequestBuilder builder = new RequestBuilder();
                // Data that is not a Map is skipped, so the url is built from the protocol id
                // alone.
                if (args.data instanceof Map) {
                    builder.addParams((Map<String, ?>) args.data);
                }
                args.value = builder.buildUrl((Integer) args.value);
                return 0;
            }
            case 10005: {
                InterfaceArgs args = (InterfaceArgs) param;
                // An explicit owner wins over the activity, and the one chosen only counts if it
                // is a LifecycleOwner.
                Object owner = args.owner != null ? args.owner : args.activity;
                if (!(owner instanceof LifecycleOwner) || args.observer == null) {
                    return 1;
                }
                // LiveData ties the observer to the owner's lifecycle, so updates stop once the
                // owner is destroyed.
                UserLiveData.getInstance().observe((LifecycleOwner) owner, (Observer<UserInfoData>) args.observer);
                return 0;
            }
            case 10006: {
                // Any param other than these two types leaves the activity null, which gives 1.
                Activity activity = param instanceof ActivityParams ? ((ActivityParams) param).activity
                        : param instanceof InterfaceArgs ? ((InterfaceArgs) param).activity : null;
                // A false result from execute also gives 1.
                return activity != null && NdActionRunner.from(activity).execute(RECHARGE_ACTION) ? 0 : 1;
            }
            default:
                return CommonInterfaceManager.NOT_HANDLED;
        }
    }
}
