/*
 * Schedules the sign-in alarm, then gives WelfareManager a BannerActionHandler and a SignTheme.
 * The handler connects the welfare module to this app's analytics reporter, action runner, image
 * loader and network. Each callback forwards to one of these services. Banner binding does
 * nothing, and price text is always null.
 */
package com.tormelin.reader.welfare;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionRunner;
import com.tormelin.net.retrofit.RetrofitNetwork;
import com.tormelin.reader.sign.SignNotificationHelper;
import com.tormelin.welfare.data.BannerDto;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.net.response.SynResponseData;
import app.welfare.ActionExtras;
import app.welfare.BannerActionHandler;
import app.welfare.SignTheme;
import app.welfare.WelfareManager;
import imageloader.ImageLoader;
import request.RequestBuilder;

/**
 * Sets up the welfare side at process start: the daily sign-in reminder alarm, and the welfare
 * page's link to the app (its backend requests by actionid, actions and images).
 */
public class WelfareInit {

    public static void init() {
        SignNotificationHelper.scheduleSignAlarm();
        WelfareManager.INSTANCE.initialize(new BannerActionHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void reportEvent(String key, Map<String, ?> map) {
                // The unchecked cast only changes the static type; the same map object goes to the
                // analytics reporter.
                AnalyticsReporter.reportEvent(key, (Map<String, Object>) map);
            }

            @Override
            public void reportEvent(String key, JSONObject json) {
                AnalyticsReporter.reportEventJson(key, json);
            }

            @Override
            public void executeAction(Activity activity, String action, final ActionExtras args) {
                // A recharge on the opened page comes back as RESULT_OK; the page is closed when
                // this activity is resumed after it.
                ActionHandler handler = args == null ? null : new ActionHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only RESULT_OK calls onRecharged; every other result is ignored.
                        if (msg.what == RESULT_OK) {
                            args.onRecharged();
                        }
                    }
                };
                // The dismissal observer is added only when the action started, extras exist and
                // the activity has a lifecycle; in any other case onDismissed is never called.
                if (NdActionRunner.from(activity).execute(null, action, null, handler, null)
                        && args != null && activity instanceof LifecycleOwner) {
                    ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleEventObserver() {
                        // addObserver replays events up to the current state, so an already
                        // resumed activity delivers ON_RESUME at once. This flag makes only a
                        // resume that follows a pause count as a return.
                        private boolean left;

                        @Override
                        public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_PAUSE) {
                                left = true;
                            } else if (event == Lifecycle.Event.ON_RESUME && left) {
                                // The observer is removed before onDismissed runs, so each started
                                // action reports dismissal at most once.
                                owner.getLifecycle().removeObserver(this);
                                args.onDismissed();
                            }
                        }
                    });
                }
            }

            // Left empty: this app does no extra binding for banners.
            @Override
            public void bindBannerView(View view, BannerDto banner, boolean isNight) {
            }

            @Override
            public void pullForImageView(ImageView header, int position, String key) {
                // The loader takes the key first, then the position and the view.
                ImageLoader.getInstance().pullForImageView(key, position, header);
            }

            @Override
            public String buildReportText(HashMap<String, String> map) {
                // The protocol id is the actionid; the other entries are its parameters.
                RequestBuilder builder = new RequestBuilder();
                // Every entry except actionid becomes a request parameter; for example,
                // {actionid=12, page=1} adds only page=1 and builds the URL for id 12.
                for (Map.Entry<String, String> e : map.entrySet()) {
                    if (!"actionid".equals(e.getKey())) {
                        builder.addParam(e.getKey(), e.getValue());
                    }
                }
                // A missing or non-numeric actionid makes parseInt throw here, outside the try, so
                // the exception reaches the caller instead of turning into null.
                String url = builder.buildUrl(Integer.parseInt(map.get("actionid")));
                try {
                    SynResponseData data = new RetrofitNetwork().get(url, new HashMap<>(), null, true, null, null, null);
                    // The body is read fully into a string. A null response, a null body or any
                    // exception from the request gives null.
                    return data == null || data.getResponseBody() == null ? null : data.getResponseBody().string();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getPriceText(String currency, String amount, int discount, float headerVisibility, boolean isNight) {
                // No price text is supplied; every call returns null.
                return null;
            }
        }, new SignTheme());
    }
}
