/*
 * Tooltip popup that shows a message with either a top or a bottom arrow image next to an anchor
 * view. The constructor turns off host dimming and fills in the message text and rounded
 * background. Each show method records the anchor's screen position in anchorLocation, chooses
 * which arrow is visible and sets that arrow's left margin to line up with the anchor's center. It
 * then resolves the anchor's activity and shows the window on its decor view, or as a drop-down.
 * The ArrowPopupCallback methods let other code switch the arrow or its offset directly.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.ActivityResolver;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.utils.DensityUtils;

public class ArrowMessagePopup extends ArrowPopupWindow<ArrowMessagePopup.ArrowMessageViewHolder> implements ArrowPopups.ArrowPopupCallback {
    private final String message;

    /**
     * Holds the inflated root, the message text and the two arrow images, each looked up by id in
     * bind.
     */
    public static final class ArrowMessageViewHolder implements AbsPopupWindow.ViewHolder {
        public View rootView;
        public TextView messageView;
        public ImageView arrowTop;
        public ImageView arrowDown;

        @Override
        public void bind(View root) {
            rootView = root;
            messageView = root.findViewById(R.id.message);
            arrowTop = (ImageView) root.findViewById(R.id.arrow_top);
            arrowDown = (ImageView) root.findViewById(R.id.arrow_down);
        }
    }

    /**
     * Scratch buffer for anchor screen coordinates, overwritten by every show method and by the
     * posted arrow runnable.
     */
    int[] anchorLocation = new int[2];

	public ArrowMessagePopup(Context context, String message) {
        this(context, message, true);
	}

    public ArrowMessagePopup(Context context, String message, boolean isDayMode) {
		super(context);
		this.message = message;
		// Tooltips leave the host undimmed, so the dim push and pop in AbsPopupWindow are skipped.
		setAdjustLight(false);

		// Already available here because the base constructor has created and bound the holder.
		ArrowMessageViewHolder viewHolder = getViewHolder();

		viewHolder.messageView.setText(message);
		// Rounded 7 dp corners in a color chosen by isDayMode; setArrowAndBackground can replace
		// this later.
		viewHolder.messageView.setBackground(DrawableUtils.createRoundDrawable(context, Color.parseColor(isDayMode ? "#b3000000" : "#323232"), DensityUtils.dp2px(7.0F)));
        ViewHelper.setDayMode(viewHolder.rootView, isDayMode);
	}

	@Override
	protected View createContentView(Context context) {
		return View.inflate(context, R.layout.layout_arrow_message, null);
	}
	
	@Override
	protected ArrowMessageViewHolder createViewHolder() {
		return new ArrowMessageViewHolder();
	}

    public void showDropDown(View anchor, int xoff, int yoff) {
        showDropDownWithArrow(anchor, xoff, yoff, 0);
    }

    /**
     * Shows as a drop-down, then corrects the top arrow after layout, because the popup's final
     * position is known only once it is shown.
     */
    public void showDropDownWithArrow(final View anchor, int xoff, final int yoff, final int arrowOffset) {
        anchor.getLocationOnScreen(anchorLocation);
        final ArrowMessageViewHolder viewHolder = getViewHolder();
        viewHolder.arrowDown.setVisibility(View.GONE);
        viewHolder.arrowTop.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = viewHolder.arrowTop.getLayoutParams();
        Activity topActivityOrInvalidate = ActivityResolver.resolveActivity(anchor);
        // With no activity nothing is shown, although the arrow visibility above has already
        // changed.
        if (null == topActivityOrInvalidate) {
            return;
        }

        super.showAsDropDown(anchor, xoff, yoff);

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // INVISIBLE keeps the arrow's space in the layout while hiding it until its margin is
            // corrected.
            viewHolder.arrowTop.setVisibility(View.INVISIBLE);
            // 显示后再根据实际位置把箭头对准锚点中间
            viewHolder.arrowTop.post(new Runnable() {
                @Override
                public void run() {
                    if (anchor == null || getViewHolder() == null || getViewHolder().messageView == null) {
                        return;
                    }

                    // Reread after layout, since the anchor may have moved since the show call.
                    anchor.getLocationOnScreen(anchorLocation);

                    int[] arrowLocation = new int[2];
                    getViewHolder().arrowTop.getLocationOnScreen(arrowLocation);

                    // Distance from the arrow's current left edge to the anchor's left edge, plus
                    // the caller's extra offset.
                    int arrowOffsetX = anchorLocation[0] - arrowLocation[0];
                    arrowOffsetX += arrowOffset;

                    // Half the width difference centers the arrow on the anchor. The sum is added
                    // to the current margin because arrowLocation already reflects that margin.
                    // Example: anchor x 300, width 100, arrow at x 40, width 20, arrowOffset 0
                    // gives 260 + 40 = 300 more margin, which puts the arrow's left edge at 340
                    // and both centers at 350.
                    int arrowSpace = Math.abs(anchor.getMeasuredWidth() - getViewHolder().arrowTop.getMeasuredWidth()) / 2;
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin += arrowOffsetX + arrowSpace;
                    getViewHolder().arrowTop.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void showAtTop(View view, int xoff, int yoff) {
        showWithArrowOffset(view, 0, xoff, yoff);
    }

    /**
     * Sets the top arrow's margin in screen x, centered on the view: view x 200, width 100 and
     * drawable 20 give 240 plus arrowOffsetX. This matches the popup's own x only when the popup's
     * left edge is at the screen's left, which the offset below arranges.
     */
    public void showWithArrowOffset(View view, int arrowOffsetX, int xoff, int yoff) {
        view.getLocationOnScreen(anchorLocation);
        ArrowMessageViewHolder viewHolder = getViewHolder();
        viewHolder.arrowDown.setVisibility(View.GONE);
        viewHolder.arrowTop.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = viewHolder.arrowTop.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            Drawable drawable = viewHolder.arrowTop.getDrawable();
            int width = (view.getWidth() - (drawable == null ? 0 : drawable.getIntrinsicWidth())) / 2;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = anchorLocation[0] + width + arrowOffsetX;
        }

        Activity topActivityOrInvalidate = ActivityResolver.resolveActivity(view);
        if (null == topActivityOrInvalidate) {
            return;
        }


        // System metrics give the full display width, independent of the activity's window.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dx = 0;
        int width = getWidth();
        // A non-positive width, such as the MATCH_PARENT or WRAP_CONTENT constants, leaves dx at
        // 0.
        if (width > 0) {
            dx = displayMetrics.widthPixels - width;
        }

        // Gravity.TOP alone centers the window horizontally, so shifting by -dx/2 moves its left
        // edge to the screen's left, then xoff is added. Example: display 1080 and width 800 give
        // dx = 280 and x = -140 + xoff.
        int x = -dx / 2 + xoff;
        // y counts from the top, so the popup starts just below the view's bottom edge, plus yoff.
        int y = anchorLocation[1] + view.getHeight() + yoff;

        showAtLocation(topActivityOrInvalidate.getWindow().getDecorView(), Gravity.TOP, x, y);
	}

    public void showAuto(View anchor, int xoff, int yoff) {
        anchor.getLocationOnScreen(anchorLocation);
        int[] screenSize = ActivityUtils.getScreenSize(anchor);
        int showPosition = anchorLocation[1] + anchor.getHeight();

        // Chooses by the anchor's bottom edge: above half the screen height it calls showAtTop,
        // otherwise showBelowAnchor. On a 2000-high screen, a bottom of 900 is below 1000, so
        // showAtTop is picked.
        if (showPosition < screenSize[1] / 2) {
            showAtTop(anchor, xoff, yoff);
        } else {
            showBelowAnchor(anchor, xoff, yoff);
        }
    }

    public void showBelowAnchor(View anchor, int xoff, int yoff) {
        anchor.getLocationOnScreen(anchorLocation);
        ArrowMessageViewHolder viewHolder = getViewHolder();
        viewHolder.arrowDown.setVisibility(View.VISIBLE);
        viewHolder.arrowTop.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = viewHolder.arrowDown.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            Drawable drawable = viewHolder.arrowDown.getDrawable();
            // Down arrow centered on the anchor in screen x, as in showWithArrowOffset but with no
            // extra offset.
            int width = (anchor.getWidth() - (drawable == null ? 0 : drawable.getIntrinsicWidth())) / 2;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = anchorLocation[0] + width;
        }

        Activity topActivityOrInvalidate = ActivityResolver.resolveActivity(anchor);
        if (null == topActivityOrInvalidate) {
            return;
        }

        int screenHeight = ActivityUtils.getScreenSize(anchor)[1];
        // With Gravity.BOTTOM, y is the distance from the bottom edge, so the popup's bottom lands
        // at the anchor's top, less yoff. On a 2000-high screen, an anchor top of 1500 gives 500.
        // This holds when getScreenSize's height matches the window the popup sits in.
        int dy =  screenHeight - anchorLocation[1];
        // BOTTOM alone also centers horizontally, so xoff moves the popup away from the middle.
        showAtLocation(topActivityOrInvalidate.getWindow().getDecorView(), Gravity.BOTTOM, xoff, dy + yoff);
    }

    /**
     * Like showBelowAnchor, but for a positive popup width it changes the horizontal offset. If a
     * popup starting at the anchor's x would run past the right edge, it also moves the arrow into
     * the popup's own coordinates.
     */
    public void showBelowAnchorClamped(View anchor, int xoff, int yoff) {
        anchor.getLocationOnScreen(anchorLocation);
        ArrowMessageViewHolder viewHolder = getViewHolder();
        viewHolder.arrowDown.setVisibility(View.VISIBLE);
        viewHolder.arrowTop.setVisibility(View.GONE);

        int dx = 0;
        if (getWidth() > 0) {
            int dwidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            dx = dwidth - getWidth();
            // Both branches start from dx = display width - popup width. Example, display 1080 and
            // popup 600: anchor x 900 overflows (1500 > 1080), so dx = 480 - 180 = 300; anchor x
            // 200 fits, so dx = 200 - 480 = -280.
            if (getWidth() + anchorLocation[0] > dwidth) {
                dx -= dwidth - anchorLocation[0];
            } else {
                dx = anchorLocation[0] - dx;
            }
        }

        ViewGroup.LayoutParams layoutParams = viewHolder.arrowDown.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            Drawable drawable = viewHolder.arrowDown.getDrawable();
            int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = anchorLocation[0] + (anchor.getWidth() - width) / 2;

            if (getWidth() > 0) {
                int dwidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int space = dwidth - getWidth();
                if (getWidth() + anchorLocation[0] > dwidth) {
                    // In the overflow case the arrow's screen x is reduced by the free space,
                    // which is the popup's left edge when it is right-aligned. Anchor x 900, width
                    // 100, drawable 20 and a 600 popup on 1080 give 940 - 480 = 460, and that
                    // value also becomes dx, the horizontal offset.
                    dx = anchorLocation[0] + (anchor.getWidth() - width) / 2 - space;
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = dx;
                }
            }
        }

        Activity topActivityOrInvalidate = ActivityResolver.resolveActivity(anchor);
        if (null == topActivityOrInvalidate) {
            return;
        }

        int screenHeight = ActivityUtils.getScreenSize(anchor)[1];
        int y =  screenHeight - anchorLocation[1];
        showAtLocation(topActivityOrInvalidate.getWindow().getDecorView(), Gravity.BOTTOM, xoff + dx,  y + yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showArrowTop() {
        // Callback form of the arrow choice; does nothing when the holder is null.
        ArrowMessageViewHolder viewHolder = getViewHolder();
        if (viewHolder == null) {
            return;
        }

        viewHolder.arrowTop.setVisibility(View.VISIBLE);
        viewHolder.arrowDown.setVisibility(View.GONE);
    }

    /**
     * Sets equal left and right margins on the message view, truncated to whole pixels; params
     * without margins are left alone.
     */
    public void setHorizontalMargin(float value) {
        ArrowMessageViewHolder viewHolder = getViewHolder();
        ViewGroup.LayoutParams layoutParams = viewHolder.messageView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) value;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = (int) value;
        }
    }

    @Override
    public void setArrowOffset(int offsetX, int anchorWith) {
        ArrowMessageViewHolder viewHolder = getViewHolder();
        if (viewHolder == null) {
            return;
        }

        adjustArrowMargin(viewHolder.arrowTop, offsetX, anchorWith);
        adjustArrowMargin(viewHolder.arrowDown, offsetX, anchorWith);
    }

    private void adjustArrowMargin(ImageView imageView, int offsetX, int anchorWith) {
        if (imageView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int width = (anchorWith - (imageView.getDrawable() == null ? 0 : imageView.getDrawable().getIntrinsicWidth())) / 2;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = offsetX + width;
        }
    }

    /**
     * An arrow of 0 keeps the current top arrow image; otherwise the image is replaced and any
     * rotation reset. bg goes where the constructor passes a parsed color, so it is a color value;
     * the rounded 7 dp background is always rebuilt.
     */
    public void setArrowAndBackground(int arrow, int bg) {
        if (arrow != 0) {
            getViewHolder().arrowTop.setImageResource(arrow);
            getViewHolder().arrowTop.setRotation(0);
        }
        getViewHolder().messageView.setBackground(DrawableUtils.createRoundDrawable(getViewHolder().rootView.getContext(), bg, DensityUtils.dp2px(7.0F)));
    }

    @Override
    public void showArrowDown() {
        ArrowMessageViewHolder viewHolder = getViewHolder();
        if (viewHolder == null) {
            return;
        }

        viewHolder.arrowDown.setVisibility(View.VISIBLE);
        viewHolder.arrowTop.setVisibility(View.GONE);
    }
}
