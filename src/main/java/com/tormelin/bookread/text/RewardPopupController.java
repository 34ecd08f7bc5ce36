/*
 * Shows a reward card on the reading page from a Response_3907, with AsyncItemHolder inflating the
 * view and binding data. The card can appear only when the response has isShow set and the caller
 * allowed it through shouldShow; hiding passes null to bindData, which canShow rejects. Exposure
 * is reported once per showReward call. The button either runs the response's action directly,
 * when taskId is 0 and an action is set, or claims the task with request 3903 and hides the card
 * on reply. The current chapter, read from TextViewerActivity, feeds the analytics and the bottom
 * padding.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.tormelin.ActivityResolver;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.newwelfare.Response_3903;
import com.tormelin.beandata.newwelfare.Response_3907;
import com.tormelin.bookread.databinding.PopReadingRewardBinding;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

import java.lang.ref.WeakReference;

import imageloader.ImageLoader;
import request.RequestBuilder;

public class RewardPopupController extends AsyncItemHolder<Response_3907> {
    /**
     * Null until onViewInflated runs; onBindView returns early until then.
     */
    PopReadingRewardBinding binding;

    /**
     * Set by the first onShow and reset by showReward, so each new response is reported once.
     */
    boolean exposureReported = false;
    private boolean shouldShow = false;

    public RewardPopupController(AsyncViewStub viewStub) {
        super(viewStub);
        init();
    }

    private void hideRewardView() {
        // A null response fails canShow, which is how the card is hidden.
        bindData(null);
    }

    private BookChapterInfo getCurrentChapterInfo() {
        // Returns null unless the context resolves to a TextViewerActivity; the analytics calls
        // accept a null chapter.
        return getChapterInfoFrom(ActivityResolver.getActivity(getContext()));
    }

    private BookChapterInfo getChapterInfoFrom(Activity activity) {
        if (activity == null) {
            return null;
        }

        if (activity instanceof TextViewerActivity) {
            return ((TextViewerActivity) activity).getCurrentChapterInfo();
        }

        return null;
    }


    /**
     * 设置自身是否处于显示状态
     */
    public void setShowing(boolean isShowing) {
        this.shouldShow = isShowing;
    }

    @Override
    protected boolean canShow(Response_3907 response) {
        // All three must hold: a response, its isShow flag and shouldShow from the caller.
        return (response != null && response.isShow && shouldShow);
    }

    @Override
    protected void onShow() {
        super.onShow();

        Response_3907 data = getData();
        if (data == null) {
            return;
        }

        // Further onShow calls for the same response skip the report.
        if (exposureReported) {
            return;
        }
        exposureReported = true;

        // Analytics errors are logged only, so they do not interrupt showing the card.
        try {
            BookChapterInfo chapterInfo = getCurrentChapterInfo();
            ElementAnalytics.trackOperationPositionView(binding.getRoot(), chapterInfo, 0, null, data.sensorsData, AnalyticsSource.ReadPage.POSITION, true);
        } catch (Exception e) {
            LogHelper.logException(e);
        }
    }

    @Override
    protected void onViewInflated(@NonNull View view) {
        binding = PopReadingRewardBinding.bind(view);
        final Context context = view.getContext();
        ViewCompat.setBackground(binding.pick, DrawableUtils.createRoundRectWithStroke(context, Color.parseColor("#333333"), 0, 0, DensityUtils.dp2px(14f)));
        ViewCompat.setBackground(binding.content, DrawableUtils.createRoundRect(context, Color.parseColor("#f7e5e5e5"), DensityUtils.dp2px(9f)));

        // The HTTP callback and click listeners reach the controller through this weak reference;
        // if it was collected, they do nothing beyond the toast.
        WeakReference<RewardPopupController> selfRef = new WeakReference<>(this);
        binding.pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Response_3907 data = getData();
                // With no data, a click just hides the card.
                if (data == null) {
                    hideRewardView();
                    return;
                }

                ElementAnalytics.trackOperationPositionView(v, getCurrentChapterInfo(), 0, null, data.sensorsData, AnalyticsSource.ReadPage.POSITION, false);

                // taskId 0 with an action runs the action directly, and only inside a
                // BaseActivity; otherwise the card stays. taskId 0 with an empty action goes to
                // the else branch and sends TaskId 0.
                if (data.taskId == 0 && !TextUtils.isEmpty(data.ndAction)) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).executeNdAction(data.ndAction);
                        hideRewardView();
                    }
                } else {
                    try {
                        NdActionParser.NdAction ndAction = NdActionParser.NdAction.parse(data.ndAction);
                        if (ndAction != null) {
                            // The click is reported under the action's TrackPosition parameter, or
                            // under id 50240000 when that parameter is empty; a parse error is
                            // logged and the request still goes out.
                            String trackPosition = ndAction.getParameter("TrackPosition");
                            if (!TextUtils.isEmpty(trackPosition)) {
                                AnalyticsReporter.reportClickPosition(trackPosition);
                            } else {
                                AnalyticsReporter.reportClickPositionId(50240000L);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                    RequestBuilder requestBuilder = new RequestBuilder();
                    // The request for protocol 3903 carries the task id; the same number is passed
                    // to setProtocol.
                    requestBuilder.addParam("TaskId", data.taskId);
                    String request = requestBuilder.buildRequest(3903);
                    HttpHelper.Companion.getClient().newBuilder()
                            //响应解析类型
                            .setResponseType(Response_3903.class)
                            //协议号
                            .setProtocol(3903)
                            //请求内容
                            .setRequest(request)
                            .setMainThread(true).setCallback(new HttpCallback<BaseData<Response_3903>>() {

                                @Override
                                public void onPulled(BaseData<Response_3903> ndData) {
                                    // The server's Description is shown as a toast even when the
                                    // controller is already gone.
                                    ToastUtil.show(ndData.Description);
                                    RewardPopupController rewardPopupController = selfRef.get();
                                    if (rewardPopupController == null) {
                                        return;
                                    }

                                    rewardPopupController.hideRewardView();
                                }

                                @Override
                                public void onError(int statusCode, @Nullable Throwable error) {
                                    // Any failure shows the no-network toast and leaves the card
                                    // visible.
                                    ToastUtil.show(ResourceUtil.getString(R.string.no_net_toast));
                                }
                            }).request();
                }
            }
        });
        binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardPopupController rewardPopupController = selfRef.get();
                if (rewardPopupController == null) {
                    return;
                }

                rewardPopupController.hideRewardView();
            }
        });
    }

    @Override
    protected void onBindView(View content, Response_3907 data) {
        // Data bound before inflation is skipped.
        if (null == binding) {
            return;
        }
        binding.title.setText(data.title);
        binding.subTitle.setText(data.subTitle);
        // An empty btnName keeps the button text from the layout.
        if (!TextUtils.isEmpty(data.btnName)) {
            binding.pick.setText(data.btnName);
        }

        BookChapterInfo chapterInfo = getCurrentChapterInfo();
        // Chapters that are not previews and support banner injection get 33dp of bottom padding;
        // all others get 15dp.
        final boolean isLandscapeWithLogo = (chapterInfo != null && !chapterInfo.hasPreview() && chapterInfo.supportBannerInjectOnContent);
        binding.getRoot().setPadding(0, 0, 0, DensityUtils.dp2px(isLandscapeWithLogo ? 33.0F : 15.0F));

        ImageLoader.getInstance().pullForImageView(data.imgUrl, 0, binding.image);
    }

    public void showReward(Response_3907 response, boolean isShowing) {
        // shouldShow and the exposure flag are set before bindData, so canShow and onShow see the
        // new values.
        this.shouldShow = isShowing;
        this.exposureReported = false;
        super.bindData(response);
    }
}
