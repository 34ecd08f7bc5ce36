/*
 * Shows a splash advertisement whose image is read from a local file described by the PandaAdvInfo
 * in the arguments, with a skip button that counts down. The first onCreateView inflates the
 * layout and runs initView, which reports an exposure, builds the countdown, posts a 5-second
 * timeout and starts an asynchronous bitmap load that holds the fragment only weakly. A successful
 * load cancels the timeout, shows the image and starts the countdown. A failed load, the timeout,
 * a skip tap, an image tap and the end of the countdown all go through dismissSplash, which tells
 * the host activity. onResume reports an exposure event, an image tap reports a click event off
 * the main thread, and onDestroy recycles the bitmap and stops both timers.
 */
package com.tormelin.reader.fragment;

import imagecallback.ImageLoadCallback;
import imageloader.ImageLoader;
import imageloaderprovider.ImageLoaderProvider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.beandata.response.PandaAdvInfo;
import com.tormelin.common.ViewBuilder;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.commonlib.CommonExecutors;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.tracking.TrackingExtra;
import com.tormelin.tracking.TrackingUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import reader.changdu.com.reader.R;

public class SimpleSplashFragment extends Fragment {
    /**
     * Key under which a tapped advertisement's href is persisted in AppSettings.
     */
    public static String SPLASH_KEY = "splash_key";

    /**
     * Argument key for the Serializable PandaAdvInfo read in onCreate.
     */
    public static final String key_splash_data = "key_splash_data";
    public static final String key_cold_launch = "cold_launch";

    private View mView;
    private ImageView mAppTag;
    private View mPanel;
    private ImageView contentPanel;
    private TextView mSkipView;
    ImageLoader loader;

    CountDownTimer countDownTimer;

    // 展示数据
    private PandaAdvInfo advInfo;
    // 启动时是否为冷启动
    private boolean coldLaunch = true;

    /**
     * Kept so that onDestroy can recycle the bitmap it wraps.
     */
    private BitmapDrawable bitmapDrawable;

    /**
     * Dismisses the splash if the image has not loaded by the delay posted in initView;
     * onImageLoaded, onImageLoadFailed and onDestroy remove it.
     */
    private final ActivityTimerTask timeoutTask = new ActivityTimerTask() {
        @Override
        protected void runTask() {
            dismissSplash(false);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must exist and carry this key, because initView uses advInfo without a
        // null check.
        advInfo = (PandaAdvInfo) getArguments().getSerializable(key_splash_data);

        ViewBuilder.ViewBinder.with(this).apply();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and runs initView; later calls return the same view, so the
        // exposure report and the listeners are not set up again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_simple_splash, null);
            initView();
        }
        return mView;
    }

