/*
 * Shows whether teen mode is on, using the cached user info, and offers one button that asks the
 * server to flip it through protocol 1010. The reply goes to TeenModeToggleCallback, which
 * receives the state as it was when the screen was set up.
 */
package com.tormelin.reader.activity;

import request.RequestBuilder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.extend.HttpHelper;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActTeenModeLayoutBinding;

public class TeenModeActivity extends BaseViewModelActivity<ActTeenModeLayoutBinding> {
    @Override
    public int getLayoutResId() {
        return R.layout.act_teen_mode_layout;
    }

    @Override
    protected ActTeenModeLayoutBinding bindBinding(View view) {
        return ActTeenModeLayoutBinding.bind(view);
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TeenModeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initView() {
        GradientDrawable bg = DrawableUtils.createGradientDrawable(this,
                new int[]{
                        Color.parseColor("#f52e69"),
                        Color.parseColor("#ff2120"),
                },
                GradientDrawable.Orientation.LEFT_RIGHT,
                0, 0, DensityUtils.dp2px(24));

        binding.openBtn.setBackground(bg);

        UserInfoData userInfo = UserManager.getInstance().getUserInfo();

        // Missing user info counts as teen mode off, so the button then offers to turn it on.
        boolean teenModeEnable = userInfo != null && (userInfo.isEnableTeenMode());

        binding.teenModeStatus.setText(teenModeEnable ? R.string.has_open_teen_mode : R.string.teenMode_not_open);
        binding.openBtn.setText(teenModeEnable ? R.string.disconnect_teen_mode : R.string.open_teen_mode);

        TeenModeActivity activity = this;
        // The state and the user object are captured once here; the button keeps sending the same
        // request until the screen is rebuilt.
        binding.openBtn.setOnClickListener(view -> {
            activity.toggleTeenMode(teenModeEnable, userInfo, view);
        });
    }

    private void toggleTeenMode(boolean teenModeEnable, UserInfoData userInfo, View view) {
        RequestBuilder requestBuilder = new RequestBuilder();
        // Sends the opposite of the current state: 1 when it is off, 0 when it is on.
        requestBuilder.addParam("EnableTeenMode", !teenModeEnable ? 1 : 0);
        String requestUrl = requestBuilder.buildUrl(1010);

        // The callback gets the flag from before the toggle and derives the stored type from it.
        HttpHelper.Companion.getClient().newBuilder()
                .setDataClass(Void.class)
                .setUseCache(Boolean.TRUE)
                .setUrl(requestUrl)
                .setProtocolId(1010)
                .setCallback(new TeenModeToggleCallback(this, teenModeEnable, userInfo)).execute();
    }
}
