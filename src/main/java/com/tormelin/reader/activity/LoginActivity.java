/*
 * Builds a sign-in form in code with three routes that all end in the same signInCallback: account
 * and password, phone number and SMS code, and a third-party token obtained through shareApi.
 * Inputs are trimmed and checked for emptiness before anything is sent, and the wait indicator
 * appears only once a sign-in request actually starts. The third-party route depends on
 * onActivityResult passing results on to shareApi. On success the screen finishes with RESULT_OK,
 * which the caller receives under REQUEST_CODE.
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

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.share.AuthListener;
import com.tormelin.share.ChangduShareApi;

import java.util.Map;

import androidx.viewbinding.ViewBinding;
import shareapi.ShareApiFactory;

/**
 * Sign-in (UserViewModel) with account and password, with phone and a code sent by SMS, or with
 * Facebook. A successful sign-in ends the screen with RESULT_OK.
 */
public class LoginActivity extends BaseViewModelActivity<ViewBinding> {
    /**
     * Callers that open this screen through start receive the outcome in their onActivityResult
     * under this code.
     */
    public static final int REQUEST_CODE = 1001;

    private EditText account;
    private EditText password;
    private EditText phone;
    private EditText code;
    /**
     * Created in createContentView; loginWithFacebook and onActivityResult both use it.
     */
    private ChangduShareApi shareApi;

    /**
     * Shared by all three sign-in routes. Each route calls showWait before handing over this
     * callback, and both branches hide the wait again. An empty error message falls back to the
     * generic login_error text.
     */
    private final BindCallback signInCallback = new BindCallback() {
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
    };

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
        // Combining the text class with the password variation hides the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText(R.string.login_button);
        login.setOnClickListener(v -> login());
        phone = new EditText(this);
        phone.setHint(R.string.login_phone_hint);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        code = new EditText(this);
        code.setHint(R.string.login_code_hint);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button getCode = new Button(this);
        getCode.setText(R.string.login_get_code);
        getCode.setOnClickListener(v -> sendCode());
        Button phoneLogin = new Button(this);
        phoneLogin.setText(R.string.login_by_phone);
        phoneLogin.setOnClickListener(v -> loginWithPhone());
        // Creates the sign-in client bound to this activity, before the Facebook button that needs
        // it is wired up.
        shareApi = ShareApiFactory.create(this);
        Button facebook = new Button(this);
        facebook.setText(R.string.login_by_facebook);
        facebook.setOnClickListener(v -> loginWithFacebook());
        content.addView(account);
        content.addView(password);
        content.addView(login);
        content.addView(phone);
        content.addView(code);
        content.addView(getCode);
        content.addView(phoneLogin);
        content.addView(facebook);
        return content;
    }

    private void login() {
        // Both values are trimmed before the empty check, so a field that holds only spaces counts
        // as empty.
        String name = account.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        // If either field is empty, one toast is shown and nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            ToastUtil.show(R.string.login_password_empty);
            return;
        }
        showWait();
        getViewModel(UserViewModel.class).loginWithPassword(name, pwd, signInCallback);
    }

    private void sendCode() {
        String number = phone.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtil.show(R.string.thirdlogin_phonenumer_empty);
            return;
        }
        // No wait indicator is shown when sending a code. Success and failure are both only
        // toasts, and the screen stays open either way.
        getViewModel(UserViewModel.class).sendSmsCode(number, new BindCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.show(R.string.send_code_success);
            }

            @Override
            public void onError(String message) {
                ToastUtil.show(message);
            }
        });
    }

    private void loginWithPhone() {
        String number = phone.getText().toString().trim();
        // The phone is checked before the code, so when both are empty the user sees the phone
        // message first.
        String sms = code.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            ToastUtil.show(R.string.thirdlogin_phonenumer_empty);
            return;
        }
        if (TextUtils.isEmpty(sms)) {
            ToastUtil.show(R.string.please_input_code);
            return;
        }
        showWait();
        getViewModel(UserViewModel.class).loginWithPhone(number, sms, signInCallback);
    }

    private void loginWithFacebook() {
        // The third-party step reports back through AuthListener. onComplete passes the platform
        // id and the uid and accessToken entries of data to loginWithThirdParty.
        shareApi.getPlatformInfo(this, ChangduShareApi.PLATFORM_FACEBOOK, new AuthListener() {
            @Override
            public void onComplete(int platform, int action, Map<String, String> data) {
                // The wait indicator starts only here, once the token is in hand, and not while
                // the third-party sign-in is on screen.
                showWait();
                // A missing key in data gives null for that argument.
                getViewModel(UserViewModel.class).loginWithThirdParty(platform, data.get("uid"), data.get("accessToken"), signInCallback);
            }

            @Override
            public void onError(int platform, int action, Throwable error) {
                // Third-party failures end here with the generic text; the wait indicator was
                // never shown, so there is nothing to hide.
                ToastUtil.show(R.string.login_error);
            }

            @Override
            public void onCancel(int platform, int action) {
                ToastUtil.show(R.string.auth_cancel);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in started by shareApi hears its result here.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }
}
