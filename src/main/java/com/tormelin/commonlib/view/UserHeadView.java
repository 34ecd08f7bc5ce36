/*
 * Stacks two ImageViews in a FrameLayout: a center-cropped avatar inset on every side, and a
 * stretched frame image over it that stays hidden until a frame url arrives. Both images load
 * through ImageLoaderManager. setOval clips only the avatar, and each frame setter ends in
 * setHeadFrame.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import imageloader.ImageLoaderManager;

/**
 * A user's avatar, optionally round, with the decorative frame of the user (VIP frames) drawn
 * over it.
 */
public class UserHeadView extends FrameLayout {
    private final ImageView avatar;
    private final ImageView frame;

    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame = new ImageView(context);
        frame.setScaleType(ImageView.ScaleType.FIT_XY);
        frame.setVisibility(GONE);
        // A 3 dp inset leaves room for the frame, which fills the whole view, around the avatar;
        // at density 2 that is 6 px per side.
        int pad = (int) (getResources().getDisplayMetrics().density * 3);
        LayoutParams avatarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        avatarParams.setMargins(pad, pad, pad, pad);
        addView(avatar, avatarParams);
        // Added after the avatar, so the frame is drawn on top of it.
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHeadUrl(String url) {
        ImageLoaderManager.getInstance().pullForImageView(url, avatar);
    }

    /** Clips the avatar to a circle. */
    public void setOval(boolean oval) {
        if (oval) {
            avatar.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval fits the avatar's bounds, so a non-square avatar gets an ellipse
                    // rather than a circle.
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
        }
        // Passing false stops clipping but keeps any outline provider set earlier, so turning it
        // on again reuses that provider.
        avatar.setClipToOutline(oval);
    }

    /** Shows the frame image at frameUrl over the avatar; no url hides it. */
    public void setHeadFrame(boolean vip, String frameUrl) {
        // A null or empty url hides the frame and loads nothing.
        if (TextUtils.isEmpty(frameUrl)) {
            frame.setVisibility(GONE);
            return;
        }
        frame.setVisibility(VISIBLE);
        ImageLoaderManager.getInstance().pullForImageView(frameUrl, frame);
    }

    /**
     * Same as setHeadFrame, as are the two setters below.
     */
    public void showHeadFrame(boolean vip, String frameUrl) {
        setHeadFrame(vip, frameUrl);
    }

    public void setVipFrame(boolean vip, String frameUrl) {
        setHeadFrame(vip, frameUrl);
    }

    public void setVip(boolean vip, String frameUrl) {
        setHeadFrame(vip, frameUrl);
    }
}
