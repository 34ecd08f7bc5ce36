/*
 * Acts as the single AdvertiseApi the app calls, forwarding each request to the networks init
 * loads through ServiceLoader. For a request it walks a copy of the network list in load order and
 * stops at the first network whose isSupport and request method both return true. If none does, or
 * ads are switched off through setEnable, the result is false. All callers share the static state:
 * the network list guarded by the class lock, and the volatile enable and init flags.
 */
package com.tormelin.advertise;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tormelin.frame.ThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Routes ad requests to the networks found through ServiceLoader: a request goes to the first
 * network that supports its network and type and takes it. Nothing is requested while ads are
 * switched off.
 */
public class AdvertiseFactory extends AdvertiseApiAdapter {

    /**
     * Created eagerly; getInstance and getApi both return it, so every caller shares one router.
     */
    private static final AdvertiseFactory INSTANCE = new AdvertiseFactory();
    /**
     * Written only inside the synchronized init and read only through snapshot, which copies it
     * under the same class lock.
     */
    private static final List<AdvertiseApi> apis = new ArrayList<>();
    /**
     * Starts true, so requests go through until setEnable(false) is called.
     */
    private static volatile boolean enable = true;
    private static volatile boolean inited;
    /**
     * Each network's GDPR callback reads this at call time, so a provider set after init still
     * takes effect.
     */
    private static GdprConsentProvider gdprProvider;

    public static AdvertiseFactory getInstance() {
        return INSTANCE;
    }

    public static AdvertiseApi getApi() {
        return INSTANCE;
    }

    public static boolean hasInit() {
        return inited;
    }

    /** Loads the networks and starts each of them with the application context. */
    public static synchronized void init() {
        // Later calls return at once; only the first call loads and starts networks.
        if (inited) {
            return;
        }
        inited = true;
        Context context = ThreadHelper.appContext;
        // Loaded with the interface's own class loader; each network is added to the list, given
        // the GDPR callback, and then started.
        for (AdvertiseApi api : ServiceLoader.load(AdvertiseApi.class, AdvertiseApi.class.getClassLoader())) {
            apis.add(api);
            api.setGDPRUpdate(new GdprDataUpdate() {
                @Override
                public boolean isSubjectToGdpr() {
                    GdprConsentProvider provider = gdprProvider;
                    // With no provider the answer is true; otherwise it is true only when consent
                    // is required and the provider's result is true.
                    return provider == null || (provider.isConsentRequired() && provider.getGDPRResult());
                }
            });
            // Without an application context the networks are still listed and routed to, but
            // neither init overload is called.
            if (context != null) {
                api.init(context, new AdConfig());
                api.init(context, new AdvertiseInitListener() {
                    @Override
                    public void onInit(AdSdkType sdkType) {
                    }
                });
            }
        }
    }

    public static void setEnable(boolean enabled) {
        enable = enabled;
    }

    public static boolean isAdvertiseDisabled() {
        return !enable;
    }

    /** Ads count as limited while they are switched off. */
    public static boolean isAdLimitReached() {
        return !enable;
    }

    /** A full-screen ad is being shown. */
    public static boolean isBusy() {
        // The playing flag is set by AdvertiseHelper2.show and cleared on reward, close or error.
        return RewardAdvertiseHelper.isIsRewardAdShow() || RewardAdvertiseHelper.isRewardAdPlayingUtilReward;
    }

    public static void setGdprProvider(GdprConsentProvider provider) {
        gdprProvider = provider;
    }

    /**
     * Copies under the class lock, which the synchronized init also holds, so the routing loops
     * never iterate the list while init adds to it.
     */
    private static List<AdvertiseApi> snapshot() {
        synchronized (AdvertiseFactory.class) {
            return new ArrayList<>(apis);
        }
    }

    @Override
    public AdSdkType getSupportSdk() {
        // The router is not itself a network.
        return AdSdkType.NONE;
    }

    @Override
    public boolean isSupport(AdSdkType sdkType, AdType adType) {
        // True when any loaded network serves the pair; the enable switch is not checked here.
        for (AdvertiseApi api : snapshot()) {
            if (api.isSupport(sdkType, adType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T extends AdContent> boolean requestAdvertise(Context context, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle bundle, AdvertiseCallback<T> listener) {
        if (!enable) {
            return false;
        }
        // With networks A then B both supporting the pair, B is asked only if A returns false; the
        // first true ends the walk.
        for (AdvertiseApi api : snapshot()) {
            if (api.isSupport(adSdkType, adType)
                    && api.requestAdvertise(context, adSdkType, adType, adUnitId, bundle, listener)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T extends AdResult> boolean requestAdvertise(Context context, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle bundle, AdListener<T> listener) {
        if (!enable) {
            return false;
        }
        for (AdvertiseApi api : snapshot()) {
            if (api.isSupport(adSdkType, adType)
                    && api.requestAdvertise(context, adSdkType, adType, adUnitId, bundle, listener)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T extends AdvertiseCallback<?>> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType,
            AdType adType, String adUnitId, Bundle data, T listener) {
        if (!enable) {
            return false;
        }
        for (AdvertiseApi api : snapshot()) {
            if (api.isSupport(adSdkType, adType)
                    && api.configAdvertise(viewGroup, adSdkType, adType, adUnitId, data, listener)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T extends AdListener<?>> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType,
            String adUnitId, Bundle data, T listener) {
        if (!enable) {
            return false;
        }
        for (AdvertiseApi api : snapshot()) {
            if (api.isSupport(adSdkType, adType)
                    && api.configAdvertise(viewGroup, adSdkType, adType, adUnitId, data, listener)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every network gets the WebView, whatever the enable switch says.
     */
    @Override
    public void registerWebView(WebView webView) {
        for (AdvertiseApi api : snapshot()) {
            api.registerWebView(webView);
        }
    }
}