    private void initView() {
        ArrayList<String> sensorsAdIds = new ArrayList<>();
        sensorsAdIds.add(advInfo.href);

        // If the href parses to an action with a TrackPosition parameter, the exposure is reported
        // under that position; otherwise it is reported under the fixed numeric id.
        NdActionParser.NdAction action = NdActionParser.NdAction.parse(advInfo.href);
        if (action == null || TextUtils.isEmpty(action.getParameter("TrackPosition"))) {
            AnalyticsReporter.reportExposure(80010000L, sensorsAdIds);
        } else {
            AnalyticsReporter.reportExposureByTrackPosition(action.getParameter("TrackPosition"), sensorsAdIds);
        }

        mAppTag = mView.findViewById(R.id.spt_tag);
        mPanel = mView.findViewById(R.id.spt_panel);
        mSkipView = mView.findViewById(R.id.jump);
        contentPanel = mView.findViewById(R.id.spt_img);
        loader = ImageLoaderProvider.getLoader();

        // advInfo.duration is in seconds and the timer ticks once per second; for example, a
        // duration of 3 gives a 3000 ms timer.
        countDownTimer = new CountDownTimer(advInfo.duration * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left plus one; for example, a first tick at 2999 ms gives 2
                // + 1 = 3, so the label counts from the duration down to 1.
                String text = ResourceUtil.getString(R.string.splash_skip) + " " + (millisUntilFinished / 1000 + 1);
                mSkipView.setText(text);
            }

            @Override
            public void onFinish() {
                dismissSplash(false);
            }
        };
        // 图片未能及时加载时自动关闭
        ThreadHelper.postDelayedOnView(mView, timeoutTask, 5000);
        // If building the file or starting the load throws, the error is only logged and the
        // pending timeout is what dismisses the splash.
        try {
            File file = new File(advInfo.saveFilePath);

            // The callback reaches the fragment only through this weak reference and returns
            // silently once the fragment has been collected.
            WeakReference weakFragment = new WeakReference<SimpleSplashFragment>(this);

            ImageLoaderProvider.getLoader().getBitmap(getActivity(), file, new ImageLoadCallback() {
                @Override
                public void onFileLoaded(File f, Bitmap bitmap) {
                    SimpleSplashFragment fragment = (SimpleSplashFragment) weakFragment.get();
                    if (fragment == null) {
                        return;
                    }
                    fragment.onImageLoaded(bitmap);
                }

                @Override
                public void onFailed() {
                    SimpleSplashFragment fragment = (SimpleSplashFragment) weakFragment.get();
                    if (fragment == null) {
                        return;
                    }
                    fragment.onImageLoadFailed();
                }

                @Override
                public void onUrlLoaded(String url, Bitmap bitmap) {

                }
            });
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        // 跳过
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils rejects for this view id and 1000 ms window are ignored.
                if (!ClickUtils.isValidClick(v.getId(), 1000))
                    return;

                dismissSplash(false);
            }
        });

        contentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick(v.getId(), 1000))
                    return;

                if (advInfo != null) {
                    AppSettings.getInstance().saveString(SPLASH_KEY, advInfo.href);
                    reportOperation(advInfo.sensorsData, false);
                }

                // Cancelling the countdown keeps onFinish from calling dismissSplash a second
                // time.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                dismissSplash(false);
            }
        });
    }

    private void reportOperation(String ads, boolean show) {
        // Computed before posting, so the task uses the launch type at call time: 0 for a cold
        // launch and 1 otherwise.
        int startType = coldLaunch ? 0 : 1;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A pooled object may still hold fields from an earlier use, so it is cleared
                // first and released back to the pool after tracking.
                JSONObject jsonObject = ObjectPoolCenter.getInstance(JSONObject.class).create();

                jsonObject.clear();

                jsonObject.put("page_id", "10005");
                jsonObject.put("page_name", ResourceUtil.getString(R.string.page10005));

                // show=true reports an exposure and false reports a click.
                String event = show ? "operationPositionExposure" : "operationPositionClick";
                jsonObject.put("start_type", startType);

                TrackingUtils.appendExtra(jsonObject, new TrackingExtra.TrackingExtraBuilder()
                        .setSensorsData(ads)
                        .build());
                TrackingUtils.appendSource(jsonObject, AnalyticsSource.SPLASH.value);

                TrackingUtils.trackEvent(event, jsonObject);

                ObjectPoolCenter.getInstance(JSONObject.class).release(jsonObject);
            }
        };
        CommonExecutors.EXECUTOR.execute(task);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (advInfo != null) {
            reportOperation(advInfo.sensorsData, true);
        }
    }

    private void dismissSplash(boolean clickImage) {
        // The host is notified only while the fragment is attached and its activity implements
        // SplashDismissListener; otherwise the call does nothing.
        if (isAdded() && getActivity() instanceof SplashDismissListener) {
            ((SplashDismissListener) getActivity()).onSplashDismiss(clickImage);
        }
    }

    private void onImageLoadFailed() {
        // Removing the timeout first means a failure leads to one dismissal instead of two.
        ThreadHelper.removeFromView(mView, timeoutTask);
        if (isAdded()) {
            dismissSplash(false);
        }
    }

    private void onImageLoaded(Bitmap bitmap) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // On any of these early returns the timeout stays posted, so the splash is still dismissed
        // after the delay.
        if (!isAdded()
                || activity.isDestroyed()
                || bitmap.isRecycled()) {
            return;
        }

        ThreadHelper.removeFromView(mView, timeoutTask);
        bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        if (contentPanel != null) {
            contentPanel.setBackground(null);
            contentPanel.setImageDrawable(bitmapDrawable);
        }
        mPanel.setVisibility(View.VISIBLE);
        mSkipView.setVisibility(View.VISIBLE);
        // The app tag is hidden only when isFllScreen equals 1.
        mAppTag.setVisibility(advInfo != null && advInfo.isFllScreen == 1 ? View.GONE : View.VISIBLE);

        // The countdown starts only once the image is visible, so the duration counts display
        // time.
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // The image view is cleared before the bitmap is recycled, so the view no longer draws a
        // recycled bitmap.
        try {
            if (contentPanel != null) {
                contentPanel.setBackground(null);
                contentPanel.setImageDrawable(null);
            }
            if (bitmapDrawable != null) {
                Bitmap b = bitmapDrawable.getBitmap();
                if (b != null && !b.isRecycled())
                    b.recycle();
                bitmapDrawable = null;
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        // Removing the timeout and cancelling the countdown keep either one from calling
        // dismissSplash after destruction.
        ThreadHelper.removeFromView(mView, timeoutTask);
        mView = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Implemented by the host activity; it receives the flag passed to dismissSplash.
     */
    public interface SplashDismissListener {
        void onSplashDismiss(boolean dismiss);
    }
}
