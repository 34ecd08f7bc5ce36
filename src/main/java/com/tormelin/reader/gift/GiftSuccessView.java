/*
 * Drives the gift-sent overlay inflated from a ViewStub. The constructor inflates it once, sets up
 * a spinning decoration and tap-to-close handlers, and hides the result card. playSvga shows the
 * overlay with only the SVGA animation, sized to the screen width; when the animation finishes its
 * callback calls reshowGift, which delegates to showGift to fill the card and fade it in.
 * dismissIfShowing lets callers close the overlay, except while the animation is still visible.
 */
package com.tormelin.reader.gift;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;

import com.tormelin.beandata.gift.Response400102;
import app.config.AppConfig;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.taghandler.ImageTagSpan;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.utils.SVGARect;

import imageloader.ImageLoader;
import loader.ImageLoaderFactory;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.GiftSendSuccessLayoutBinding;

public class GiftSuccessView {

    private ViewStub viewStub;

    GiftSendSuccessLayoutBinding binding;

    Response400102 responseData;

    public GiftSuccessView(ViewStub viewStub) {
        this.viewStub = viewStub;
        initViews();
    }

    private void initViews() {
        // A ViewStub can be inflated only once, so this guard keeps a second call from inflating
        // again.
        if (binding != null) {
            return;
        }
        binding = GiftSendSuccessLayoutBinding.bind(viewStub.inflate());

        GradientDrawable bg = DrawableUtils.createSolidDrawable(binding.getRoot()
                        .getContext(),
                Color.parseColor("#353535"),
                DensityUtils.dp(10));
        ViewBackgroundUtil.setBackground(binding.authorBg, bg);

        // A 0 to 359 degree linear turn every 3000 ms, repeated without end.
        final ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(binding.successAnim, "rotation", 0, 359);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
        // Cancelled when the view leaves the window and restarted when it comes back, so the
        // endless animation runs only while attached.
        binding.successAnim.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!valueAnimator.isStarted()) {
                    valueAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                valueAnimator.cancel();
            }
        });

        binding.getRoot()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the overlay hides it, like the close button.
                        v.setVisibility(View.GONE);
                    }
                });
        binding.successClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.getRoot()
                        .setVisibility(View.GONE);
            }
        });
        // The card stays hidden until showGift fills it.
        binding.successMainGroup.setVisibility(View.GONE);
    }

    public boolean dismissIfShowing() {
        if (binding == null || binding.getRoot()
                .getVisibility() == View.GONE) {
            // False means the overlay wasn't showing.
            return false;
        }
        if (binding.svgaAnimImg.getVisibility() == View.VISIBLE) {
            // Returns true but leaves the overlay up while the SVGA animation is visible, so the
            // caller treats the request as handled without closing it.
            return true;
        }
        binding.getRoot()
                .setVisibility(View.GONE);
        return true;
    }

    public void stopAnimation() {
        // Assumes the constructor has bound the views; only an SVGADrawable is acted on, and any
        // exception it throws is logged.
        Drawable drawable = binding.svgaAnimImg.getDrawable();
        try {
            if (drawable instanceof SVGADrawable) {
                ((SVGADrawable) drawable).a();
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    public void showGift(Response400102 data) {
        this.responseData = data;
        // The animation view is hidden so only the card shows.
        binding.svgaAnimImg.setVisibility(View.GONE);
        binding.getRoot()
                .setVisibility(View.VISIBLE);
        ImageLoader imageLoader = ImageLoaderFactory.getInstance();
        imageLoader.pullForImageView(data.giftIcon, binding.giftIcon);
        // The default drawable is used for the author avatar when no image loads.
        imageLoader.pullForImageView(data.authorImg, R.drawable.icon_gift_def_authoricon, binding.authorHeader);
        if (AppConfig.debug && TextUtils.isEmpty(data.authorNick)) {
            data.authorNick = "test test";
        }
        binding.authorName.setText(data.authorNick);
        binding.authorName.setVisibility(!TextUtils.isEmpty(data.authorNick)
                ? View.VISIBLE
                : View.GONE);

        Drawable drawable = ResourceUtil.getDrawable(R.drawable.icon_read_readheart_advisor);
        drawable.setBounds(0, 0, DensityUtils.dp(10), DensityUtils.dp(8));
        String remarkContent = data.authorThankRemark;
        // "<left_img>" is a placeholder whose 10 characters are drawn as the span's 10 by 8 dp
        // icon. Example: remark "Thanks" becomes the text "<left_img>  Thanks", with 0 to 10
        // covered by the icon and two spaces before the words.
        SpannableString ss = new SpannableString("<left_img>" + "  " + remarkContent);
        ImageTagSpan is = new ImageTagSpan(drawable);
        ss.setSpan(is, 0, "<left_img>".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.authorWord.setText(ss);

        binding.gainPointNum.setText(data.fanValueStr);

        // Alpha is set to 0 before the group becomes visible, so it doesn't flash fully opaque
        // before the 500 ms fade from 0 to 1.
        binding.successMainGroup.setAlpha(0f);
        binding.successMainGroup.setVisibility(View.VISIBLE);
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(binding.successMainGroup, "alpha", 0f, 1f);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animation.getAnimatedValue();
            }
        });
        valueAnimator.start();
    }

    public void playSvga(Drawable drawable, Response400102 responseData) {
        if (binding == null) {
            return;
        }
        // The card is hidden so only the animation shows.
        binding.successMainGroup.setVisibility(View.GONE);
        binding.getRoot()
                .setVisibility(View.VISIBLE);
        if (drawable instanceof SVGADrawable) {
            SVGARect item = ((SVGADrawable) drawable).getVideoItem().getVideoSize();
            double videoWidth = item.getWidth(); //视频宽
            double videoHeight = item.getHeight(); //视频高
            int screenWidth = AppConfig.getContext()
                    .getResources()
                    .getDisplayMetrics().widthPixels;
            // Keeps the video's aspect ratio at full screen width. Example: a 750 by 1334 video on
            // a 1080 px wide screen gives 1334 / 750 × 1080 ≈ 1920.96, cut to 1920 px.
            int svgaAnimHeight = (int) ((videoHeight / videoWidth) * screenWidth);
            binding.svgaAnimImg.getLayoutParams().height = svgaAnimHeight;
        }
        this.binding.svgaAnimImg.setImageDrawable(drawable);
        this.binding.svgaAnimImg.startAnimation();
        this.binding.svgaAnimImg.setVisibility(View.VISIBLE);
        this.binding.svgaAnimImg.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                // The responseData captured here is the parameter; showGift then stores it in the
                // field.
                reshowGift(responseData);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int num, double percentage) {

            }

            @Override
            public void onRepeat() {

            }
        });
    }

    public void reshowGift(Response400102 responseData) {
        showGift(responseData);
    }

}
