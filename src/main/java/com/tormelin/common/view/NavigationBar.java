/*
 * A FrameLayout title bar that inflates a NavigationView, configures it from XML attributes and
 * forwards most public setters to it. The constructors end in initialAttributes, which reads
 * title, tabs, right-side text, drawable and colour, tab padding and tab text size, applies static
 * size defaults before adding the child, and pads the top by the status-bar height. Opacity is
 * kept in barOpaque and lastOpaque: setOpaque fades the background and children and switches the
 * hosting activity's status bar between opaque and translucent styles when the value crosses 0.5.
 */
package com.tormelin.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import com.tormelin.imageviewlib.R;
import com.tormelin.zone.adapter.creator.widget.NavigationView;

import java.lang.ref.WeakReference;

import util.DrawableUtils;
import util.StatusBarUtils;

public class NavigationBar extends FrameLayout {
    public static boolean sDefaultVisible;
    public static int sDefaultHeight;
    /**
     * Read only while a bar is being built: a positive value makes the back icon and right image
     * this square size; bars already built keep their size.
     */
    public static int sDefaultBackWidth;
    public static OnClickListener sDefaultClickListener;
    /**
     * Read only while a bar is being built; a positive value becomes the inflated NavigationView's
     * height.
     */
    public static int sDefaultBarHeight;
    /**
     * Values passed to NavigationView.setTitleGravity; the XML titleGravity defaults to 1, the
     * centred value.
     */
    public static final int TITLE_GRAVITY_START = 0;
    public static final int TITLE_GRAVITY_CENTER = 1;
    public static final int TITLE_GRAVITY_END = 2;
    public static final int TITLE_GRAVITY_UNSET = -1;
    /**
     * Status-bar switching point shared by every bar, compared strictly, so exactly 0.5 selects
     * neither style.
     */
    private static float alphaThreshold = 0.5f;
    /**
     * Last opacity given to setOpaque; -1 means never set, which postStatusBarUpdate treats as
     * opaque.
     */
    private float barOpaque = -1f;
    /**
     * Opacity at the last status-bar check; starting at -1 makes a first value below 0.5 apply the
     * translucent style and a first value above 0.5 the opaque one.
     */
    private float lastOpaque = -1f;
    /**
     * Right-side drawable from rightBg, passed as the rightAd argument when the right view is
     * first set up.
     */
    private Drawable exampleDrawable;
    NavigationView navigationView;
    private String title;
    private String[] tabs;
    private String rightText;
    private ColorStateList rightColor;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialAttributes(attrs, defStyle);
    }

    private void initialAttributes(AttributeSet set, int defStyle) {
        // The TypedArray must be recycled only after the last read below.
        TypedArray a = getContext().obtainStyledAttributes(set, R.styleable.NavigationView, defStyle, 0);

        title = a.getString(R.styleable.NavigationView_title);
        rightText = a.getString(R.styleable.NavigationView_rightText);
        rightColor = a.getColorStateList(R.styleable.NavigationView_rightColor);

        String strs = a.getString(R.styleable.NavigationView_tabTexts);

        if (strs != null) {
            // Comma-separated, e.g. "Hot,New" gives two tabs; entries are not trimmed.
            tabs = strs.split(",");
        }

        int titleGravity = a.getInt(R.styleable.NavigationView_titleGravity, 1);

        if (a.hasValue(R.styleable.NavigationView_rightBg)) {
            exampleDrawable = a.getDrawable(R.styleable.NavigationView_rightBg);
            // Registers this view as the drawable's callback for redraw and scheduling requests.
            exampleDrawable.setCallback(this);
        }

        int tabPadding[] = null;

        String tabPaddingStr = a.getString(R.styleable.NavigationView_tab_Padding);

        if (tabPaddingStr != null) {
            String[] paddingStrings = tabPaddingStr.split(",");

            if (paddingStrings != null && paddingStrings.length > 0) {
                tabPadding = new int[4];
                float dip = getContext().getResources().getDisplayMetrics().density;
                // One value fills all four slots, exactly four are used in order, and any other
                // count repeats the first value; each dp value is scaled by density and rounded,
                // e.g. "8" at density 2 gives 16 everywhere and "1,2,3,4" at 1.5 gives 2, 3, 5, 6.
                // A non-integer entry makes Integer.valueOf throw.
                for (int i = 0; i < 4; i++) {
                    int index = paddingStrings.length == 4 ? i : 0;
                    tabPadding[i] = (int) (Integer.valueOf(paddingStrings[index]) * dip + 0.5f);
                }
            }
        }

        // Zero, the default, keeps the NavigationView's own tab text size.
        float tabTextSize = a.getDimension(R.styleable.NavigationView_tab_TextSize, 0);

        a.recycle();

        // Inflated with this as parent but not attached, so it carries FrameLayout params that the
        // size defaults below edit before addView.
        navigationView = (NavigationView) LayoutInflater.from(getContext()).inflate(R.layout.layout_navigation_bar, this, false);

        //顶部留出状态栏高度
        Activity activity = util.ActivityFinder.fromView(this);
        if (activity != null) {
            // The runnable holds the bar weakly so a queued update does not keep it alive;
            // runOnUiThread runs it at once when already on the UI thread, and any failure is
            // swallowed, leaving no top padding.
            final WeakReference<NavigationBar> weakRef = new WeakReference<NavigationBar>(this);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NavigationBar bar = weakRef.get();
                        if (bar == null) return;
                        bar.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
                    } catch (Throwable ex) {
                    }
                }
            });
        }

        if (sDefaultBackWidth > 0) {
            setViewSize(R.id.common_back, sDefaultBackWidth);
            setViewSize(R.id.right_img_view, sDefaultBackWidth);
        }

        if (sDefaultBarHeight > 0) {
            setNavigationBarHeight(sDefaultBarHeight);
        }

        addView(navigationView);
        // mutate gives this bar its own drawable state, so the alpha set in setOpaque does not
        // spread to other users of topbar_bg.
        DrawableUtils.setBackground(this, getCustomBackground().mutate());
        // Applies the XML right text, rightBg drawable and colour with no icon and no click
        // listener.
        setRightStyleWithColor(null, rightText, exampleDrawable, rightColor, null);
        setTabs(tabs);
        setTitle(title);

        if (tabPadding != null) {
            setTabPadding(tabPadding);
        }

        if (tabTextSize > 0) {
            setTabTextSize(tabTextSize);
        }

        setTitleGravity(titleGravity);
    }

    private void setTitleGravity(int titleGravity) {
        navigationView.setTitleGravity(titleGravity);
    }

    /**
     * 设置顶部图片宽高
     */
    private void setViewSize(int viewId, int width) {
        // Sets width and height to the same value; a missing view or params object is ignored.
        if (navigationView != null) {
            View mImageView = navigationView.findViewById(viewId);
            if (mImageView != null) {
                ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = width;
                    layoutParams.height = width;
                }
            }
        }
    }

    public void reset() {
        navigationView.performBackClick();
    }

    public boolean containsTab(View child) {
        return navigationView.isBackView(child);
    }

    public float getBarOpaque() {
        return barOpaque;
    }

    public Drawable getCustomBackground() {
        // Loads a new drawable on each call; callers mutate it before setting so alpha changes
        // stay on this bar.
        return getResources().getDrawable(R.drawable.topbar_bg);
    }

    public Drawable getExampleDrawable() {
        return exampleDrawable;
    }

    public TextView[] getTabs() {
        return navigationView.getTabs();
    }

    public String getTitle() {
        return navigationView.getTitle();
    }

    public boolean isRightView(View child) {
        return navigationView.isRightView(child);
    }

    public boolean isLeftView(View child) {
        return navigationView.isTitleView(child);
    }

    public void refreshBackground() {
        try {
            DrawableUtils.setBackground(this, getCustomBackground().mutate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores opaque for getBarOpaque and postStatusBarUpdate; with updateChildren the background
     * alpha becomes (int)(255 * opaque), so 0.5 gives 127. The status bar changes only when the
     * value moves by more than 0.0001 and crosses 0.5: 0.4 then 0.6 applies the opaque style, 0.6
     * then 0.7 does nothing, and a first call of 0.3 applies the translucent style.
     */
    public void setOpaque(float opaque, boolean updateChildren) {
        barOpaque = opaque;

        if (updateChildren) {
            Drawable background = getBackground();
            if (background != null) {
                background.setAlpha((int) (255 * opaque));
            }
            navigationView.updateBarAlpha(opaque, updateChildren);
        }

        Activity activity = findActivity(getContext());
        if (activity == null) {
            // Without an activity lastOpaque stays unchanged, so the next call compares against
            // the older value.
            return;
        }

        if (Math.abs(opaque - lastOpaque) > 0.0001f) {
            if (opaque > alphaThreshold && lastOpaque < alphaThreshold) {
                StatusBarUtils.applyOpaqueStyle(activity);
            } else if (opaque < alphaThreshold
                    && (lastOpaque > alphaThreshold || lastOpaque < 0)) {
                StatusBarUtils.applyTranslucentStyle(activity);
            }

            lastOpaque = opaque;
        }
    }

    /**
     * Returns the outermost activity reached through getParent, or null when the context yields
     * none.
     */
    private Activity findActivity(Context context) {
        Activity activity = util.ActivityFinder.fromContext(context);
        if (activity != null) {
            Activity tmp = activity;
            while (tmp.getParent() != null) {
                tmp = tmp.getParent();
            }
            return tmp;
        } else {
            return null;
        }
    }

    public void setLeftIcon(Drawable drawable, OnClickListener onClickListener) {
        navigationView.setUpLeft(drawable);
        navigationView.setUpLeftListener(onClickListener);
    }

    public void setTitleTypeface(Typeface typeface, int style) {
        navigationView.setTitleTypeface(typeface, style);
    }

    public void setLeftRes(@DrawableRes int drawableId, @StringRes int textRedId, @ColorRes int colorRes) {
        navigationView.setBackText(drawableId, textRedId, colorRes);
    }

    public void setRightStyle(int textId, int textColor, int imgRes, int textSize, OnClickListener listen) {
        navigationView.setRightViewIcon(textId, textColor, imgRes, textSize, listen);
    }

    public void setRightStyleNoPadding(int textId, int textColor, int imgRes, OnClickListener listen) {
        setRightStyle(textId, textColor, imgRes, 0, listen);
    }

    public void setRightStyleWithColorRes(Drawable rightDrawable, String rightText, Drawable rightAd, @ColorRes int color, OnClickListener listener) {
        navigationView.setRightViewContent(rightDrawable, rightText, rightAd, getContext().getResources().getColorStateList(color), listener);
    }

    public void setRightStyleWithColor(Drawable rightDrawable, String rightText, Drawable rightAd, ColorStateList color, OnClickListener listener) {
        navigationView.setRightViewContent(rightDrawable, rightText, rightAd, color, listener);
    }

    public void setRightStyleDefault(Drawable rightDrawable, String rightText, Drawable rightAd, OnClickListener listener) {
        setRightStyleWithColor(rightDrawable, rightText, rightAd, null, listener);
    }

    /**
     * A background resource can bring its own padding, so the current padding, including the
     * status-bar top inset, is saved and restored; setRootBackGroundResource goes through this
     * override.
     */
    @Override
    public void setBackgroundResource(int backgroundId) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        super.setBackgroundResource(backgroundId);

        setPadding(left, top, right, bottom);
    }

    /** Same as setOpaque: 0 is a transparent bar, 1 a fully drawn one. */
    public void setBarAlpha(float alpha, boolean updateChildren) {
        setOpaque(alpha, updateChildren);
    }

    public void setBackgroundAlpha(float alpha, boolean updateChildren) {
        setOpaque(alpha, updateChildren);
    }

    /**
     * Updates the stored opacity and status-bar style without touching background or children
     * alpha.
     */
    public void setBarOpaque(float barOpaque) {
        this.setOpaque(barOpaque, false);
    }

    public void setExampleDrawable(Drawable exampleDrawable) {
        this.exampleDrawable = exampleDrawable;
    }

    public void setLeftVisible(boolean visible) {
        navigationView.setLeftVisible(visible);
    }

    /**
     * 设置导航条高度
     */
    public void setNavigationBarHeight(int height) {
        // Inflated params are edited in place; when none exist, MATCH_PARENT-width params are
        // created.
        ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            navigationView.setLayoutParams(layoutParams);
        }
    }

    public void setRightEnable(boolean enable) {
        navigationView.setRightEnable(enable);
    }

    public void setRightPointVisible(boolean visible) {
        navigationView.setRightPointVisible(visible);
    }

    public void setRightText(String s) {
        navigationView.setUpRightText(s);
    }

    public void setRightVisibility(int visibility) {
        navigationView.setRightVisibility(visibility);
    }

    public void setRightVisible(boolean visible) {
        navigationView.setRightVisible(visible);
    }

    public void setRootBackGround(Drawable r) {
        ViewCompat.setBackground(this, r);
    }

    public void setRootBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setRootBackGroundResource(int rid) {
        setBackgroundResource(rid);
    }

    /**
     * @param listener the listener to set
     */
    public void setTabChangeListener(NavigationView.TabChangeListener listener) {
        navigationView.setTabChangeListener(listener);
    }

    public void setTabPadding(int... paddings) {
        navigationView.setTabPadding(paddings);
    }

    public void setTabSelected(int index) {
        navigationView.setTabSelected(index);
    }

    public void setTabTextSize(float size) {
        navigationView.setTabTextSize(size);
    }

    public void setTabs(String[] tabstring) {
        this.tabs = tabstring;
        navigationView.setTabTitles(tabstring, null);
    }

    public void setTitle(String t) {
        title = t;
        navigationView.setTitle(t);
    }

    public void setTitleColor(int color) {
        navigationView.setTitleColor(color);
    }

    public void setTitleColorRes(@ColorRes int colorRes) {
        navigationView.setTitleColorRes(colorRes);
    }

    /**
     * Same square sizing that sDefaultBackWidth applies at construction.
     */
    public void setTopImgWh(int width) {
        setViewSize(R.id.common_back, width);
        setViewSize(R.id.right_img_view, width);
    }

    public void setUpLeftBg(int drawableId) {
        navigationView.setUpLeft(drawableId);
    }

    public void setUpLeftBg(Drawable drawable) {
        navigationView.setUpLeft(drawable);
    }

    public void setUpLeftListener(OnClickListener onClickListener) {
        navigationView.setUpLeftListener(onClickListener);
    }

    public void setUpRightListener(OnClickListener onClickListener) {
        navigationView.setUpRightListener(onClickListener);
    }

    public void setUpRightPanel(View v) {
        navigationView.setUpRightPanel(v);
    }

    public void setUpRightSelectState(boolean isSelect) {
        navigationView.setUpRightSelectState(isSelect);
    }

    public void setUpRightView2(Drawable drawable) {
        navigationView.setUpRightView2(drawable);
    }

    public void setUpRightView2(OnClickListener onClickListener) {
        navigationView.setUpRightView2(onClickListener);
    }

    public void setUpRightView2SelectState(boolean isSelect) {
        navigationView.setUpRightView2SelectState(isSelect);
    }

    public void setUpRightViewBg(Drawable drawable) {
        navigationView.setUpRightViewBg(drawable);
    }

    /**
     * 设置右侧视图左侧的图片
     */
    public void setUpRightViewLeftComponentDrawable(Drawable drawable) {
        navigationView.setUpRightViewLeftComponentDrawable(drawable);
    }

    public void setUpRightViewTextColor(int color) {
        navigationView.setUpRightViewTextColor(color);
    }

    public void setUpRightViewTextColor(ColorStateList color) {
        navigationView.setUpRightViewTextColor(color);
    }

    public void setUpRightViewTextColorRes(@ColorRes int colorRes) {
        navigationView.setUpRightViewTextColorRes(colorRes);
    }

    public void setUpTitleListener(OnClickListener onClickListener) {
        navigationView.setUpTitleListener(onClickListener);
    }

    /**
     * 设置导航条右侧小图标点击事件
     */
    public void setRightIconListener(int drawableId, OnClickListener onClickListener) {
        navigationView.setRightView2Background(drawableId, onClickListener);
    }

    /**
     * 设置导航条右侧小图标点击事件
     */
    public void setRightIconDrawable(Drawable drawable, OnClickListener onClickListener) {
        navigationView.setRightView2Drawable(drawable, onClickListener);
    }

    /**
     * 设置导航条右侧图标及其方向
     */
    public void setRightIconDirection(Drawable drawable, NavigationView.Direction direction) {
        navigationView.setRightViewDrawableAt(drawable, direction);
    }

    /**
     * Runs later on the view's queue: an unset barOpaque or one above 0.5 applies the opaque
     * style, one below 0.5 the translucent style, and exactly 0.5 leaves the status bar alone;
     * lastOpaque is not updated here.
     */
    public void postStatusBarUpdate() {
        post(new Runnable() {

            @Override
            public void run() {
                Activity activity = findActivity(getContext());
                if (barOpaque == -1) {
                    StatusBarUtils.applyOpaqueStyle(activity);
                } else if (barOpaque > alphaThreshold) {
                    StatusBarUtils.applyOpaqueStyle(activity);
                } else if (barOpaque < alphaThreshold) {
                    StatusBarUtils.applyTranslucentStyle(activity);
                }
            }
        });
    }
}
