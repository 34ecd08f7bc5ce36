package com.tormelin.commonlib.utils;

import com.tormelin.commonlib.user.UserManager;

public class ClientUtils {

    /** Reloads the signed-in user's info, so the balance is current after a recharge. */
    public static void refresh() {
        UserManager.getInstance().refreshUserInfo();
    }
}
