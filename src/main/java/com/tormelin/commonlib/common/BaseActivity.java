package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionRunner;
import com.tormelin.frame.activity.ActivityLifeProvider;
import com.tormelin.frame.activity.HandlerHelper;
import com.tormelin.resource.dynamic.DynamicResourceInit;

/**
 * Base of the app's screens.
 *
 * <p>onCreate sets the content from createContentView, or else the layout of getLayoutId
 * (getLayoutResId, getContentLayoutId), then calls the set-up hooks in this order: onContentCreated,
 * initView, initViews, setupViews, setUpContent, initData. Work posted through the screen's
 * HandlerHelper is dropped when it is destroyed. Also shows the wait indicator and runs action
 * urls.
 */
public class BaseActivity extends AppCompatActivity implements WaitView, HandlerHelper.HandlerHelperCallback {
    public static final String EXTRA_TRACK_POSITION = "TrackPosition";

    /** Analytics position of this screen, from the "TrackPosition" extra. */
    protected long trackPosition;
    /** Set once the screen's start-up time has been reported. */
    protected boolean isUpLoadTime;
    private long tempTrackPath;
    private final HandlerHelper handlerHelper = new HandlerHelper(new Handler(Looper.getMainLooper()));
    private AbsPopupWindowManager popupWindowManager;
    private boolean paused;
    private boolean netFailed;
    private boolean resumed;

    /** The language pack's texts and pictures (DynamicResourceInit) reach the screen through its context. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DynamicResourceInit.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (getApplication() instanceof ActivityLifeProvider
                && ((ActivityLifeProvider) getApplication()).getLifeManager() != null) {
            ((ActivityLifeProvider) getApplication()).getLifeManager().onActivityPrepare(this);
        }
        onBeforeInit();
        if (!isTitleBarEnabled()) {
            supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        if (shouldApplyDefaults()) {
            applyDefaultWindowStyle();
        }
        trackPosition = getIntent().getLongExtra(EXTRA_TRACK_POSITION, 0L);
        if (isTranslucent()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (useImmersiveStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View content = createContentView();
        if (content == null) {
            int layoutId = getLayoutId();
            if (layoutId != 0) {
                content = LayoutInflater.from(this).inflate(layoutId, null);
            }
        }
        if (content != null) {
            if (supportSwipeBack()) {
                EdgeSwipeBackLayout swipeBack =
                        new EdgeSwipeBackLayout(this);
                swipeBack.addView(content, new android.widget.FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                setContentView(swipeBack);
            } else {
                setContentView(content);
            }
            onContentCreated(content);
        }
        if (useCheckNet() && !ActivityUtils.isNetworkAvailable()) {
            netFailed = true;
            ToastUtil.show(R.string.no_net_toast);
        }
        initView();
        dispatchInitViews();
        setupViews();
        setUpContent();
        initData();
    }

    /** Runs before anything else of onCreate. */
    protected void onBeforeInit() {
    }

