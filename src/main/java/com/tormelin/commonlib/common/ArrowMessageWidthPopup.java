/*
 * Full-height, unclipped tooltip whose fixed-width message box is placed inside the content with
 * ConstraintSet margins instead of by moving the window. The constructor sets the message width
 * and colors, makes a tap on the root dismiss the popup, and replaces the wrap-content height
 * chosen by the base. showAtTopOrBottom lays out the message and arrows from the anchor's screen
 * position, then shows the window at the top of the activity's decor view.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.tormelin.ActivityResolver;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.utils.DensityUtils;
import com.gyf.immersionbar.ImmersionBar;

public class ArrowMessageWidthPopup extends ArrowPopupWindow<ArrowMessageWidthPopup.ArrowMessageWidthViewHolder> {
    private static final int BASE_CODE = 4870;
    private final String message;
    /**
     * Fixed message width in pixels; also used to decide whether the box would run past the
     * screen's right edge.
     */
    private int messageWidth;

    public static final class ArrowMessageWidthViewHolder implements AbsPopupWindow.ViewHolder {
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

    int[] anchorLocation = new int[2];

    public ArrowMessageWidthPopup(Context context, String message, int width) {
        this(context, message, true, width);
    }

    public ArrowMessageWidthPopup(Context context, String message, boolean isDayMode, int width) {
        super(context);
        this.message = message;
        this.messageWidth = width;

        ArrowMessageWidthViewHolder viewHolder = getViewHolder();

        // The root fills the window, so a tap anywhere a child does not consume dismisses the
        // tooltip.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewGroup.LayoutParams layoutParams = viewHolder.messageView.getLayoutParams();
        layoutParams.width = width;
        viewHolder.messageView.setText(message);
        viewHolder.messageView.setBackground(DrawableUtils.createRoundDrawable(context, Color.parseColor(isDayMode ? "#b3000000" : "#323232"), DensityUtils.dp2px(7.0F)));
        ViewHelper.setDayMode(viewHolder.rootView, isDayMode);
        // Overrides the WRAP_CONTENT height the base constructor set for isWrapContent true; the
        // focus and outside-touch settings from that branch stay.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With clipping off, the window may extend beyond the screen bounds.
        setClippingEnabled(false);
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.layout_arrow_message_with_width, null);
    }

    @Override
    protected boolean isWrapContent() {
        // Kept true so the window stays focusable and outside-touchable; the constructor widens
        // the height afterwards.
        return true;
    }

    @Override
    protected ArrowMessageWidthViewHolder createViewHolder() {
        return new ArrowMessageWidthViewHolder();
    }

    /**
     * 在锚点上方(top为true)或下方显示提示
     */
    public void showAtTopOrBottom(View anchor, int xoff, int yoff, boolean top) {
        anchor.getLocationOnScreen(anchorLocation);
        boolean hasNavigationBar = ImmersionBar.hasNavigationBar(anchor.getContext());
        int navigationBarHeight = ImmersionBar.getNavigationBarHeight(anchor.getContext());
        int statusBarHeight = ImmersionBar.getStatusBarHeight(anchor.getContext());
        int topY = anchorLocation[1];
        // With a navigation bar: shown above the anchor, the bar height plus the status bar height
        // is added to the bottom margin; shown below, nothing is added. Without a bar, or with
        // height 0, the value from ImmersionBar is used as is.
        if (hasNavigationBar && navigationBarHeight > 0) {
            if (top) {
                navigationBarHeight += statusBarHeight;
            } else {
                navigationBarHeight = 0;
            }
        }
        final ArrowMessageWidthViewHolder viewHolder = getViewHolder();
        // top shows the down arrow and hides the top one, and the reverse for below.
        viewHolder.arrowDown.setVisibility(top ? View.VISIBLE : View.GONE);
        viewHolder.arrowTop.setVisibility(top ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = viewHolder.arrowDown.getLayoutParams();

        Drawable drawable = viewHolder.arrowDown.getDrawable();
        // Width of the down arrow's drawable, used to center both arrows.
        int arrowWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // All layout changes run only when the arrows sit in a ConstraintLayout; otherwise the
        // popup shows its inflated layout unchanged.
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout parent = (ConstraintLayout) viewHolder.arrowDown.getParent();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(parent);
            // Arrow left edge centered on the anchor: x 400, width 100 and arrow 20 give 440.
            final int arrowLeft = anchorLocation[0] + (anchor.getWidth() - arrowWidth) / 2;
            // Above: the message bottom is tied to the parent bottom with margin extra + screen
            // height - anchor y + yoff + half the anchor height. Screen 2000, anchor y 1200,
            // height 100, yoff and extra 0 give 850, so the box ends at 1150. Below: the top is
            // tied to the parent top at anchor y + yoff + half the height, 1250 here.
            constraintSet.connect(viewHolder.messageView.getId(), top ? ConstraintSet.BOTTOM : ConstraintSet.TOP, ConstraintSet.PARENT_ID, top ? ConstraintSet.BOTTOM : ConstraintSet.TOP,
                    navigationBarHeight + ((top ? displayMetrics.heightPixels - topY : topY) + yoff + (anchor.getHeight() / 2)));
            // The opposite vertical edge is cleared so a single constraint places the box.
            constraintSet.clear(viewHolder.messageView.getId(), top ? ConstraintSet.TOP : ConstraintSet.BOTTOM);
            int screenWidth = displayMetrics.widthPixels;
            // Right-aligned with margin xoff when a box starting at the anchor's x would pass the
            // display's right edge; otherwise the left edge is at anchor x + xoff. A 600 box on a
            // 1080 display overflows from x 500 (1100) but not from x 400.
            if (messageWidth + anchorLocation[0] > screenWidth) { //右对齐
                constraintSet.connect(viewHolder.messageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, xoff);
                constraintSet.clear(viewHolder.messageView.getId(), ConstraintSet.LEFT);
            } else {
                constraintSet.connect(viewHolder.messageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, anchorLocation[0] + xoff);
                constraintSet.clear(viewHolder.messageView.getId(), ConstraintSet.RIGHT);
            }
            constraintSet.connect(viewHolder.arrowDown.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, arrowLeft);
            constraintSet.connect(viewHolder.arrowTop.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, arrowLeft);
            // Writes the constraints into the inflated layout; they stay until the next call
            // replaces them.
            constraintSet.applyTo(parent);
        }
        Activity topActivityOrInvalidate = ActivityResolver.resolveActivity(anchor);
        if (null == topActivityOrInvalidate) {
            return;
        }

        // Shown at 0,0 with TOP gravity, so margins taken from screen coordinates line up when the
        // window starts at the screen's top-left.
        showAtLocation(topActivityOrInvalidate.getWindow().getDecorView(), Gravity.TOP, 0, 0);

    }
}
