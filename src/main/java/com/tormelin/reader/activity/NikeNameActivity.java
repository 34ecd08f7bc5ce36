/*
 * Lets the user edit their nickname. The nickname field is first filled from the user LiveData in
 * UserViewModel. Tapping the navigation bar's right action checks the trimmed text and sends it to
 * the view model as a one-entry profile map. The activity closes only when the update succeeds.
 * The remove button only clears the field.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.UserViewModel;

import java.util.HashMap;
import java.util.Map;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActNikeNameLayoutBinding;

public class NikeNameActivity extends BaseViewModelActivity<ActNikeNameLayoutBinding> implements View.OnClickListener {

    /**
     * Upper bound on the trimmed nickname length, read once from an integer resource when the
     * activity is created; String.length() counts UTF-16 units, so some emoji count as two.
     */
    private int maxNameLength = ResourceUtil.getInteger(R.integer.nickname_max_len).intValue();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NikeNameActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_nike_name_layout;
    }

    @Override
    public void initViews() {
        binding.navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means input made only of spaces is treated as empty, and spaces
                // at either end do not count toward the length limit; for example "  Ann " becomes
                // "Ann" with length 3.
                String nikeName = binding.nikeName.getText().toString().trim();
                if (TextUtils.isEmpty(nikeName)) {
                    ToastUtil.showToast(getString(R.string.please_input_name));
                    return;
                }

                if (nikeName.length() > maxNameLength) {
                    ToastUtil.showToast(getString(R.string.nick_name_to_long));
                    return;
                }

                // Only the nickname key is sent, so this update carries just the one profile
                // field.
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put(UserViewModel.nickNameKey, nikeName);
                getViewModel(UserViewModel.class).updateProfileWithCallback(hashMap, new BindCallback() {
                    @Override
                    public void onError(String msg) {
                        ToastUtil.showToast(msg);
                    }

                    @Override
                    public void onSuccess() {
                        // Closing happens only here; on error the screen stays open with the
                        // user's text kept so they can retry.
                        ToastUtil.showToast(getString(R.string.succ_save));
                        NikeNameActivity.this.finish();
                    }
                });
            }
        });

        UserViewModel viewModel = getViewModel(UserViewModel.class);

        viewModel.getUserLiveData().observe(NikeNameActivity.this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(@Nullable UserInfoData accountData) {
                // A null value is ignored, so the field keeps whatever is already in it.
                if (accountData != null) {
                    binding.nikeName.setText(accountData.nickName);
                    // Puts the cursor after the trimmed text; the trimmed length never exceeds the
                    // text length, so the index is always in range.
                    binding.nikeName.setSelection(binding.nikeName.getText().toString().trim().length());
                }
            }
        });
        binding.remove.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        binding.nikeName.setText("");
    }
}
