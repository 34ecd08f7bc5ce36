/*
 * Builds one shared analytics facade on first use: ServiceLoader discovers each registered
 * AnalyticsApi, the APPSFLYER implementation is dropped unless a stored preference enables it, and
 * the rest are wrapped in CompositeAnalyticsApi. The composite passes each call on to its
 * implementations in list order and catches exceptions per implementation, so an exception from
 * one does not stop the others from receiving the call. The composite is cached in a static field
 * and its contents are decided once, so the preference must be written before the first
 * getAnalyticsApi call to take effect.
 */
package com.tormelin.commonlib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.analytics.AnalyticsApi;
import com.tormelin.analytics.AnalyticsApiAdapter;
import com.tormelin.analytics.AnalyticsHooks;
import com.tormelin.analytics.AnalyticsUserEvent;
import com.tormelin.analytics.EventListener;
import com.tormelin.changdulib.LogHelper;
import app.config.AppConfig;
import com.tormelin.commonlib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import app.AppContext;

public class AnalyticsManager {
    /**
     * Preference key read inside the "KEY_NEED_INIT_APPSFLYER" preferences file; a missing key
     * counts as false, which excludes the APPSFLYER implementation.
     */
    public static final String NEED_INIT_APPSFLYER_KEY = "NEED_INIT_APPSFLYER";
    /**
     * Null until the first getAnalyticsApi call; every later call returns this same object.
     */
    static CompositeAnalyticsApi apiAdapter = null;

    /**
     * Synchronized on the class so two threads making the first call cannot each build and store a
     * separate composite.
     */
    public static synchronized AnalyticsApi getAnalyticsApi() {
        if (apiAdapter == null) {
            List<AnalyticsApi> apis = new ArrayList<>();
            // Catches Throwable because ServiceLoader reports bad provider entries as
            // ServiceConfigurationError, an Error; implementations collected before the failure
            // are kept and the composite is still built from them.
            try {
                for (AnalyticsApi api : ServiceLoader.load(AnalyticsApi.class)) {
                    apis.add(api);
                }
            } catch (Throwable ex) {
                LogHelper.logException(ex);
                AnalyticsHooks.reportError(ex);
            }
            // Only the first APPSFLYER entry is removed; for example, discovered [A, X, B] where X
            // reports APPSFLYER, with the flag false, leaves [A, B], while a second APPSFLYER
            // entry would stay.
            if (!isNeedInitAppsFlyer()) {
                AnalyticsApi api = null;
                for (AnalyticsApi candidate : apis) {
                    if (candidate.getSdkType() == AdSdkType.APPSFLYER) {
                        api = candidate;
                        break;
                    }
                }
                if (api != null) {
                    apis.remove(api);
                }
            }

            // The constructor copies the list, so the composite's contents are fixed here apart
            // from later addApi calls.
            apiAdapter = new CompositeAnalyticsApi(apis);
        }

        return apiAdapter;
    }

    private static boolean isNeedInitAppsFlyer() {
        return AppContext.instance
                .openPreferences("KEY_NEED_INIT_APPSFLYER", Context.MODE_PRIVATE)
                .getBoolean(NEED_INIT_APPSFLYER_KEY, false);
    }

    /**
     * Passes each overridden call on to every wrapped implementation in list order; calls not
     * overridden here are inherited from AnalyticsApiAdapter and are not forwarded to the list.
     */
    private static class CompositeAnalyticsApi extends AnalyticsApiAdapter {
        private List<AnalyticsApi> apis = new ArrayList<AnalyticsApi>();

        public CompositeAnalyticsApi(List<AnalyticsApi> apis) {
            this.apis.addAll(apis);
        }

        /**
         * Returns true for null entries and for "AdImpression" aimed at the APPSFLYER
         * implementation; the name match is exact and case-sensitive, so "adimpression" or a null
         * eventName still reaches it.
         */
        private boolean shouldSkip(AnalyticsApi api, String eventName) {
            if (null == api) {
                return true;
            }

            if (api.getSdkType() == AdSdkType.APPSFLYER && "AdImpression".equals(eventName)) {
                return true;
            }

            return false;
        }

        /**
         * Appends only when no equal entry is present (List.contains uses equals), so registering
         * the same implementation twice does not make it receive each call twice.
         */
        public void addApi(AnalyticsApi api) {
            if (!apis.contains(api)) {
                apis.add(api);
            }
        }

        @Override
        public void handleAppLink(Context context, EventListener callBack) {
            AppConfig.getInstance().isDebug();
            for (AnalyticsApi api : apis) {
                if (null != api) {
                    if (AppConfig.getInstance().isDebug()) {
                        new StringBuilder().append("=========================deeplink  handleAppLink=").append(api);
                    }
                    try {
                        api.handleAppLink(context, callBack);
                    } catch (Throwable e) {
                        LogUtils.logThrowable(e);
                    }
                }
            }
        }

        @Override
        public void init(Context context) {
            for (AnalyticsApi api : apis) {
                if (null != api) {
                    try {
                        api.init(context);
                    } catch (Exception e) {
                        LogUtils.logThrowable(e);
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            for (AnalyticsApi api : apis) {
                if (null != api) {
                    try {
                        api.onReceive(context, intent);
                    } catch (Exception e) {
                        LogUtils.logThrowable(e);
                    }
                }
            }
        }

        @Override
        public void logEvent(String eventName) {
            for (AnalyticsApi api : apis) {
                if (shouldSkip(api, eventName)) {
                    continue;
                }
                try {
                    api.logEvent(eventName);
                } catch (Exception e) {
                    LogUtils.logThrowable(e);
                }
            }
        }

        @Override
        public void onEvent(Context context,
                            String eventName, Bundle data) {
            for (AnalyticsApi api : apis) {
                if (shouldSkip(api, eventName)) {
                    continue;
                }
                try {
                    api.onEvent(context, eventName, data);
                } catch (Throwable e) {
                    LogUtils.logThrowable(e);
                }
            }
        }

        @Override
        public void requestInstallRefer(EventListener callBack) {
            for (AnalyticsApi api : apis) {
                if (null != api) {
                    try {
                        api.requestInstallRefer(callBack);
                    } catch (Throwable e) {
                        LogUtils.logThrowable(e);
                    }
                }
            }
        }

        @Override
        public void requestRemoteConfig(AnalyticsUserEvent remoteConfigCallBack) {
            for (AnalyticsApi api : apis) {
                if (null != api) {
                    try {
                        api.requestRemoteConfig(remoteConfigCallBack);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void logEvent(String eventName, String label) {
            for (AnalyticsApi api : apis) {
                try {
                    if (shouldSkip(api, eventName)) {
                        continue;
                    }
                    api.logEvent(eventName, label);
                } catch (Exception e) {
                    LogUtils.logThrowable(e);
                }
            }
        }

        @Override
        public void logEvent(String eventName,
                             Map<String, String> parameter) {
            for (AnalyticsApi api : apis) {
                try {
                    if (shouldSkip(api, eventName)) {
                        continue;
                    }
                    api.logEvent(eventName, parameter);
                } catch (Exception e) {
                    LogUtils.logThrowable(e);
                }
            }
        }

        @Override
        public void logEvent(Context context, String eventName, Map<String, String> parameter) {
            for (AnalyticsApi api : apis) {
                try {
                    if (shouldSkip(api, eventName)) {
                        continue;
                    }
                    api.logEvent(context, eventName, parameter);
                } catch (Exception e) {
                    LogUtils.logThrowable(e);
                }
            }
        }
    }
}
