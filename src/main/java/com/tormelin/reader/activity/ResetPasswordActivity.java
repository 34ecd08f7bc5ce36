/*
 * Builds a password-change form in code: two masked fields and a confirm button. On confirm, both
 * entries are trimmed, and an empty new password is refused with a toast. Otherwise the old and
 * new passwords go to UserViewModel.changePassword while a wait indicator shows; the callback
 * hides it and either closes the screen or toasts the error message.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.UserViewModel;

/** Changes the account's password: the old one (may be empty when none was set) and the new one. */
public class ResetPasswordActivity extends BaseViewModelActivity<ViewBinding> {
    /**
     * Both fields are created in createContentView; save reads them, and it can only run from the
     * button added there.
     */
    private EditText oldPassword;
    private EditText newPassword;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ResetPasswordActivity.class));
    }

    @Override
    public View createContentView() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // The old password may be left blank; it is sent as an empty string.
        oldPassword = password(R.string.reset_old_password);
        newPassword = password(R.string.reset_new_password);
        Button save = new Button(this);
        save.setText(R.string.confirm);
        save.setOnClickListener(v -> save());
        content.addView(oldPassword);
        content.addView(newPassword);
        content.addView(save);
        return content;
    }

    private EditText password(int hint) {
        EditText text = new EditText(this);
        text.setHint(hint);
        // The password variation only takes effect together with TYPE_CLASS_TEXT, so both flags
        // are ORed to mask the typed characters.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return text;
    }

    private void save() {
        // Trimming makes an entry of only spaces count as empty, so it is refused below.
        String newPwd = newPassword.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(R.string.mm_mcbackpwdones_tilt_pw_empty);
            return;
        }
        showWait();
        getViewModel(UserViewModel.class).changePassword(oldPassword.getText().toString().trim(), newPwd, new BindCallback() {
            @Override
            public void onSuccess() {
                // Each outcome hides the wait that save showed, so the indicator never stays up
                // after an answer.
                hideWait();
                finish();
            }

            @Override
            public void onError(String message) {
                hideWait();
                ToastUtil.show(message);
            }
        });
    }
}
