/*
 * Runs the phone-binding screen: the user enters a phone number and a second value, can request a
 * verification code, and then binds the phone through UserViewModel. Text watchers on both fields
 * recompute two length flags against minimum lengths and call updateState after each edit. After a
 * successful bind, a background task on NetExecutor deletes the downloaded .txt files and clears
 * the preview chapter cache. It then returns to the UI thread to toast, set RESULT_OK and finish.
 * The other buttons close the screen, switch to LoginActivity, or show a tip dialog for users who
 * do not receive the SMS.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.dialog.LoginTipDialog;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.KeyboardUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.UserViewModel;

import java.io.File;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActLoginPhoneLayoutBinding;

public class PhoneLoginActivity extends BaseViewModelActivity<ActLoginPhoneLayoutBinding> implements View.OnClickListener {

    /**
     * Each flag is recomputed on every edit and becomes true once its field reaches the matching
     * minimum length; onClick does not read them and checks only for empty input.
     */
    private boolean newPwdValid;
    private boolean accountValid;
    /**
     * newPwdMinLength applies to newPwdEt and accountMinLength to accountEt; for example, 10
     * characters in newPwdEt leave newPwdValid false, while 11 set it true.
     */
    private int newPwdMinLength = 11;//最小密码长度11
    private int accountMinLength = 6;//最小账号长度6

    /**
     * This uses plain startActivity, so the RESULT_OK set after binding reaches a caller only if
     * that caller launches this screen with startActivityForResult itself.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_login_phone_layout;
    }

    @Override
    public void initView() {
        binding.accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured on the untrimmed text, so spaces count here even though
                // onClick trims; for example, "12345 " has 6 characters and passes.
                accountValid = s.toString().length() >= accountMinLength;
                updateState();
            }
        });
        binding.newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newPwdValid = s.toString().length() >= newPwdMinLength;
                updateState();
            }
        });

        // This first call makes the state match the empty fields before any typing, because the
        // watchers fire only when the text changes.
        updateState();

        // Each field gets its own drawable instance, because one Drawable carries a single set of
        // bounds and a single callback and so cannot serve two views.
        GradientDrawable btnDrawable = DrawableUtils.createStrokeDrawable(this, ResourceUtil.getColor(R.color.color_white),
                Color.parseColor("#eeeeee"), DensityUtils.dp2px(1.5f), DensityUtils.dp2px(20));
        ViewBackgroundUtil.setBackground(binding.accountEt, btnDrawable);

        GradientDrawable newPwdDrawable = DrawableUtils.createStrokeDrawable(this, ResourceUtil.getColor(R.color.color_white),
                Color.parseColor("#eeeeee"), DensityUtils.dp2px(1.5f), DensityUtils.dp2px(20));
        ViewBackgroundUtil.setBackground(binding.newPwdEt, newPwdDrawable);

        binding.getPhoneCode.setOnClickListener(this);
        binding.confirmTv.setOnClickListener(this);
        binding.close.setOnClickListener(this);
        binding.accountPasswordLoginTv.setOnClickListener(this);
        binding.noReceiveTv.setOnClickListener(this);
    }

    private void updateState() {
    }


    @Override
    public void finish() {
        // Hiding the keyboard here covers every exit path: close, switching to password login, and
        // finishing after a successful bind.
        KeyboardUtil.hideKeyboard(binding.accountEt);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.confirm_tv) { //立即绑定
            // Both values are trimmed, so input made only of whitespace counts as empty and shows
            // the matching toast.
            String account = binding.accountEt.getText().toString().trim();
            String newPwd = binding.newPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(getString(R.string.thirdlogin_phonenumer_empty));
            } else if (TextUtils.isEmpty(newPwd)) {
                ToastUtil.show(getString(R.string.mm_mcbackpwdones_tilt_pw_empty));
            } else {
                // bindPhone takes the second field's text first and the phone field second.
                UserViewModel viewModel = getViewModel(UserViewModel.class);
                viewModel.bindPhone(newPwd, account, new BindCallback() {
                    @Override
                    public void onSuccess() {
                        // The file deletion and cache clearing run off the main thread; the toast,
                        // setResult and finish are posted back with runOnUiThread because UI calls
                        // must run on the main thread.
                        NetExecutor.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    File file = new File(StorageUtil.getDirPath("download"));
                                    // This deletes the files ending in ".txt" in the "download"
                                    // storage directory, so those text files are fetched again
                                    // after the binding.
                                    ClickUtils.deleteFilesBySuffix(file, ".txt");
                                    PreviewChapterCache.clearPreviewCache();

                                    // This step runs only if both cleanup calls succeed; on an
                                    // exception the error is only logged, and the screen stays
                                    // open with no success toast and no result.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(getString(R.string.mmchoosebook_bind_success));

                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.logError(e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtil.show(errMsg);
                    }
                });
            }
        } else if (id == R.id.get_phone_code) { //获取验证码
            // Requesting a code needs only the phone field; the second field is not checked on
            // this path.
            String account = binding.accountEt.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(getString(R.string.thirdlogin_phonenumer_empty));
            } else {
                UserViewModel viewModel = getViewModel(UserViewModel.class);
                viewModel.sendVerifyCode(account, new BindCallback() {
                    @Override
                    public void onSuccess() {

                        ToastUtil.show(getString(R.string.send_code_success));
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtil.show(errMsg);
                    }
                });
            }
        } else if (id == R.id.account_password_login_tv) {
            // The password login screen replaces this one instead of stacking on top of it.
            LoginActivity.start(this);
            finish();
        } else if (id == R.id.no_receive_tv) { //收不到验证码
            LoginTipDialog loginTipDialog = new LoginTipDialog(this, R.string.mmcenterinfoupdate_tilt_edit_dynamiccode, R.string.bind_phone_no_receive_sms_miguxieyi);
            // This guard keeps the dialog from being shown on a window that is already being torn
            // down.
            if (!isFinishing() && !isDestroyed()) {
                loginTipDialog.show();
            }
        }
    }
}
