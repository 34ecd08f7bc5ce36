/*
 * Offers two buttons in a plain vertical layout. A tap sends the chosen value under
 * UserViewModel.sexKey through updateProfileWithCallback, and the wait indicator shows until the
 * callback runs. On success the screen closes; on failure it stays open and shows the callback's
 * message, so the user can tap again.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.UserViewModel;

import java.util.HashMap;
import java.util.Map;

/** Sets the account's gender (1 male, 2 female) through the profile update. */
public class GenderActivity extends BaseViewModelActivity<ViewBinding> {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GenderActivity.class));
    }

    @Override
    public View createContentView() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(option(R.string.male, 1));
        content.addView(option(R.string.female, 2));
        return content;
    }

    /**
     * The value is captured for each button, so each press sends its own fixed number, for example
     * 2 for the female button.
     */
    private Button option(int text, int sex) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> save(sex));
        return button;
    }

    private void save(int sex) {
        Map<String, String> params = new HashMap<>();
        // Sent as a string because the profile parameters form a string map.
        params.put(UserViewModel.sexKey, String.valueOf(sex));
        // Shown before the request, so the hideWait in either callback branch balances it.
        showWait();
        getViewModel(UserViewModel.class).updateProfileWithCallback(params, new BindCallback() {
            @Override
            public void onSuccess() {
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