    /** The whole content view; null to inflate getLayoutId instead. */
    public View createContentView() {
        return null;
    }

    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return getContentLayoutId();
    }

    public int getContentLayoutId() {
        return 0;
    }

    /** Called with the content view right after it is set. */
    protected void onContentCreated(View content) {
    }

    public void initView() {
    }

    /**
     * Second view-setup step; BaseViewModelActivity runs its initViews here. BaseActivity itself
     * has no initViews, because some direct subclasses keep a private method of that name.
     */
    protected void dispatchInitViews() {
    }

    public void setupViews() {
    }

    public void setUpContent() {
    }

    protected void initData() {
    }

    /** Whether the screen tells the user when it starts without network. */
    protected boolean useCheckNet() {
        return true;
    }

    /** Called on resume once the network is back after the screen started without it. */
    protected void reloadDataWhenError() {
    }

    /** Whether the window keeps the theme's title bar; the app draws its own, so false. */
    public boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Whether onCreate gives the window the app's default system-bar look (dark icons in day
     * mode, light ones at night, see isDayMode).
     */
    public boolean shouldApplyDefaults() {
        return true;
    }

    protected void applyDefaultWindowStyle() {
        setLightStatusBar(isDayMode());
    }

    /** Whether the screen closes when its content is dragged right from the left edge. */
    public boolean supportSwipeBack() {
        return false;
    }

    /**
     * The request helper whose calls are cancelled when the screen is destroyed; null when the
     * screen has none.
     */
    protected com.tormelin.extend.HttpHelper getCall() {
        return null;
    }

    protected boolean useImmersiveStatusBar() {
        return false;
    }

    public boolean isTranslucent() {
        return false;
    }

    protected boolean isDayMode() {
        return true;
    }

    /** Whether the screen holds fragments that take part in back handling (getCurrentFragment). */
    public boolean supportFragment() {
        return false;
    }

    public Fragment getCurrentFragment() {
        return null;
    }

    /** Name of the screen in analytics. */
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (paused) {
            paused = false;
            onResumeFromPause();
        }
        if (netFailed && ActivityUtils.isNetworkAvailable()) {
            netFailed = false;
            reloadDataWhenError();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        paused = true;
    }

    /** Whether the screen is between onResume and onPause. */
    public boolean isResume() {
        return resumed;
    }

    /** Whether the screen is still alive (neither finishing nor destroyed). */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    /** Called by onResume when the screen comes back after a pause. */
    protected void onResumeFromPause() {
    }

    /** Called when the app language changes while the screen exists. */
    public void onLanguageChange() {
    }

    @Override
    protected void onDestroy() {
        com.tormelin.extend.HttpHelper call = getCall();
        if (call != null) {
            call.cancelAll();
        }
        handlerHelper.release();
        WaitDialogHelper.release(this);
        super.onDestroy();
    }

    /** Shows this screen's queued popups one after the other. */
    public AbsPopupWindowManager getAbsPopupWindowManager() {
        if (popupWindowManager == null) {
            popupWindowManager = new AbsPopupWindowManager();
        }
        return popupWindowManager;
    }

    @Override
    public HandlerHelper getHandlerHelper() {
        return handlerHelper;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void showWait() {
        WaitDialogHelper.show(this);
    }

    @Override
    public void hideWait() {
        WaitDialogHelper.hide(this);
    }

    public boolean isWaiting() {
        return WaitDialogHelper.isShowing(this);
    }

    /** Hides the wait indicator after delay ms. */
    public void delayHideWait(long delay) {
        handlerHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideWait();
            }
        }, delay);
    }

    /** Runs work on the main thread after delay ms, unless the screen is destroyed first. */
    public void delayWork(Runnable work, long delay) {
        handlerHelper.postDelayed(work, delay);
    }

    public void saveTempTrackPath(long path) {
        tempTrackPath = path;
    }

    public long getTempTrackPath() {
        return tempTrackPath;
    }

    /** Runs an action url; false when it could not be run. */
    public boolean executeNdAction(String url) {
        return executeNdAction(url, null);
    }

    public boolean executeNdAction(View view, String url) {
        return executeNdAction(url, null);
    }

    public boolean executeNdAction(String url, ActionHandler handler) {
        return NdActionRunner.from((WaitView) this).execute(null, url, null, handler, null);
    }

    /** Drops work posted with delayWork that has not run yet. */
    public void removeWork(Runnable work) {
        if (work != null) {
            handlerHelper.removeCallbacks(work);
        }
    }

    /**
     * Puts text on the clipboard (the caller tells the user); false when there is no
     * clipboard or the text is empty.
     */
    public boolean copy(String text) {
        if (android.text.TextUtils.isEmpty(text)) {
            return false;
        }
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        try {
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText(text, text));
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    /** Dark status-bar icons (for a light status bar) when light is true, white icons otherwise. */
    public void setLightStatusBar(boolean light) {
        androidx.core.view.WindowInsetsControllerCompat controller =
                androidx.core.view.WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(light);
    }

    private final java.util.concurrent.atomic.AtomicInteger launcherKeys = new java.util.concurrent.atomic.AtomicInteger();

    /** A new number on every call, for unique activity-result keys. */
    public int getAndIncrement() {
        return launcherKeys.getAndIncrement();
    }

    /**
     * Registers an activity-result launcher under key at any time (not only before onStart); the
     * caller must unregister it, e.g. when the screen is destroyed.
     */
    public <I, O> androidx.activity.result.ActivityResultLauncher<I> registerLauncher(String key,
            androidx.activity.result.contract.ActivityResultContract<I, O> contract,
            androidx.activity.result.ActivityResultCallback<O> callback) {
        return getActivityResultRegistry().register(key, contract, callback);
    }

    /**
     * Holds a screen's content and lets the user drag it to the right from the left edge; let go
     * further than a third of the width (or flung right), it slides out and the activity finishes,
     * otherwise it slides back. Drags that start away from the edge reach the content as usual.
     */
    static class EdgeSwipeBackLayout extends android.widget.FrameLayout {
        private final Activity activity;
        private final androidx.customview.widget.ViewDragHelper dragHelper;
        private View content;

        EdgeSwipeBackLayout(@androidx.annotation.NonNull Activity activity) {
            super(activity);
            this.activity = activity;
            dragHelper = androidx.customview.widget.ViewDragHelper.create(this, 1f, new androidx.customview.widget.ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(@androidx.annotation.NonNull View child, int pointerId) {
                    return false; // only edge drags, see onEdgeDragStarted
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    if (content != null) {
                        dragHelper.captureChildView(content, pointerId);
                    }
                }

                @Override
                public int clampViewPositionHorizontal(@androidx.annotation.NonNull View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public int getViewHorizontalDragRange(@androidx.annotation.NonNull View child) {
                    return getWidth();
                }

                @Override
                public void onViewReleased(@androidx.annotation.NonNull View releasedChild, float xvel, float yvel) {
                    boolean close = xvel > 0 && releasedChild.getLeft() > 0
                            ? xvel > dragHelper.getMinVelocity() * 8 || releasedChild.getLeft() > getWidth() / 3
                            : releasedChild.getLeft() > getWidth() / 3;
                    dragHelper.settleCapturedViewAt(close ? getWidth() : 0, releasedChild.getTop());
                    invalidate();
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    if (state == androidx.customview.widget.ViewDragHelper.STATE_IDLE && content != null && content.getLeft() >= getWidth()
                            && !activity.isFinishing()) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(androidx.customview.widget.ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            if (content == null) {
                content = child;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (RuntimeException e) {
                // androidx.customview.widget.ViewDragHelper throws on pointer ids it did not see go down.
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(android.view.MotionEvent event) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (RuntimeException e) {
                return false;
            }
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                androidx.core.view.ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
