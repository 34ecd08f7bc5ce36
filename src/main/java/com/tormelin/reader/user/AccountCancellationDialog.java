/*
 * Shows a two-step confirmation dialog for cancelling the user's account. initView styles both
 * panels and the buttons and wires their clicks, and confirm calls requestCancellation, which
 * sends request 1101. On StatusCode 10000 it sets the host activity's result and swaps mainView
 * for mainView2. onDismiss reads that swap: dismissing while mainView2 is visible also finishes
 * the host activity.
 */
package com.tormelin.reader.user;

import request.RequestBuilder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.activity.SettingActivity;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.DialogUserCancellationLayoutBinding;

public class AccountCancellationDialog extends BaseDialogFragment {

    /**
     * Set once in initView; the network callback and onDismiss read it later, and both check it
     * for null before touching views.
     */
    private DialogUserCancellationLayoutBinding binding;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_user_cancellation_layout;
    }

    @Override
    public void initView(View view) {
        binding = DialogUserCancellationLayoutBinding.bind(view);
        setCancelableOutside(false);
        setDimEnabled(true);

        // Both panels get the same rounded white background with a 7dp corner radius, converted to
        // pixels for the screen density.
        GradientDrawable gradientDrawable = DrawableUtils.createRoundDrawable(getActivity(), Color.WHITE, DensityUtils.dp2px(7.0f));
        ViewCompat.setBackground(binding.mainView, gradientDrawable);

        GradientDrawable gradientDrawable2 = DrawableUtils.createRoundDrawable(getActivity(), Color.WHITE, DensityUtils.dp2px(7.0f));
        ViewCompat.setBackground(binding.mainView2, gradientDrawable2);

        // confirm and returnTv get identical left-to-right gradients with a 19dp radius, but each
        // view is given its own drawable object.
        GradientDrawable gradientDrawable3 = DrawableUtils.createGradientDrawable(getActivity(), new int[]{Color.parseColor("#F52E69"), Color.parseColor("#FF2120")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, DensityUtils.dp2px(19.0f));
        ViewCompat.setBackground(binding.confirm, gradientDrawable3);

        GradientDrawable gradientDrawable4 = DrawableUtils.createGradientDrawable(getActivity(), new int[]{Color.parseColor("#F52E69"), Color.parseColor("#FF2120")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, DensityUtils.dp2px(19.0f));
        ViewCompat.setBackground(binding.returnTv, gradientDrawable4);

        // The cancel button is a white fill with a 1dp grey outline and the same 19dp radius as
        // the gradient buttons.
        GradientDrawable cancelDrawable = DrawableUtils.createStrokeDrawable(getActivity(), Color.parseColor("#FFFFFF"), Color.parseColor("#DBDBDB"),
                DensityUtils.dp2px(1.0f), DensityUtils.dp2px(19.0f));

        ViewCompat.setBackground(binding.cancel, cancelDrawable);

        binding.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        binding.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCancellation();
            }
        });

        // Cancel and returnTv only dismiss; whether the host activity also closes depends on which
        // panel onDismiss finds visible.
        binding.returnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void requestCancellation() {
        // The wait indicator is hidden first thing in both callbacks, so every outcome clears it.
        showWait();

        String url = new RequestBuilder().buildUrl(1101);
        HttpHelper.Companion.getInstance().create()
                .responseClass(Void.class)
                .setOption(true)
                .url(url)
                .requestCode(1101)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        hideWait();
                        // Any other status code leaves the confirm panel on screen with no message
                        // shown.
                        if (ndData.StatusCode == 10000) {
                            if (getActivity() != null) {
                                // CANCEL_REQUEST_CODE is passed as the activity's result code,
                                // which its caller sees once onDismiss finishes the activity.
                                getActivity().setResult(SettingActivity.CANCEL_REQUEST_CODE);
                            }
                            if (binding != null) {
                                binding.mainView.setVisibility(View.GONE);
                                binding.mainView2.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                        // A network failure keeps the confirm panel showing with a generic toast,
                        // so confirm can be pressed again.
                        hideWait();
                        ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error_unknown));
                    }
                }).execute();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // mainView2 being visible is the only marker of a successful cancellation, so any
        // dismissal after success closes the host activity too.
        if (binding != null && binding.mainView2.getVisibility() == View.VISIBLE) {
            getActivity().finish();
        }
    }
}
