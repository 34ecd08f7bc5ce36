package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.UserViewModel;

import androidx.viewbinding.ViewBinding;

/**
 * Sign-in with account and password (UserViewModel); the other button leads to the phone
 * sign-in. A successful sign-in ends the screen with RESULT_OK.
 */
public class LoginActivity extends BaseViewModelActivity<ViewBinding> {
    public static final int REQUEST_CODE = 1001;

    private EditText account;
    private EditText password;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_CODE);
    }

    @Override
    public View createContentView() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        account = new EditText(this);
        account.setHint(R.string.login_account_hint);
        password = new EditText(this);
        password.setHint(R.string.login_password_hint);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText(R.string.login_button);
        login.setOnClickListener(v -> login());
        Button phone = new Button(this);
        phone.setText(R.string.login_by_phone);
        phone.setOnClickListener(v -> {
            PhoneLoginActivity.start(this);
            finish();
        });
        content.addView(account);
        content.addView(password);
        content.addView(login);
        content.addView(phone);
        return content;
    }

    private void login() {
        String name = account.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            ToastUtil.show(R.string.mm_mcbackpwdones_tilt_pw_empty);
            return;
        }
        showWait();
        getViewModel(UserViewModel.class).loginWithPassword(name, pwd, new BindCallback() {
            @Override
            public void onSuccess() {
                hideWait();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message) {
                hideWait();
                ToastUtil.show(TextUtils.isEmpty(message) ? getString(R.string.login_error) : message);
            }
        });
    }
}
