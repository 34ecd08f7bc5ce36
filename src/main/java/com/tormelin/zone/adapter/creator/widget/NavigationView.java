/*
 * Implements a top navigation bar that, once inflation finishes, looks up its back image and text,
 * title, two right text buttons, right image, custom right panel and a tab strip of two or three
 * segments. Clicks on the buttons, title and tabs all go to one onClick dispatcher, which calls
 * the listener stored in the matching field. Setters change the text, colors, drawables and
 * visibility of those child views, and some of them replace the stored listeners. updateBarAlpha
 * and applyAlpha fade the bar between two looks by walking the child views, cross-fading two-layer
 * drawables and blending text colors from a ColorStateList kept in a view's tag. Child references
 * stay null until onFinishInflate runs, so the setters must only be called after inflation.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.imageviewlib.R;

import util.ActivityFinder;
import util.DrawableUtils;

public class NavigationView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Static, so one timestamp is shared by every instance; isFastDoubleClick reads and updates
     * it.
     */
    private static long lastClickTime;

    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private View.OnClickListener rightView2ClickListener;
    private View.OnClickListener rightImageClickListener;
    private View.OnClickListener titleClickListener;

    /**
     * Titles last passed to setTabTitles. onClick indexes into this array, so it must match the
     * tabs on show.
     */
    private String[] tabTitles;

    private TextView titleView;
    private TextView rightView;
    private TextView rightView2;

    private ImageView backImage;
    private View rightPanelContent;
    private FrameLayout rightCustomPanel;
    private ImageView rightImage;
    private TextView backText;
    private View rightPointView;
    /**
     * Starts at -1, outside the 0..1 range the alpha math assumes, so the first non-forced
     * updateBarAlpha call always applies.
     */
    private float barAlpha = -1;

    private TabChangeListener tabChangeListener;
    /**
     * Always three entries (left, middle, right), filled in onFinishInflate. With two titles the
     * middle one is hidden and the right one shows the second title.
     */
    private TextView[] tabViews;
    private View tabPanel;

    /**
     * 右侧按钮复合图片的位置：左/上/右/下
     */
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }


    /**
     * Called from onClick with the tapped segment's index and title. The right segment reports the
     * last index, so in a two-tab bar it reports 1, not 2.
     */
    public interface TabChangeListener {
        void onTabChanged(int index, String title);
    }

    /**
     * Layer 0 gets alpha2 (the normal look) and layer 1 gets alpha (the pressed look), so raising
     * one lowers the other. Layers past the second are left alone, and an empty drawable is
     * skipped.
     */
    private void applyLayerAlpha(final LayerDrawable layerDrawable, int alpha, int alpha2) {
        int size = layerDrawable.getNumberOfLayers();
        if (size > 0)
            layerDrawable.getDrawable(0).setAlpha(alpha2);
        if (size > 1)
            layerDrawable.getDrawable(1).setAlpha(alpha);
    }

    /**
     * Clearing focus first means no focused field keeps the keyboard up; hiding then uses the
     * view's window token. A null view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            view.clearFocus();
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initClickListeners() {
        // When the static default flag is on, a nonzero NavigationBar.sDefaultHeight is used as
        // the back image resource; zero falls back to the layered selector. When the flag is off,
        // the plain selector is used.
        if (NavigationBar.sDefaultVisible) {
            if (0 != NavigationBar.sDefaultHeight) {
                backImage.setImageResource(NavigationBar.sDefaultHeight);
            } else {
                backImage.setImageResource(R.drawable.btn_topbar_back_layer_selector);
            }
        } else {
            backImage.setImageResource(R.drawable.btn_topbar_back_selector);
        }

        resetLeftVisibility();

        // Every routed child gets this view as its listener, so onClick tells them apart by view
        // id. The custom right panel is not wired here.
        backImage.setOnClickListener(this);
        backText.setOnClickListener(this);
        rightView.setOnClickListener(this);
        rightView2.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        titleView.setOnClickListener(this);
        tabViews[0].setOnClickListener(this);
        tabViews[1].setOnClickListener(this);
        tabViews[2].setOnClickListener(this);
    }

    /**
     * Restores the default left side: image shown, text gone.
     */
    private void resetLeftVisibility() {
        setLeftViewsHidden(false);
    }

    /**
     * true shows the back text and hides the image; false does the opposite. The null checks allow
     * calls before inflation.
     */
    private void setLeftViewsHidden(boolean hideTextShowImage) {
        if (backImage != null) {
            backImage.setVisibility(hideTextShowImage ? GONE : VISIBLE);
        }
        if (backText != null) {
            backText.setVisibility(hideTextShowImage ? VISIBLE : GONE);
        }
    }

    /**
     * Goes through onClick, so the same fallback order applies as for a real tap.
     */
    public void performBackClick() {
        backImage.performClick();
    }

    public boolean isBackView(View v) {
        return v == backImage;
    }

    public boolean isRightView(View v) {
        return v == rightView;
    }

    public boolean isTitleView(View v) {
        return v == titleView;
    }

    /**
     * Unless force is true, a repeated alpha is skipped by exact float comparison. barAlpha is
     * stored only after all views are updated.
     */
    public void updateBarAlpha(final float alpha, boolean force) {
        if (!force) {
            if (Float.compare(barAlpha, alpha) == 0)
                return;
        }

        applyAlpha(alpha, titleView);
        applyAlpha(alpha, rightView);
        applyAlpha(alpha, rightView2);
        applyAlpha(alpha, rightImage);
        applyAlpha(alpha, backImage);
        applyAlpha(alpha, backText);

        // A hidden custom panel is skipped, so its content is not faded until it is shown and
        // alpha is applied again.
        if (rightCustomPanel != null && rightCustomPanel.getVisibility() == VISIBLE) {
            applyAlpha(alpha, rightCustomPanel);
        }

        barAlpha = alpha;
    }

    public TextView[] getTabs() {
        // Counts each tab's own visibility, not the panel's, so a hidden tab panel with three
        // visible tabs still yields three.
        int cntDisplayed = 0;
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getVisibility() == VISIBLE) {
                cntDisplayed++;
            }
        }
        TextView[] result = new TextView[cntDisplayed];

        // Two visible tabs map to the left and right views, because setTabTitles hides the middle
        // one. Any other count leaves the array's slots null.
        if (cntDisplayed == 2) {
            result[0] = tabViews[0];
            result[1] = tabViews[2];
        } else if (cntDisplayed == 3) {
            result[0] = tabViews[0];
            result[1] = tabViews[1];
            result[2] = tabViews[2];
        }
        return result;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void applyAlpha(final float alpha, View view) {
        // Alpha is expected in 0..1. For alpha 0.25, normalAlpha is (int) 191.25 = 191 and
        // pressAlpha is (int) 63.75 = 63.
        final int normalAlpha = (int) (255 * (1.0f - alpha));
        final int pressAlpha = (int) (255 * alpha);

        // Moves pressAlpha into the top byte for use as a color alpha. With pressAlpha 63 this
        // gives 0x3F000000.
        final int ccc = (pressAlpha << 24) & 0xFF000000;

        final Drawable d = view.getBackground();
        if (d instanceof LayerDrawable) {
            applyLayerAlpha((LayerDrawable) d, pressAlpha, normalAlpha);
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            final Drawable[] cds = textView.getCompoundDrawables();
            for (Drawable drawable : cds) {
                if (drawable instanceof LayerDrawable) {
                    applyLayerAlpha((LayerDrawable) drawable, pressAlpha, normalAlpha);
                }
            }
            // The tag holds a ColorStateList only when a setter found a nonzero state_middle
            // color. Because the tag keeps the original list, each call blends from the original
            // colors and not from the last color set here.
            if (textView.getTag() instanceof ColorStateList) {
                ColorStateList colorStateList = (ColorStateList) textView.getTag();
                int pressColor = colorStateList.getColorForState(new int[]{android.R.attr.state_middle}, 0);
                int normalColor = colorStateList.getDefaultColor();
                if (pressColor != 0) {
                    // Linear blend per channel: at alpha 0 the default color, at alpha 1 the
                    // state_middle color. With red 200 and 100 at alpha 0.5, (int)(100 + 50) =
                    // 150. The result is opaque because Color.rgb sets full alpha.
                    int r = (int) (Color.red(pressColor) * alpha + (1.0f - alpha) * Color.red(normalColor));
                    int g = (int) (Color.green(pressColor) * alpha + (1.0f - alpha) * Color.green(normalColor));
                    int b = (int) (Color.blue(pressColor) * alpha + (1.0f - alpha) * Color.blue(normalColor));

                    textView.setTextColor(Color.rgb(r, g, b));
                }
            } else {
                // Without a tag, the RGB of the default text color is kept and its alpha byte is
                // replaced by pressAlpha, so text is fully transparent at alpha 0 and opaque at
                // alpha 1.
                textView.setTextColor((textView.getTextColors().getDefaultColor() & 0x00FFFFFF) | ccc);
            }
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            final Drawable fd = imageView.getDrawable();
            if (fd instanceof LayerDrawable) {
                applyLayerAlpha((LayerDrawable) fd, pressAlpha, normalAlpha);
            }
            // ImageView.getForeground is a platform method; on API levels below 23 this call would
            // fail.
            final Drawable cfd = imageView.getForeground();
            if (cfd instanceof LayerDrawable) {
                applyLayerAlpha((LayerDrawable) cfd, pressAlpha, normalAlpha);
            }
        }

        // Recurses so that views nested in a group, such as the custom panel's content, get the
        // same treatment.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                applyAlpha(alpha, group.getChildAt(i));
            }
        }
    }

    /**
     * Shows the right image and stores its listener, which onClick calls for the right_img_view
     * id.
     */
    public void setRightImage(Drawable drawable, OnClickListener onClickListener) {
        rightImage.setImageDrawable(drawable);
        rightImage.setVisibility(View.VISIBLE);
        this.rightImageClickListener = onClickListener;
    }

    /**
     * Resolves each id to a string and hands off to setTabTitles, which then checks the count.
     */
    public void setTabTitlesFromRes(int[] tabTitleResourceIds, TabChangeListener listener) {
        int len = tabTitleResourceIds.length;
        String[] titles = new String[len];
        for (int i = 0; i < len; i++) {
            titles[i] = getResources().getString(tabTitleResourceIds[i]);
        }
        setTabTitles(titles, listener);
    }

    public void setTabTitles(String[] titles, TabChangeListener listener) {
        tabChangeListener = listener;

        tabTitles = titles;
        // A null title array or one with fewer than two titles hides the whole strip. The listener
        // and titles are still stored first.
        if (null == titles || titles.length < 2) {
            tabPanel.setVisibility(GONE);
            return;
        }
        // More than three titles throws, after the listener and titles have already been stored.
        if (titles.length < 2 || titles.length > 3) {
            throw new IllegalArgumentException("\u5bfc\u822a\u6761\u5206\u6bb5\u6807\u7b7e\u53ea\u80fd\u652f\u63012-3\u4e2a\u5206\u6bb5");
        }
        tabPanel.setVisibility(VISIBLE);
        if (titles.length == 2) {
            tabViews[0].setText(titles[0]);
            tabViews[1].setVisibility(GONE);
            tabViews[2].setText(titles[1]);
        } else {
            tabViews[0].setText(titles[0]);
            tabViews[1].setVisibility(VISIBLE);
            tabViews[1].setText(titles[1]);
            tabViews[2].setText(titles[2]);
        }
        // Selects the first segment through onClick, so the listener gets index 0 at once. This is
        // subject to the shared 1000 ms double-click guard.
        tabViews[0].performClick();
    }

    public void setTitleTypeface(Typeface tf, int style) {
        this.titleView.setTypeface(tf, style);
    }

    @Override
    public void onClick(View view) {
        // The activity is resolved from the clicked view's context, and is used only by the back
        // fallback.
        Activity activity = ActivityFinder.findActivity(view.getContext());
        int id = view.getId();
        if (id == R.id.common_back || id == R.id.common_back_text) {
            // Back order: the instance left listener, then the static NavigationBar default, then
            // hiding the keyboard and finishing the activity. If no activity is found, nothing
            // happens.
            if (leftClickListener == null) {
                if (NavigationBar.sDefaultClickListener != null) {
                    NavigationBar.sDefaultClickListener.onClick(view);
                } else {
                    if (activity != null) {
                        NavigationView.hideKeyboard(view);
                        activity.finish();
                    }
                }
            } else {
                leftClickListener.onClick(view);
            }
        } else if (id == R.id.right_view) {
            if (rightClickListener != null) {
                rightClickListener.onClick(view);
            }
        } else if (id == R.id.right_view2) {
            if (rightView2ClickListener != null) {
                rightView2ClickListener.onClick(view);
            }
        } else if (id == R.id.right_img_view) {
            if (rightImageClickListener != null) {
                rightImageClickListener.onClick(view);
            }
        } else if (id == R.id.tab_left || id == R.id.tab_middle || id == R.id.tab_right) {
            // A tab tap within 1000 ms of the previous accepted tab tap in any instance is
            // dropped, so neither selection nor listener changes.
            if (NavigationView.isFastDoubleClick()) {
                return;
            }
            // Exactly the tapped tab becomes selected before the listener runs.
            for (int i = 0; i < tabViews.length; i++) {
                tabViews[i].setSelected(view == tabViews[i]);
            }

            if (tabChangeListener == null) {
                return;
            }
            if (view == tabViews[0]) {
                tabChangeListener.onTabChanged(0, tabTitles[0]);
            }
            if (view == tabViews[1]) {
                tabChangeListener.onTabChanged(1, tabTitles[1]);
            }
            if (view == tabViews[2]) {
                // Using length - 1 maps the right view to the last title for both two- and
                // three-title setups.
                tabChangeListener.onTabChanged(tabTitles.length - 1, tabTitles[tabTitles.length - 1]);
            }
        } else if (id == R.id.topBarTitle) {
            if (titleClickListener != null) {
                titleClickListener.onClick(view);
            }
        }
    }

    /**
     * Returns true only when the last accepted call was 1 to 999 ms ago; only then is the
     * timestamp left unchanged. A zero or negative difference counts as a new click and resets the
     * timestamp.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * All child lookups happen here, before initClickListeners, because that method dereferences
     * backImage and every tabViews entry.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backImage = findViewById(R.id.common_back);
        backText = findViewById(R.id.common_back_text);

        titleView = findViewById(R.id.topBarTitle);
        rightView = findViewById(R.id.right_view);
        rightView2 = findViewById(R.id.right_view2);

        rightImage = findViewById(R.id.right_img_view);

        tabPanel = findViewById(R.id.tabPanel);
        tabViews = new TextView[3];
        tabViews[0] = findViewById(R.id.tab_left);
        tabViews[1] = findViewById(R.id.tab_middle);
        tabViews[2] = findViewById(R.id.tab_right);

        rightPointView = findViewById(R.id.rightPoint);
        rightCustomPanel = findViewById(R.id.rightCustomPanel);

        initClickListeners();
    }

    /**
     * 设置左侧文字的图标、内容和颜色，并显示文字代替图片
     */
    public void setBackText(@DrawableRes int iconId, @StringRes int textId, @ColorRes int textColor) {
        // The state_middle color decides whether the list is stored in the tag. Without it,
        // applyAlpha changes only the alpha of the default text color.
        ColorStateList colorStateList = ContextCompat.getColorStateList(getContext(), textColor);
        int pressColor = colorStateList.getColorForState(new int[]{android.R.attr.state_middle}, 0);
        if (pressColor != 0) {
            backText.setTag(colorStateList);
        }
        backText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        backText.setText(textId);
        backText.setTextColor(colorStateList);
        // Shows the text and hides the image, so the back slot shows the icon and text instead.
        setLeftViewsHidden(true);

    }

    /**
     * 设置顶部左侧“图片”背景图标
     */
    public void setUpLeft(int resId) {
        backImage.setImageResource(resId);
        resetLeftVisibility();
    }

    /**
     * 设置顶部左侧“图片”背景图标
     */
    public void setUpLeft(Drawable drawable) {
        backImage.setImageDrawable(drawable);
        resetLeftVisibility();
    }

    /**
     * 设置顶部左侧按钮点击事件
     */
    public void setUpLeftListener(View.OnClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    /**
     * 设置顶部右侧按钮点击事件
     */
    public void setUpRightListener(View.OnClickListener clickListener) {
        this.rightClickListener = clickListener;
    }

    /**
     * 设置顶部右侧第一个按钮文字
     */
    public void setUpRightText(String text) {
        rightView.setText(text);
    }

    /**
     * 设置右侧自定义区域View
     */
    public void setUpRightPanel(View view) {
        // Any earlier panel content is removed, so only the newest view stays in the panel.
        rightPanelContent = view;
        rightCustomPanel.removeAllViews();
        rightCustomPanel.addView(rightPanelContent);
        rightCustomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 设置顶部右侧第一个按钮的文字颜色
     */
    public void setUpRightViewTextColorRes(@ColorRes int textColorRes) {
        // Goes through the ColorStateList overload so that the tag rule for applyAlpha still
        // applies.
        setUpRightViewTextColor(ContextCompat.getColorStateList(getContext(), textColorRes));
    }

    /**
     * A plain color leaves any earlier tag in place, so applyAlpha can later blend from that older
     * list.
     */
    public void setUpRightViewTextColor(int color) {
        rightView.setTextColor(color);
    }

    public void setUpRightViewLeftComponentDrawable(Drawable drawable) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Same tag rule as the title and back text: the list is stored only when its state_middle
     * color is nonzero.
     */
    public void setUpRightViewTextColor(ColorStateList colorStateList) {
        int pressColor = colorStateList.getColorForState(new int[]{android.R.attr.state_middle}, 0);
        if (pressColor != 0) {
            rightView.setTag(colorStateList);
        }
        rightView.setTextColor(colorStateList);
    }

    /**
     * 设置顶部右侧第一个按钮的文字背景
     */
    public void setUpRightViewBg(Drawable drawable) {
        DrawableUtils.setBackground(rightView, drawable);
    }

    /**
     * 设置顶部右侧第一个按钮的可见性
     */
    public void setUpRightViewVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置顶部右侧第一个按钮的选中状态
     */
    public void setUpRightSelectState(boolean selected) {
        rightView.setSelected(selected);
    }

    /**
     * 设置顶部标题点击事件
     */
    public void setUpTitleListener(View.OnClickListener clickListener) {
        this.titleClickListener = clickListener;
    }

    /**
     * 设置顶部右侧第二个按钮点击事件
     */
    public void setUpRightView2(View.OnClickListener clickListener) {
        this.rightView2ClickListener = clickListener;
    }

    /**
     * 设置顶部右侧第二个按钮背景并显示
     */
    public void setUpRightView2(Drawable drawable) {
        DrawableUtils.setBackground(rightView2, drawable);
        rightView2.setVisibility(View.VISIBLE);
    }

    /**
     * 设置顶部右侧第二个按钮的选中状态
     */
    public void setUpRightView2SelectState(boolean selected) {
        rightView2.setSelected(selected);
    }

    /**
     * Non-forced, so passing the current alpha again does nothing.
     */
    public void setBarOpaque(float f) {
        updateBarAlpha(f, false);
    }

    /**
     * Showing restores the image-only default, so back text set by setBackText is hidden again.
     */
    public void setLeftVisible(boolean visible) {
        if (visible) {
            resetLeftVisibility();
        } else {
            backImage.setVisibility(GONE);
            backText.setVisibility(GONE);
        }
    }

    public void setRightEnable(boolean enable) {
        rightView.setEnabled(enable);
    }

    public void setRightPointVisible(boolean visible) {
        rightPointView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightVisibility(int visibility) {
        rightView.setVisibility(visibility);
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTabChangeListener(TabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Needs at least four values, in left, top, right, bottom order. Fewer throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setTabPadding(int... padding) {
        for (int i = 0; i < 3; i++) {
            tabViews[i].setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    /**
     * An index outside 0..2 clears all selections. No listener is called.
     */
    public void setTabSelected(int index) {
        for (int i = 0; i < 3; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    /**
     * textSize is read as raw pixels, not sp.
     */
    public void setTabTextSize(float textSize) {
        for (int i = 0; i < 3; i++) {
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title view entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleColorRes(@ColorRes int textColor) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(getContext(), textColor);
        int pressColor = colorStateList.getColorForState(new int[]{android.R.attr.state_middle}, 0);
        if (pressColor != 0) {
            titleView.setTag(colorStateList);
        }
        titleView.setTextColor(colorStateList);
    }

    /**
     * 设置标题的gravity
     *
     * @param form 0代表左对齐，2代表底部对齐，其他值居中
     */
    public void setTitleGravity(int form) {
        // Any value other than 0 or 2 keeps centering, for example 1 or -1.
        int gravity = Gravity.CENTER;
        if (form == 0) {
            gravity = Gravity.LEFT;
        } else if (form == 2) {
            gravity = Gravity.BOTTOM;
        }
        titleView.setGravity(gravity);
    }

    public void setDownLoadState(boolean shown) {
    }

    /**
     * 设置顶部右侧第一个按钮的文字、文字颜色（0表示不修改）和背景，并显示
     */
    public void setRightViewText(String text, int textColor, int backgroundResId) {
        rightView.setText(text);
        // A textColor of 0 leaves the current color in place.
        if (textColor != 0) {
            rightView.setTextColor(textColor);
        }
        // backgroundResId must name an existing drawable: Resources throws NotFoundException
        // otherwise, including for 0.
        Drawable background = getResources().getDrawable(backgroundResId);
        if (background != null) {
            DrawableUtils.setBackground(rightView, background);
        }
        if (rightView.getVisibility() != VISIBLE) {
            rightView.setVisibility(VISIBLE);
        }
    }

    public void setRightViewContent(Drawable leftDrawable, String text, Drawable rightDrawable, ColorStateList colorStateList, View.OnClickListener listener) {
        // setCompoundDrawables uses the drawable's existing bounds, so leftDrawable must already
        // have bounds set or it will not show.
        rightView.setCompoundDrawables(leftDrawable, null, null, null);
        rightView.setText(text);
        this.rightClickListener = listener;
        // A null list keeps the current text color. This path never sets the tag used by
        // applyAlpha.
        if (colorStateList != null)
            rightView.setTextColor(colorStateList);
        // rightDrawable becomes the background, not a compound drawable on the right.
        DrawableUtils.setBackground(rightView, rightDrawable);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightViewDrawableAt(Drawable drawable, Direction location) {
        // Sets the drawable on one side only and clears the other three, using intrinsic bounds.
        rightView.setCompoundDrawablesWithIntrinsicBounds(location == Direction.LEFT ? drawable : null, location == Direction.TOP ? drawable : null, location == Direction.RIGHT ? drawable : null, location == Direction.BOTTOM ? drawable : null);
    }

    public void setRightViewIcon(int drawableLeftResId, int titleResId, int backgroundResId, int textColorResId, View.OnClickListener listener) {
        ColorStateList colorStateList;
        // 0 falls back to the bar's default text selector.
        if (textColorResId == 0) {
            colorStateList = getResources().getColorStateList(R.color.btn_topbar_text_selector);
        } else {
            colorStateList = getResources().getColorStateList(textColorResId);
        }
        setRightViewStyle(drawableLeftResId, titleResId, backgroundResId, colorStateList, listener);
    }

    public void setRightView2Background(int backgroundResId, OnClickListener onClickListener) {
        rightView2.setBackgroundResource(backgroundResId);
        rightView2.setVisibility(View.VISIBLE);
        this.rightView2ClickListener = onClickListener;
    }

    public void setRightView2Drawable(Drawable backgroundDrawable, OnClickListener onClickListener) {
        DrawableUtils.setBackground(rightView2, backgroundDrawable);
        rightView2.setVisibility(View.VISIBLE);
        this.rightView2ClickListener = onClickListener;
    }

    public void setRightViewStyle(int drawableLeftResId, int titleResId, int backgroundResId, ColorStateList colorStateList, View.OnClickListener listener) {
        // A resource id of 0 means no left drawable; titleResId of 0 or less gives empty text.
        rightView.setCompoundDrawablesWithIntrinsicBounds(drawableLeftResId, 0, 0, 0);
        rightView.setText(titleResId <= 0 ? "" : getContext().getResources().getText(titleResId));
        this.rightClickListener = listener;
        // The tag is not set here, so applyAlpha uses a tag left by an earlier
        // setUpRightViewTextColor call, or otherwise only changes alpha.
        rightView.setTextColor(colorStateList);
        rightView.setBackgroundResource(backgroundResId);
        rightView.setVisibility(View.VISIBLE);
    }
}
