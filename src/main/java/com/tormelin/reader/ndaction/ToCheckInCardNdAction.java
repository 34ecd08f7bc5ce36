/*
 * Handles tocheckincard. The registered recharge action creator builds a recharge action from this
 * action's parameters, and NdActionRunner then runs it with the same view and handler.
 */
package com.tormelin.reader.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.ndaction.NdActionRegistry;
import com.tormelin.commonlib.ndaction.NdActionRunner;

/**
 * "tocheckincard(money=&shopItemId=&itemId=&payType=&paysource=)": buys the check-in card by
 * running the recharge action with the card's item and pay channel.
 */
public class ToCheckInCardNdAction extends NdActionParser {

    @Override
    public String getActionType() {
        return "tocheckincard";
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdAction entity, ActionHandler handler) {
        Activity activity = getActivity();
        NdActionRegistry.RechargeActionCreator creator = NdActionRegistry.getRechargeActionCreator();
        // Returns -1 when no recharge creator is registered.
        if (activity == null || creator == null) {
            return -1;
        }
        // Parameters are read by lowercase keys, and paytype and money are turned into ints.
        String action = creator.create(parseInt(entity.getParameter("paytype")), 0, parseInt(entity.getParameter("money")),
                entity.getParameter("shopitemid"), entity.getParameter("itemid"), "", entity.getParameter("paysource"), "");
        // Returns 0 only when the runner accepted the built action.
        return NdActionRunner.from(activity).execute(view, action, null, handler, null) ? 0 : -1;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so a missing or non-numeric
     * value gives 0.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
