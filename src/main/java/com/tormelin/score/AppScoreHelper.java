/*
 * Decides when to ask the user to rate the app and shows the rating dialog. showScoreIfNeeded
 * checks a stored boolean flag and, if it is set, calls requestScore on the current activity.
 * requestScoreWithType clears the flag, sends the request with a type parameter and, in the
 * callback, shows the dialog when the response has status 10000 and its isShow field is true. The
 * dialog is built from a view holder bound to the response data, and is drawn in night mode when
 * the activity is a TextViewerActivity.
 */
package com.tormelin.score;

import request.RequestBuilder;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.score.Response_10008;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ActivityStackManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.extend.HttpHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder;
import com.tormelin.frame.dialogfragment.DialogFragmentHelper;

import java.lang.ref.WeakReference;

public class AppScoreHelper {

    /**
     * Preference key for the flag that asks for a rating check; other code sets it, and
     * requestScoreWithType clears it.
     */
    public static final String SHOULD_EVALUATE_KEY = "kEY_SHOULD_EVALUATE_SCORE";
    //评分的tag
    public static final String SCORE_TAG = "score";
    /**
     * 检查生成分数的请求并在需要是显示评分dialog
     */
    public static void showScoreIfNeeded() {
        // Uses whatever activity is on top of the stack; with no live activity nothing happens and
        // the flag stays set for a later call.
        Activity activity = ActivityStackManager.getInstance().getCurrentActivity();
        if (activity == null) return;
        if (ActivityUtils.isDestroyed(activity)) return;

        //获取评分标志
        boolean shouldEvaluate = PreferenceHelper.getInstance().getBoolean(SHOULD_EVALUATE_KEY, false);
        if (shouldEvaluate) {
            requestScore(activity);
        }
    }

    /**
     * Returns null without an activity; otherwise the view holder gets the response data and
     * day/night mode before it is attached to a new AppScoreDialog.
     */
    private static DialogFragment createScoreDialog(Response_10008 value, boolean isNight, FragmentActivity activity) {
        if (activity == null) return null;

        AppScoreDialogViewHolder viewHolder = new AppScoreDialogViewHolder(activity);
        viewHolder.bindData(value);
        viewHolder.setDayNightMode(isNight);
        BaseDialogFragmentWithViewHolder<Response_10008, AppScoreDialogViewHolder> dialogFragment =
                new AppScoreDialog();
        dialogFragment.setViewHolder(viewHolder);
        return dialogFragment;
    }

    /**
     *
     * 显示评分dialog
     *
     * @param value - 评论数据
     * @param isNight - 是否在阅读界面
     */
    public static void showScoreDialog(FragmentActivity activity, Response_10008 value, boolean isNight) {
        // The dialog is built inside the factory from the activity the helper passes in, and
        // SCORE_TAG names it.
        DialogFragmentHelper.show(activity, finalActivity -> {
            return createScoreDialog(value, isNight, finalActivity);
        }, SCORE_TAG);
    }

    /**
     *
     * 生成评分的请求
     */
    public static void requestScore(Activity activity) {
        // Type 0 is the type used by showScoreIfNeeded.
        requestScoreWithType(activity, 0);
    }

    /**
     *
     * 生成评分的请求
     *
     * @param type - 评分类型(int)
     */
    public static void requestScoreWithType(Activity activity, int type) {
        // Other activity types are ignored, and in that case the flag is not cleared.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        // Only a weak reference is kept while the request runs, so the callback cannot keep a
        // closed activity alive; it is checked again when the response arrives.
        final WeakReference<FragmentActivity> activityRef = new WeakReference<>((FragmentActivity) activity);

        //请求前重置评分标志
        PreferenceHelper.getInstance().putBoolean(SHOULD_EVALUATE_KEY, false);

        RequestBuilder builder = new RequestBuilder();
        builder.addParam("type", type);

        String url = builder.buildUrl(10008);
        HttpHelper.Companion.getClient().newBuilder().setResponseClass(Response_10008.class).setFlag(true).setUrl(url).setRequestCode(10008).setCallback(new HttpCallback<BaseData<Response_10008>>() {

            @Override
            public void onError(int reason, @Nullable Throwable e) {

            }

            @Override
            public void onPulled(BaseData<Response_10008> ndData) {
                if (ndData == null) return;

                // The activity may have been collected or destroyed while the request ran, and
                // then the response is dropped.
                final FragmentActivity currentActivity = activityRef.get();
                if (ActivityUtils.isDestroyed(currentActivity)) return;

                // Responses with any other status code are ignored.
                if ( ndData.StatusCode == 10000 ){
                        //是否弹出评论界面
                        Response_10008 value = ndData.get();
                        if ( value != null && value.isShow ) {
                            // Passing whether the activity is the text reader chooses night
                            // styling for the dialog.
                            AppScoreHelper.showScoreDialog(currentActivity, value, currentActivity instanceof TextViewerActivity);
                        }
                }
            }
        }).execute();
    }
}
