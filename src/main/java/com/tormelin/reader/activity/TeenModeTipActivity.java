/*
 * Shows a prompt that offers to switch on teen mode or dismiss it. On setup it styles the dismiss
 * button with a horizontal gradient and the panel with top-rounded corners. It also fires a
 * request built with EnableTeenMode set to 0 under code 1010 and ignores the response. Choosing to
 * open teen mode starts TeenModeActivity and closes this screen; the close and know buttons just
 * finish it.
 */
package com.tormelin.reader.activity;

import request.RequestBuilder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.JsonResolver;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActTeenModeTipLayoutBinding;

public class TeenModeTipActivity extends BaseViewModelActivity<ActTeenModeTipLayoutBinding> {


    private void onClosePressed(View v) {
        finish();
    }

    public static void start(@NonNull Activity activity) {
        Intent starter = new Intent(activity, TeenModeTipActivity.class);
        activity.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_teen_mode_tip_layout;
    }

    @Override
    public void initViews() {
        // Gradient runs left to right from #f52e69 to #ff2120, and the last argument is 24 dp
        // converted to pixels for the button's rounded shape.
        GradientDrawable drawable = DrawableUtils.getGradientDrawable(this, new int[]{Color.parseColor("#f52e69"), Color.parseColor("#ff2120")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, 0,
                DensityUtils.dp2px( 24f));
        binding.know.setBackground(drawable);

        // One pixel value serves as both x and y radius, so each rounded corner is a circular 12
        // dp arc.
        float r = DensityUtils.dp2px(12f);

        // Only the top corners are rounded
        GradientDrawable bg = DrawableUtils.getRoundDrawable(this, Color.WHITE, new float[]{r, r, r, r, 0, 0, 0, 0});
        binding.bgView.setBackground(bg);

        binding.toOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() follows the launch so the tip is not left under teen mode on the back
                // stack.
                TeenModeActivity.launch(getActivity());
                finish();
            }
        });

        // A single method-reference listener is shared by the close icon and the know button, so
        // both dismiss the screen the same way.
        View.OnClickListener closeClickListener = TeenModeTipActivity.this::onClosePressed;
        binding.close.setOnClickListener(closeClickListener);
        binding.know.setOnClickListener(closeClickListener);

        RequestBuilder builder = new RequestBuilder();

        builder.addParam("EnableTeenMode", 0);

        // The same code, 1010, builds the URL and is passed as the request code below, so the two
        // stay paired.
        String method = builder.buildUrl(1010);

        // Void response class means no body is mapped to an object.
        HttpHelper.Companion.getClient().newBuilder()
                .setResponseClass(Void.class)
                .setResolver(JsonResolver.class)
                .setFlag(true)
                .setUrl(method)
                .setRequestCode(1010)
                .request();
    }

    @Override
    public boolean isTitleBarEnabled() {
        return super.isTitleBarEnabled();
    }

    @Override
    protected ActTeenModeTipLayoutBinding bindViewBinding(@NonNull View view) {
        // This and inflateViewBinding give the base class both ways to obtain the binding, from an
        // existing view or by inflating the layout.
        return ActTeenModeTipLayoutBinding.bind(view);
    }

    @Override
    protected ActTeenModeTipLayoutBinding inflateViewBinding() {
        return ActTeenModeTipLayoutBinding.inflate(getLayoutInflater());
    }
}
