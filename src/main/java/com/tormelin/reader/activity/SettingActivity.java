/*
 * Shows the settings screen and sends each row tap to its target: other screens, the system
 * notification settings, a dial intent, copying contact strings, or the account cancellation
 * dialog. initView colours the change-login button and hides the teen mode row unless the current
 * user supports it. onResume shows the notification banner only while notifications are off, so
 * returning from the system settings updates it. A login that finishes with RESULT_OK for
 * LoginActivity.REQUEST_CODE closes this screen.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.frame.dialogfragment.DialogFragmentHelper;
import com.tormelin.reader.user.AccountCancellationDialog;
import com.tormelin.reader.utils.NotificationUtils;
import com.tormelin.score.AppScoreHelper;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActSettingLayoutBinding;

public class SettingActivity extends BaseViewModelActivity<ActSettingLayoutBinding> implements View.OnClickListener {

    /**
     * Request code used by start; a separate CANCEL_REQUEST_CODE follows.
     */
    public static int REQUEST_LOGIN_CODE = 11121;

    public static int CANCEL_REQUEST_CODE = 11122;

    @Override
    public int getLayoutId() {
        return R.layout.act_setting_layout;
    }

    /**
     * Factory handed to DialogFragmentHelper. It gives null when there is no activity, otherwise a
     * new AccountCancellationDialog.
     */
    private static DialogFragment createCancellationDialog(FragmentActivity fa) {
        if (null == fa) {
            return null;
        } else {
            return new AccountCancellationDialog();
        }
    }

    private void showCancellationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment manager that is already destroyed cannot show a dialog, so the tap is
        // ignored. The tag "calcellation" names the dialog for DialogFragmentHelper.
        if (fm.isDestroyed()) {
            return;
        } else {
            DialogFragmentHelper.showDialog(this, SettingActivity::createCancellationDialog, "calcellation");
        }
    }

    public static void start(Activity a) {
        Intent intent = new Intent(a, SettingActivity.class);
        a.startActivityForResult(intent, REQUEST_LOGIN_CODE);
    }

    @Override
    public void initView() {

        GradientDrawable gdBanner = DrawableUtils.createGradientDrawable(this, new int[]{Color.parseColor("#f52e69"), Color.parseColor("#ff2122")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, DensityUtils.dp2px(25));
        ViewBackgroundUtil.setBackground(binding.changeLogin, gdBanner);

        binding.resetPassword.setOnClickListener(this);

        binding.changeLogin.setOnClickListener(this);

        binding.notifyGroup.setOnClickListener(this);

        binding.accountCancellation.setOnClickListener(this);

        binding.notification.setOnClickListener(this);

        binding.aboutUs.setOnClickListener(this);

        binding.teenMode.setOnClickListener(this);

        binding.rlScore.setOnClickListener(this);

        UserInfoData userInfoData = UserManager.getInstance().getUserInfo();
        // Teen mode shows only when user info is loaded and the user supports it; a null user
        // hides it.
        if (userInfoData != null && userInfoData.isSupportTeenMode()) {
            binding.teenMode.setVisibility(View.VISIBLE);
        } else {
            binding.teenMode.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login result ends this screen; other request codes and cancelled
        // logins leave it open.
        if (requestCode == LoginActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the banner disappears once the user has turned notifications
        // on in the system settings.
        boolean isNotifyOk = NotificationUtils.isNotificationEnabled();
        binding.notifyGroup.setVisibility(isNotifyOk ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                AboutUsActivity.start(this);
                break;
            case R.id.change_login:
                LoginActivity.start(this);
                break;
            case R.id.reset_password:
                ResetPasswordActivity.start(this);
                break;
            case R.id.notification:
                NotificationSettingActivity.start(this);
                break;
            case R.id.account_cancellation:
                showCancellationDialog();
                break;
            case R.id.notify_group:
                NotificationUtils.openNotificationSetting();
                break;
            case R.id.tv_call:
                // Opens the dialer with the contact number filled in; it does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.contact_us_phone)));
                startActivity(intent);
                break;
            case R.id.tv_wechat:
                // The copied confirmation toast appears only when copy reports success.
                if (copy(getString(R.string.gzh_value))) {
                    ToastUtil.show(ResourceUtil.formatString(R.string.finish_copy,getString(R.string.gzh_value)));
                }
                break;
            case R.id.tv_contact_qq:
                if (copy(getString(R.string.contact_qq))) {
                    ToastUtil.show(ResourceUtil.formatString(R.string.finish_copy,getString(R.string.contact_qq)));
                }
                break;
            case R.id.teen_mode:
                TeenModeActivity.launch(getActivity());
                break;
            case R.id.rl_score:
                AppScoreHelper.requestScoreWithType(this, 1);
                break;
        }
    }
}
