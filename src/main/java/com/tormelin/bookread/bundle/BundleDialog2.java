/*
 * Non-cancelable dialog offering a VIP package parsed from JSON in the fragment arguments and
 * bound to VipBundleViewBinder. show stores the JSON under "data" and the caller's tracking
 * position under "track". initView parses, reports and binds them, or dismisses when no item is
 * present. After binding, the dialog closes itself on any GoogleRechargeObservable notification
 * and unregisters in onDestroy, and the ActionHandler gets message 0 on each dismissal.
 */
package com.tormelin.bookread.bundle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.tormelin.analytics.AnalyticsTracker;
import com.tormelin.beandata.response.charge.ChargeAlertVipData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.readfile.PayItemUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.utils.ExceptionLogger;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class BundleDialog2 extends BaseDialogFragment {
    private VipBundleViewBinder viewBinder;

    /**
     * Skips showing for a null, destroyed or finishing activity, and logs any exception raised
     * during setup instead of rethrowing it.
     */
    public static void show(BaseActivity activity, String chargeAlertData,String trackPosition,
                            ActionHandler actionHandler) {
        try {
            if (null == activity || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            BundleDialog2 dialog = new BundleDialog2();
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (actionHandler != null) {
                        actionHandler.sendEmptyMessage(0);
                    }
                }
            });
            // get is called while the local variable still holds the dialog strongly, so it yields
            // that same instance.
            WeakReference<BundleDialog2> dialodRef = new WeakReference<>(dialog);
            BundleDialog2 bundleDialog = dialodRef.get();
            bundleDialog.setDialogCancelable(false);
            bundleDialog.setWidthPercent(0.9f);
            Bundle bundle = new Bundle();
            bundle.putString("data", chargeAlertData);
            bundle.putString("track", trackPosition);
            bundleDialog.setArguments(bundle);
            if (!activity.getSupportFragmentManager().isDestroyed()) {
                bundleDialog.showNow(activity.getSupportFragmentManager(), "bundle_dialog");
            }
        } catch (Exception e) {
            ExceptionLogger.logError(e);
        }
    }


    @Override
    public void onDestroy() {
        GoogleRechargeObservable.getInstance().deleteObserver(payObserver);
        payObserver = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.bundle_dialog_2_layout;
    }

    @Override
    public void initView(View view) {
        // Unlike BundleDialog, a new binder is built on every initView call, directly over the
        // inflated view.
        viewBinder = new VipBundleViewBinder(view);
        viewBinder.setCloseListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ChargeAlertVipData bundleAlertData = null;
        if (getArguments() != null) {
            String bundleAlertJson = getArguments().getString("data", "");
            if (!TextUtils.isEmpty(bundleAlertJson)) {
                try {
                    bundleAlertData = JSON.parseObject(bundleAlertJson, ChargeAlertVipData.class);
                } catch (Throwable e) {

                }
            }
            if (bundleAlertData != null) {
                // The caller's value wins; when it is empty, the one carried in the JSON is used,
                // and only a non-empty result is reported.
                String trackPosition = getArguments().getString("track","");
                if (TextUtils.isEmpty(trackPosition)){
                    trackPosition = bundleAlertData.trackPosition;
                }
                if (!TextUtils.isEmpty(trackPosition)) {
                    AnalyticsTracker.reportTrackPosition(trackPosition, null);
                }
                viewBinder.setTrackPosition(trackPosition);
            }
        }

        // Covers missing arguments, empty or unparseable JSON, and data without an item; the
        // observer is then never registered.
        if (bundleAlertData == null || bundleAlertData.item == null) {
            dismiss();
            return;
        }

        // Only the first pay-info entry is merged into the item before binding.
        if (bundleAlertData.payInfoList != null && !bundleAlertData.payInfoList.isEmpty()) {
            bundleAlertData.item = PayItemUtils.applyPayInfoToSvip(bundleAlertData.payInfoList.get(0), bundleAlertData.item);
        }

        viewBinder.bindData(bundleAlertData);

        // 支付完成关闭弹窗
        GoogleRechargeObservable.getInstance().addObserver(payObserver);
    }

    /**
     * Field initialisers run at construction, so payObserver exists before initView registers it.
     */
    Observer payObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            dismiss();
        }
    };
}
