package com.tormelin.reader.pop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pop.Response_40034;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.reader.R;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.viewmodel.MainViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

import imageloader.ImageLoader;

/**
 * The pop-ups of the main screen (server pop 40034, coupons 500371, notification permission),
 * shown one at a time in the order they arrive. While pendingShow is set they wait for
 * checkShow. The dismiss listener runs when the last one has closed.
 */
public class PopManager {
    /** Set while the main screen is starting; pops then wait for checkShow. */
    public static boolean pendingShow;

    private static final ArrayDeque<Dialog> queue = new ArrayDeque<>();
    private static WeakReference<Activity> activityRef;
    private static MainViewModel viewModel;
    private static Dialog showing;
    private static OnDismissListener dismissListener;

    public static void init(Activity activity, MainViewModel model) {
        activityRef = new WeakReference<>(activity);
        viewModel = model;
    }

    public static void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /** The server pop: its picture, opening its link when tapped; each pop at most once a day. */
    public static void showPop(Activity activity, Response_40034 data) {
        if (activity == null || data == null || data.imgUrl == null
                || AppSettings.getInstance().hasAdPopped(data.id) == 1) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        ImageLoader.getInstance().pullForImageView(data.imgUrl, image);
        image.setOnClickListener(v -> {
            dialog.dismiss();
            ActionRouter.openUrl(activity, data.href);
        });
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AppSettings.getInstance().recordAdPopId(data.id);
        AppSettings.getInstance().incrementAdPopTimes();
        enqueue(dialog);
    }

    /** Tells about usable coupons, once a day; the button opens the recharge screen. */
    public static void showCouponPop(Action_500371 data) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || data == null || data.effectiveCoupons == null || data.effectiveCoupons.isEmpty()
                || AppSettings.getInstance().isCouponDateToday()) {
            return;
        }
        AppSettings.getInstance().setCouponDate();
        AppSettings.getInstance().setCouponMax(data.effectiveCoupons.size());
        enqueue(new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.coupon_pop_message, data.effectiveCoupons.size()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (d, which) -> RechargeActivity.startRecharge(activity))
                .create());
    }

    public static void showPermissionPop(Activity activity) {
        if (activity != null) {
            enqueue(PermissionNotificationDialog.create(activity, viewModel));
        }
    }

    /** The main screen is ready: shows the waiting pops. */
    public static void checkShow() {
        pendingShow = false;
        showNext();
    }

    private static void enqueue(Dialog dialog) {
        queue.add(dialog);
        if (!pendingShow) {
            showNext();
        }
    }

    private static void showNext() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (showing != null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog dialog = queue.poll();
        if (dialog == null) {
            return;
        }
        showing = dialog;
        dialog.setOnDismissListener(d -> {
            showing = null;
            if (!queue.isEmpty()) {
                showNext();
            } else if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        dialog.show();
    }

    /** Closes the pop that is showing and drops the waiting ones. */
    public static void dismissAll() {
        queue.clear();
        if (showing != null) {
            showing.dismiss();
        }
    }

    /** Closes the pop that is showing; true when there was one. */
    public static boolean handleBack() {
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
            return true;
        }
        return false;
    }

    public static void release() {
        dismissAll();
        showing = null;
        pendingShow = false;
        activityRef = null;
        viewModel = null;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
