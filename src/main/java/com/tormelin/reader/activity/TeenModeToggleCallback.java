/*
 * Handles the server reply to the teen-mode toggle request. On success it updates and saves the
 * user's teen-mode type and restarts MainActivity; otherwise it shows the server's description or
 * a network error.
 */
package com.tormelin.reader.activity;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.extend.HttpCallback;

import reader.changdu.com.reader.R;

class TeenModeToggleCallback extends HttpCallback<BaseData<Void>> {
    final TeenModeActivity teenModeActivity;
    final boolean enableTeenMode;
    final UserInfoData userInfo;

    TeenModeToggleCallback(final TeenModeActivity teenModeActivity, final boolean enableTeenMode, final UserInfoData userInfo) {
        this.teenModeActivity = teenModeActivity;
        this.enableTeenMode = enableTeenMode;
        this.userInfo = userInfo;
    }

    @Override
    public void onPulled(@Nullable BaseData<Void> ndData) {
        // A null body is ignored and no message is shown.
        if (ndData == null) {
            return;
        }

        if (ndData.StatusCode == 10000) {
            // enableTeenMode is the state before the toggle: true gives type 3 and the
            // teenMode_not_open text, while false gives type 2 and the teen_mode_disconnect text.
            int style = enableTeenMode ? 3 : 2;
            ToastUtil.showToast(ResourceUtil.getString(style == 2 ? R.string.teen_mode_disconnect : R.string.teenMode_not_open));
            if (userInfo != null) {
                userInfo.setTeenModeType(style);
                UserManager.getInstance().saveUserInfo(userInfo);
            }
            // Runs even when userInfo is null, in which case nothing is saved.
            MainActivity.startClearTop(teenModeActivity);
        } else {
            ToastUtil.showToast(ndData.Description);
        }
    }

    @Override
    public void onError(int protocolName, @Nullable Throwable e) {
        // Every transport failure shows the same generic message; the protocol id and the
        // exception are not used.
        ToastUtil.showToast(ResourceUtil.getString(R.string.str_err_network));
    }
}
