/*
 * Shows notification settings: a toggle for the daily sign-in push, and a prompt that opens the
 * system notification settings. Tapping the toggle or its row flips the view's selected state,
 * saves it to SignPrefs and posts it to the server with request code 1303, showing the server's
 * Description as a toast. The prompt is hidden in onResume whenever notifications are already
 * enabled, so it updates after the user comes back from system settings.
 */
package com.tormelin.reader.activity;

import request.RequestBuilder;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.sign.SignPrefs;
import com.tormelin.reader.utils.NotificationUtils;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActNotificationSettingLayoutBinding;

public class NotificationSettingActivity extends BaseViewModelActivity<ActNotificationSettingLayoutBinding> implements View.OnClickListener {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NotificationSettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_notification_setting_layout;
    }

    @Override
    public void initViews() {
        // The toggle's starting state comes from the locally stored preference, not from the
        // server.
        binding.everydaySignSelected.setSelected(SignPrefs.isSignPushOpen());
        binding.everydaySignSelected.setOnClickListener(this);
        binding.everydaySign.setOnClickListener(this);

        // Builds the prompt as plain "open notification" text followed by the "click" text, with
        // only the second part colored red.
        SpannableStringBuilder ssb_title = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(getString(R.string.notification_click));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.red));
        // The span covers the whole of the click text; with INCLUSIVE_EXCLUSIVE, text inserted at
        // its start would also be red.
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb_title.append(getString(R.string.open_notification));
        ssb_title.append(spannableString);
        binding.toOpenNotification.setText(ssb_title);
        binding.toOpenNotification.setOnClickListener(this);
    }

    public void postSignState(boolean state) {
        RequestBuilder requestBuilder = new RequestBuilder();
        // The boolean is sent as 1 for on and 0 for off.
        requestBuilder.append("signPushStatus", state ? 1 : 0);
        // The same code 1303 is used for the URL and as the request code below.
        String client = requestBuilder.toUrl(1303);
        HttpHelper.Companion.getClient().newBuilder()
                .setResponseClass(Object.class)
                .setUrl(client)
                .setRequestCode(1303)
                .setCallback(new HttpCallback<BaseData<Object>>() {
                    // Failures are ignored: the toggle and the saved preference already hold the
                    // new value and are left unchanged.
                    @Override
                    public void onError(int status, @Nullable Throwable th) {
                    }

                    @Override
                    public void onPulled(@Nullable BaseData<Object> ndData) {
                        // A toast is shown only when a response body arrives, and it shows the
                        // server's Description text.
                        if (ndData != null) {
                            ToastUtil.showToast(ndData.Description);
                        }
                    }
                })
                .request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the row and the toggle view fall through to the same handling, so tapping
            // either flips the state.
            case R.id.everyday_sign:
            case R.id.everydaySignSelected:
                // The new value is the opposite of what the view currently shows; that one value
                // is then used for the view, the preference and the request, so they stay the
                // same.
                boolean selected = !binding.everydaySignSelected.isSelected();
                binding.everydaySignSelected.setSelected(selected);
                SignPrefs.setSignPushOpen(selected);
                postSignState(selected);
                break;
            case R.id.toOpenNotification:
                NotificationUtils.openNotificationSetting();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only in initViews, so the prompt disappears once
        // notifications have been turned on in system settings.
        if (NotificationUtils.isNotificationEnabled()) {
            binding.toOpenNotification.setVisibility(View.GONE);
        } else {
            binding.toOpenNotification.setVisibility(View.VISIBLE);
        }
    }
}
