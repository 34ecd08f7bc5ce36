package com.tormelin.reader.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.tormelin.analytics.TrackHelper;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.WaitView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A page of the app inflated from getLayoutId and bound to B (B.bind of the class named as the
 * type argument). initView and initViews run once the view exists. The arguments may carry the
 * analytics position under "TrackPosition".
 */
public abstract class BaseFragment<B extends ViewBinding> extends Fragment implements WaitView {
    public B binding;
    protected B viewBinding;
    protected long trackPosition;
    protected long loadTimePosition;
    /** Set once the view has been created and set up. */
    protected boolean initialized;
    protected boolean reported;
    protected boolean reportedCreate;
    protected boolean pageTimeReported;
    /** Set once the page has reported its first resume. */
    protected boolean hasReportedResume;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initViews() {
    }

    /** The page's binding made directly; null to use inflateBinding or getLayoutId. */
    protected B createViewBinding(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return null;
    }

    protected B inflateBinding(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return null;
    }

    /**
     * With a binding made directly, the id of the view in getLayoutId's layout that holds it
     * (a frame around the page, e.g. with a title bar); 0 when the binding is the whole page.
     */
    protected int getContentViewId() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            trackPosition = args.getLong("TrackPosition", 0L);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        B made = createViewBinding(inflater, container, false);
        if (made == null) {
            made = inflateBinding(inflater, container, false);
        }
        if (made == null) {
            View view = inflater.inflate(getLayoutId(), container, false);
            binding = bind(view);
            viewBinding = binding;
            return view;
        }
        binding = made;
        viewBinding = made;
        if (getContentViewId() == 0 || getLayoutId() == 0) {
            return made.getRoot();
        }
        View frame = inflater.inflate(getLayoutId(), container, false);
        ((ViewGroup) frame.findViewById(getContentViewId())).addView(made.getRoot());
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initImmersionBar();
        initView();
        initViews();
        initPage();
        setupContent();
        observeData();
        initialized = true;
        if (!(isLazyLoad() && needLazyLoad() && isPageLazy()) && isAutoLoad()) {
            shownOnce = true;
            reloadOnVisible();
        }
    }

    /** Set-up steps run after initViews, in this order: initPage, setupContent, observeData. */
    protected void initPage() {
    }

    protected void setupContent() {
    }

    protected void observeData() {
    }

    /**
     * A lazy page loads when it is first shown; a page for which any of these is false loads as
     * soon as its view exists.
     */
    protected boolean isLazyLoad() {
        return true;
    }

    protected boolean needLazyLoad() {
        return true;
    }

    public boolean isPageLazy() {
        return true;
    }

    @SuppressWarnings("unchecked")
    private B bind(View view) {
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        return (B) ((Class<?>) arg).getMethod("bind", View.class).invoke(null, view);
                    } catch (ReflectiveOperationException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A view model shared with the host activity (and so with its other pages); null while the
     * page is not attached to an activity.
     */
    public <T extends ViewModel> T getViewModel(Class<T> clazz) {
        return getActivity() == null ? null : new ViewModelProvider(requireActivity()).get(clazz);
    }

    /** A view model of this page alone. */
    public <T extends ViewModel> T obtainViewModel(Class<T> clazz) {
        return new ViewModelProvider(this).get(clazz);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onInvisible();
        hiddenAt = System.currentTimeMillis();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
            hiddenAt = System.currentTimeMillis();
        } else if (isResumed()) {
            dispatchVisible();
        }
    }

    private long hiddenAt;
    private boolean shownOnce;

    private void dispatchVisible() {
        onVisible();
        onFragmentResume();
        boolean first = !shownOnce;
        shownOnce = true;
        if ((first && isAutoLoad())
                || (!first && getReloadInterval() > 0 && System.currentTimeMillis() - hiddenAt > getReloadInterval())) {
            reloadOnVisible();
        }
    }

    /** The page became visible to the user (resumed and not hidden). */
    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /** Called each time the page becomes visible, after onVisible. */
    protected void onFragmentResume() {
    }

    /** Whether the page loads its data by itself when first shown (reloadOnVisible). */
    protected boolean isAutoLoad() {
        return true;
    }

    /** After being away this long (ms) the page reloads when shown again; 0 never. */
    public long getReloadInterval() {
        return 0;
    }

    /** True when the page is a screen of its own rather than a tab of the main screen. */
    protected boolean isStandalone() {
        return !(getActivity() instanceof com.tormelin.reader.activity.MainActivity);
    }

    /** Called by the host when the user selects this page's tab. */
    public void onSelected() {
        onPageShow();
    }

    public void onPageShow() {
        onPageVisible();
    }

    public void onPageVisible() {
    }

    /** Loads the page's data again; see isAutoLoad and getReloadInterval. */
    public void reloadOnVisible() {
        onRefreshData();
    }

    /** Loads the page's data; what reloadOnVisible does unless a page overrides it. */
    public void onRefreshData() {
    }

    /** Fits the title bar (or, without one, the root view) under the status bar. */
    public void initImmersionBar() {
        int barId = getTitleBarViewId() != 0 ? getTitleBarViewId() : getRootViewId();
        if (barId != 0 && getView() != null && getView().findViewById(barId) != null) {
            com.gyf.immersionbar.ImmersionBar bar = com.gyf.immersionbar.ImmersionBar.with(this);
            // A title bar grows by the status bar's height; the root view keeps its height and
            // moves down by it, so its bottom stays on screen.
            (barId == getTitleBarViewId() ? bar.titleBar(barId) : bar.titleBarMarginTop(barId))
                    .statusBarDarkFont(!isDarkStatusBar()).init();
        }
    }

    /** The id of the page's title bar view, 0 when it has none. */
    protected int getTitleBarViewId() {
        return 0;
    }

    /** The id of the view that sits under the status bar when there is no title bar, or 0. */
    protected int getRootViewId() {
        return 0;
    }

    /** The host activity passes its touches here first; true consumes the touch. */
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        return false;
    }

    public boolean isImmersive() {
        return false;
    }

    public void refreshStatusBar() {
    }

    public void trackPageExposure() {
    }

    /** True when the page has a dark background, so the status bar needs light icons. */
    public boolean isDarkStatusBar() {
        return false;
    }

    public boolean isNeedTitleBar() {
        return true;
    }

    public boolean isShowTitleBar() {
        return isNeedTitleBar();
    }

    /** The title shown by the host's title bar, 0 for none. */
    protected int getTitleResId() {
        return 0;
    }

    /** Whether the host keeps its bottom tab bar visible under this page. */
    protected boolean isShowBottomBar() {
        return true;
    }

    /** Whether the host may close the page by swiping it away. */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public boolean isShowLoading() {
        return true;
    }

    /** False keeps the host activity from finishing. */
    public boolean canFinish() {
        return true;
    }

    public String getPageId() {
        return "";
    }

    public CharSequence getTitle() {
        return "";
    }

    public String getPageName() {
        return String.valueOf(getTitle());
    }

    /** The page id as a number, 0 when the page has none. */
    public long getTrackId() {
        String id = getPageId();
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The analytics position of the page; positions of its elements are counted from it. */
    public long getPositionId() {
        return trackPosition;
    }

    public long getTrackBase() {
        return getPositionId();
    }

    public boolean isTrackEnabled() {
        return true;
    }

    /** The kind of page for analytics; 0 when not set. */
    public int getPageType() {
        return 0;
    }

    public long getLoadTimePosition() {
        return loadTimePosition;
    }

    /** The position under which the page's load time is reported. */
    public long getLoadTime() {
        return getLoadTimePosition();
    }

    public void trackClick(long position) {
        TrackHelper.trackClick(position);
    }

    public boolean isDestroyed() {
        Activity activity = getActivity();
        return !isAdded() || activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public boolean executeNdAction(String url) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).executeNdAction(url);
        }
        if (activity != null) {
            ActionRouter.openUrl(activity, url);
            return true;
        }
        return false;
    }

    public void openUrl(String url) {
        ActionRouter.openUrl(getActivity(), url);
    }

    /** Opens a link of the page (an app action or a web page). */
    public void openLink(String url) {
        if (!executeNdAction(url)) {
            openUrl(url);
        }
    }

    public void openHref(String href) {
        openLink(href);
    }

    /** Puts the text on the clipboard; false when there is no clipboard. */
    public boolean copyText(String text) {
        android.content.ClipboardManager clipboard = getContext() == null ? null
                : (android.content.ClipboardManager) getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
        return true;
    }

    /**
     * Runs an action link that shows a rewarded ad (e.g. a task's link); listener hears the
     * ad's reward.
     */
    public void openLinkWithAd(String url, com.tormelin.advertise.AdvertiseListener listener) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).executeNdAction(url, new AdRewardHandler(listener));
        }
    }

    /** Hands the reward of the ad an action shows on to an AdvertiseListener. */
    private static class AdRewardHandler extends com.tormelin.commonlib.ndaction.ActionHandler
            implements com.tormelin.advertise.RewardVediolAdvertiseListener {
        private final com.tormelin.advertise.AdvertiseListener listener;

        AdRewardHandler(com.tormelin.advertise.AdvertiseListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdReward(com.tormelin.advertise.AdvertiseInfo info) {
            listener.onAdReward(info.adSdkType, info.adType, info.adUnitId, info.adAppId);
        }

        @Override
        public void onAdError(com.tormelin.advertise.AdvertiseError error) {
            listener.onAdError(error);
        }
    }

    public boolean copyToClipboard(String text) {
        return copyText(text);
    }

    public void showLoading() {
        showWait();
    }

    public void hideLoading() {
        hideWait();
    }

    public void showWait() {
        if (getActivity() instanceof WaitView) {
            ((WaitView) getActivity()).showWait();
        }
    }

    public void hideWait() {
        if (getActivity() instanceof WaitView) {
            ((WaitView) getActivity()).hideWait();
        }
    }
}
