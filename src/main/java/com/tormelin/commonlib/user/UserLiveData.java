package com.tormelin.commonlib.user;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.user.UserInfoData;

/** The signed-in user, shared by every screen that observes it. */
public class UserLiveData extends MutableLiveData<UserInfoData> {
    private static final UserLiveData INSTANCE = new UserLiveData();

    public static UserLiveData getInstance() {
        return INSTANCE;
    }
}
