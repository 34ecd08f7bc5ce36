package com.tormelin.reader;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.utils.AppSettings;

/** Keeps the account name and reading preference of the signed-in user for the next start. */
public class UserInfoSync {

    public static void update(UserInfoData userInfo) {
        if (userInfo == null) {
            return;
        }
        AppSettings.getInstance().setAccount(userInfo.account);
        AppSettings.getInstance().setGender(userInfo.sex);
    }
}
