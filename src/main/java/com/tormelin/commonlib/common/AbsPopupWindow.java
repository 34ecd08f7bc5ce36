/*
 * Base popup that builds its view through subclass hooks, shows itself over the host activity and
 * dims that activity while open. The constructor asks the subclass for the content view, width,
 * wrap mode and animation, then binds a view holder to that view. When the host is a BaseActivity
 * it supplies a manager, and show then only enqueues the popup; showFromQueue performs the real
 * show. Each real show pushes a dim level through the top-level activity's WindowAlphaSetter. The
 * shared dismiss listener pops that level, unregisters lifecycle callbacks, calls onDismissed and
 * removes the popup from the manager, in that order.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ActivityFinder;

public abstract class AbsPopupWindow<VH extends AbsPopupWindow.ViewHolder> extends PopupWindow implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "AbsPopupWindow";
    /**
     * Parent view for showNow in place of the activity's decor view; null means the decor view is
     * used.
     */
    private View customAnchor;
    /**
     * The context given at construction. getActivity, setActivityAlpha and the dismiss listener
     * all resolve the host from it, and the pause and resume callbacks fire only when it is the
     * activity instance itself.
     */
    protected Context context;
    /**
     * Alpha handed to the host's WindowAlphaSetter on each show. WindowDimmer applies it to a
     * black foreground on the 0 to 255 drawable scale, so 128 is about half dark.
     */
    protected int dimAlpha = 128;
    /**
     * Set in the constructor when the host is a BaseActivity. While non-null, show enqueues
     * instead of showing, and dismiss removes the popup from it.
     */
    AbsPopupWindowManager popupManager = null;

    private VH viewHolder;

    /**
     * Subclass holder that caches views; the constructor calls bind with the content view.
     */
    public interface ViewHolder {
        void bind(View root);
    }

    /**
     * 是否调整屏幕透明度
     */
    private boolean adjustLightEnabled = true;

    /**
     * createContentView, getPopupWidth, isWrapContent, getAnimationStyle and createViewHolder all
     * run inside this base constructor, so their overrides run before the subclass's field
     * initializers and constructor body.
     */
    public AbsPopupWindow(Context context) {
        super(context);

        this.context = context;

        // The manager comes from the activity ActivityFinder returns directly, without climbing to
        // a parent activity as getActivity does.
        Activity activity = ActivityFinder.findActivity(context);
        if (activity instanceof BaseActivity) {
            popupManager = ((BaseActivity) activity).getAbsPopupWindowManager();
        }

        View contentView = createContentView(context);

        setContentView(contentView);
        setWidth(getPopupWidth());

        // Wrap mode: the popup window itself takes focus and accepts outside touches, while the
        // content view stays unfocusable.
        if (isWrapContent()) {
            setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

            setFocusable(true);
            contentView.setFocusable(false);
            setOutsideTouchable(true);
        } else {
            // Full-height mode: the window does not take focus. Instead the content view is made
            // focusable, and its key listener consumes BACK by returning true and lets every other
            // key through by returning false.
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

            setFocusable(false);
            setOutsideTouchable(false);

            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        setAnimationStyle(getAnimationStyle());
        // An empty drawable, so a background is set but nothing is drawn behind the content.
        setBackgroundDrawable(new BitmapDrawable());
        // The popup's window works with the soft keyboard and asks to be resized when the keyboard
        // appears.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Built only after setContentView, so subclass constructors can read getViewHolder() as
        // soon as super returns.
        viewHolder = createViewHolder();
        viewHolder.bind(contentView);

        // Registered on the Application, so callbacks come for every activity; the dismiss
        // listener unregisters, or the host's destroy for a popup never dismissed.
        if (null != activity && needsLifecycle()) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        // 关闭时回调 用于恢复透明度变化
        setOnDismissListener(dismissListener);
    }

    /**
     * False once the activity is finishing or destroyed; callers then show nothing.
     */
    private boolean isActivityAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        }

        if (activity.isDestroyed()) {
            return false;
        }

        return true;
    }

    /**
     * 是否需要监听Activity生命周期
     */
    protected boolean needsLifecycle() {
        // Off by default, so the constructor registers no lifecycle callbacks. The value must not
        // change between construction and dismiss, because both registering and unregistering test
        // it.
        return false;
    }

    /**
     * 用于判断获取并调整窗口透明度变化
     */
    static boolean shouldAdjustLight(AbsPopupWindow popupWindow) {
        // Read by the dismiss listener before it pops; setActivityAlpha checks the same flag
        // again.
        return popupWindow.adjustLightEnabled;
    }

    /**
     * 返回Contentview对应的ViewHolder
     *
     * @return VH
     */
    protected VH getViewHolder() {
        return viewHolder;
    }

    /**
     * Climbs getParent() to the outermost activity, so an embedded activity resolves to the one
     * that owns the window. Returns null when the context has no activity.
     */
    public Activity getActivity(Context context) {
        Activity activity = ActivityFinder.findActivity(context);
        while (null != activity && activity.getParent() != null)
            activity = activity.getParent();
        return activity;
    }

    /**
     * Called from the base constructor, before any subclass field is assigned.
     */
    @Override
    public abstract int getAnimationStyle();

    /**
     * 创建ContentView
     */
    protected abstract View createContentView(Context context);

    /**
     * 创建ViewHolder
     */
    protected abstract VH createViewHolder();

    /**
     * 是否窗口不拦截触屏事件，自适应高度， 默认true，不拦截
     */
    protected boolean isWrapContent() {
        // Read once, in the constructor; changing the answer later does not alter height, focus or
        // touch settings.
        return true;
    }

    public void setAdjustLight(boolean adJustLight) {
        // Turning this off before a show skips both the dim on show and the undim on dismiss.
        // Turning it off while the popup is shown leaves the pushed level in place, because the
        // dismiss listener then skips the pop.
        adjustLightEnabled = adJustLight;
    }

    public void setDimAlpha(int alpha) {
        // Read through getDimAlpha at the next show; a popup already showing keeps its level.
        dimAlpha = alpha;
    }

    protected int getDimAlpha() {
        return dimAlpha;
    }

    /**
     * 为PopupWindow指定特殊锚点 而非decorView
     */
    public void setAnchorView(View view) {
        customAnchor = view;
    }

    /**
     * 设置屏幕透明度
     */
    protected void setActivityAlpha(int alpha) {
        // 不需要调整透明度 直接返回。
        if (!adjustLightEnabled) {
            return;
        }

        // Only hosts implementing WindowAlphaSetter are dimmed; for any other activity the call
        // does nothing.
        Activity activity = getActivity(context);
        if (activity instanceof WindowAlphaSetter) {
            ((WindowAlphaSetter) activity).setAlpha(alpha);
        }
    }

    // 全屏适用
    public boolean isFullScreen() {
        return false;
    }

    // 显示在屏幕中间
    protected int getGravity() {
        // Used by showNow for the placement; DownUpPopupWindow, for one, returns BOTTOM instead.
        return Gravity.CENTER;
    }

    /**
     * 默认显示窗口
     */
    public void show() {
        // Goes through showNow(false), so a managed popup is queued rather than shown.
        showNow(false);
    }

    /**
     * With a manager and fromQue false, the popup is only enqueued. showFromQueue passes true and
     * skips the queue. Nothing is shown for a missing, finishing or destroyed activity, and any
     * Throwable while showing is caught and the popup dismissed, which undoes its dim and lets the
     * queue go on.
     */
    public void showNow(boolean fromQue) {
        if (null != popupManager && !fromQue) {
            // 添加到队列统一管理
            popupManager.enqueue(this);
        } else {
            try {
                Activity activity = getActivity(context);
                if (null != activity) {
                    if (isActivityAlive(activity)) {
                        // The default parent is the top-level activity's decor view, so gravity
                        // applies to the whole window.
                        View parent = activity.getWindow().getDecorView();
                        if (null != customAnchor) {
                            parent = customAnchor;
                        }
                        // Offsets are 0, so placement comes from getGravity alone; the override
                        // below dims before the framework shows the window.
                        showAtLocation(parent, getGravity(), 0, 0);
                    }
                }
            } catch (Throwable e) {
                e.getMessage();
                dismiss();
            }
        }
    }

    /**
     * 显示在锚点附近
     */
    public void showNearAnchor(View anchor) {
        // Resolves the host from the anchor's context, not the popup's, and shows nothing for a
        // missing or dead activity.
        Activity activity = getActivity(anchor.getContext());
        if (activity == null) {
            return;
        }

        if (!isActivityAlive(activity)) {
            return;
        }

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int[] screenSize = ActivityUtils.getActivityScreenSize(activity);

        View contentView = getContentView();
        // Measures the content to learn its size before it is shown; pupWidth and pupHeight drive
        // the placement below.
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int pupWidth = contentView.getMeasuredWidth();
        int pupHeight = contentView.getMeasuredHeight();

        // Falls back to a plain drop-down when the width is negative, or when the popup is wider
        // than the anchor's x and would also run past the screen on the right. Example on a
        // 1080-wide screen: anchor x 100, width 100, popup 900 gives 900 > 100 and 100 + 900 + 100
        // = 1100 > 1080, so it drops down.
        if (pupWidth < 0 || (pupWidth > anchorLocation[0] &&
                anchorLocation[0] + pupWidth + anchor.getWidth() > screenSize[0])) {// 宽度超出屏幕宽度
            showAsDropDown(anchor);
            return;
        }

        // Centers the popup vertically on the anchor: an anchor top of 500, height 100 and popup
        // 200 give y = 450.
        int y = anchorLocation[1] + anchor.getHeight() / 2 - pupHeight / 2;
        // Placed left of the anchor when its x exceeds the screen width minus x plus the anchor
        // width, otherwise to its right. Example, screen 1080, anchor width 100: x 800 beats 1080
        // - 800 + 100 = 380, so x becomes 800 - pupWidth; x 100 does not beat 1080, so x becomes
        // 200.
        int x = anchorLocation[0] > screenSize[0] - anchorLocation[0] + anchor.getWidth() ? anchorLocation[0] - pupWidth : anchorLocation[0] + anchor.getWidth();

        // NO_GRAVITY makes x and y offsets from the top-left of the screen.
        showAtLocation(anchor,
                Gravity.NO_GRAVITY, x, y);
    }

    // 从队列调用显示
    public void showFromQueue() {
        showNow(true);
    }

    // 关闭时回调 用于恢复透明度变化
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            // Alpha 0 is the pop request; it restores the level below the one pushed on show.
            if (shouldAdjustLight(AbsPopupWindow.this)) {
                setActivityAlpha(0);
            }

            // Unregisters under the same needsLifecycle test the constructor used to register.
            Activity activity = ActivityFinder.findActivity(context);
            if (null != activity && needsLifecycle()) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(AbsPopupWindow.this);
            }

            onDismissed();

            // Removal comes last, after onDismissed, so subclass cleanup has run by the time the
            // manager is told.
            if (null != popupManager) {
                // 从队列中移除
                popupManager.remove(AbsPopupWindow.this);
            }
        }
    };

    /**
     * 关闭时回调
     */
    protected void onDismissed() {
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Passing dismissListener installs it as is. Any other listener, null included, is wrapped
        // so the base dismiss work runs first and the caller's listener second. A later call
        // replaces an earlier caller listener, but the base work still runs.
        super.setOnDismissListener(listener == dismissListener ? dismissListener : new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Every drop-down show pushes one dim level before the window appears; the framework
        // ignores a show while showing, so that pushes none.
        if (!isShowing())
            setActivityAlpha(getDimAlpha());
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Every located show pushes one dim level before the window appears; the framework ignores
        // a show while showing, so that pushes none.
        if (!isShowing())
            setActivityAlpha(getDimAlpha());
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void update() {
        super.update();
    }

    /**
     * Read once in the constructor as the window width; MATCH_PARENT spans the parent.
     */
    protected int getPopupWidth() {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final void onActivityPaused(@NonNull Activity activity) {
        // Compares by identity with the stored context, so a popup built from a wrapper around the
        // activity, such as a ContextThemeWrapper, never reaches these hooks.
        if (context == activity) {
            onHostPaused();
        }
    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
        if (context == activity) {
            onHostResumed();
        }
    }

    protected void onHostResumed() {
    }

    protected void onHostPaused() {
    }

    /**
     * Final overrides, empty but for the host's destroy, which unregisters a popup never dismissed;
     * subclasses react only through onHostPaused and onHostResumed.
     */
    @Override
    public final void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public final void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(@NonNull Activity activity) {
        // Matched through ActivityFinder, unlike pause and resume, so a wrapper context still
        // unregisters on the host's destroy.
        if (ActivityFinder.findActivity(context) == activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
