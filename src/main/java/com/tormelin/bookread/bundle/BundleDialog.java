/*
 * Non-cancelable purchase dialog that offers either a bundle or a coin pack from JSON passed in
 * the fragment arguments. show packs the JSON, a bundle/coin flag and a tracking position into the
 * arguments. initView reads them, parses the JSON and binds it to BundleViewBinder, or dismisses
 * when there is nothing to show. Once bound, the dialog observes GoogleRechargeObservable and
 * closes on any notification, and the ActionHandler from show receives message 0 on every
 * dismissal.
 */
package com.tormelin.bookread.bundle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.tormelin.analytics.AnalyticsTracker;
import com.tormelin.beandata.response.charge.ChargeAlertBundleData;
import com.tormelin.beandata.response.charge.ChargeAlertCoinData;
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

public class BundleDialog extends BaseDialogFragment {
    private BundleViewBinder viewBinder;

    /**
     * Argument keys shared by show and initView; both sides must use the same names.
     */
    private static String bundleKeyName = "bundle_key";
    private static String trackKeyName = "track_key";
    private static String dataKeyName = "data_key";
    /**
     * Caller-supplied tracking position; when empty, the one from the parsed data is used instead.
     */
    private String trackPosition = "";

    /**
     * Returns false and dismisses when the JSON is empty, cannot be parsed or has no item; parse
     * errors are swallowed, so a malformed payload just closes the dialog. When pay info is
     * present, only its first entry is applied to the item.
     */
    private boolean bindAlertBundle() {
        ChargeAlertBundleData bundleAlertData = null;
        String bundleAlertJson = getArguments().getString(dataKeyName, "");
        if (!TextUtils.isEmpty(bundleAlertJson)){
            try {
                bundleAlertData = JSON.parseObject(bundleAlertJson,ChargeAlertBundleData.class);
            } catch (Exception e) {

            }
        }
        if (bundleAlertData != null && bundleAlertData.item != null) {
            if (bundleAlertData.payInfoList != null && !bundleAlertData.payInfoList.isEmpty()) {
                bundleAlertData.item = PayItemUtils.applyPayInfoToBundle(bundleAlertData.payInfoList.get(0), bundleAlertData.item);
            }
            // E.g. show called with "" and data carrying "x" reports and binds "x"; a non-empty
            // caller value always wins.
            String realTrackPosition = TextUtils.isEmpty(trackPosition)?bundleAlertData.trackPosition:trackPosition;
            viewBinder.setTrackPosition(realTrackPosition);
            if (!TextUtils.isEmpty(realTrackPosition)){
                AnalyticsTracker.reportTrackPosition(realTrackPosition,null);
            }
            bundleAlertData.item.updateLocal();
            viewBinder.setTitle(bundleAlertData.title);
            viewBinder.bindBundleItem(bundleAlertData.item,bundleAlertData.paySource);
            viewBinder.setPayInfoList(bundleAlertData.payInfoList);
            return true;
        } else {
            dismiss();
            return false;
        }


    }

    /**
     * Same flow as bindAlertBundle for a coin item, using the coin variant of the pay-info merge;
     * here the title is set last.
     */
    private boolean bindAlertCoin() {
        ChargeAlertCoinData bundleAlertData = null;
        String bundleAlertJson = getArguments().getString(dataKeyName, "");
        if (!TextUtils.isEmpty(bundleAlertJson)){
            try {
                bundleAlertData = JSON.parseObject(bundleAlertJson,ChargeAlertCoinData.class);
            } catch (Exception e) {

            }
        }
        if (bundleAlertData != null && bundleAlertData.item != null) {
            if (bundleAlertData.payInfoList != null && !bundleAlertData.payInfoList.isEmpty()) {
                bundleAlertData.item = PayItemUtils.applyPayInfoToCoin(bundleAlertData.payInfoList.get(0), bundleAlertData.item);
            }
            String realTrackPosition = TextUtils.isEmpty(trackPosition)?bundleAlertData.trackPosition:trackPosition;
            if (!TextUtils.isEmpty(realTrackPosition)){
                AnalyticsTracker.reportTrackPosition(realTrackPosition,null);
            }
            bundleAlertData.item.updateLocal();
            viewBinder.setTrackPosition(realTrackPosition);
            viewBinder.bindCoinItem(bundleAlertData.item,bundleAlertData.paySource);
            viewBinder.setPayInfoList(bundleAlertData.payInfoList);
            viewBinder.setTitle(bundleAlertData.title);
            return true;
        } else {
            dismiss();
            return false;
        }
    }

    /**
     * Registered only after a successful bind, so a dialog dismissed for bad data never listens;
     * any recharge notification closes it, whatever its argument.
     */
    Observer payObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            dismiss();
        }
    };

    /**
     * Returns without showing for a null, destroyed or finishing activity; exceptions during setup
     * or showNow are logged, not thrown.
     */
    public static void show(BaseActivity activity, String data, boolean isBundle, String trackPosition,
                            ActionHandler actionHandler){
        try {
            if (null == activity || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            BundleDialog dialog = new BundleDialog();
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (actionHandler!=null){
                        actionHandler.sendEmptyMessage(0);
                    }
                }
            });
            // get is called while the local variable still holds the dialog strongly, so it
            // returns that same instance.
            WeakReference<BundleDialog> dialodRef = new WeakReference<>(dialog);
            BundleDialog bundleDialog = dialodRef.get();
            Bundle bundle = new Bundle();
            bundle.putString(dataKeyName,data);
            bundle.putBoolean(bundleKeyName,isBundle);
            bundle.putString(trackKeyName,trackPosition);
            bundleDialog.setArguments(bundle);
            bundleDialog.setDialogCancelable(false);
            bundleDialog.setWidthPercent(0.9f);
            if (!activity.getSupportFragmentManager().isDestroyed()) {
                // showNow commits synchronously, so the dialog is attached before this method
                // returns.
                bundleDialog.showNow(activity.getSupportFragmentManager(), "bundle_dialog");
            }
        }catch (Exception e){
            ExceptionLogger.logError(e);
        }
    }


    @Override
    public void onDestroy() {
        // Deleting an observer that was never added has no effect, so this is fine after a failed
        // bind.
        GoogleRechargeObservable.getInstance().deleteObserver(payObserver);
        payObserver = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.bundle_dialog_layout;
    }

    @Override
    public void initView(View view) {
        // Without arguments there is nothing to bind, so the dialog closes at once.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        // 绑定数据
        if (viewBinder == null) {
            viewBinder = new BundleViewBinder();
        }
        viewBinder.bindView(view);
        viewBinder.setCloseListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // The flag defaults to true, so a missing flag selects the bundle path.
        boolean isBundle = getArguments().getBoolean(bundleKeyName,true);
        trackPosition = getArguments().getString(trackKeyName,"");
        if (isBundle){
            // A false result means the dialog already dismissed itself, so the pay observer is not
            // registered.
            if (!bindAlertBundle()){
                return;
            }
        }else {
            if (!bindAlertCoin()){
                return;
            }
        }

        GoogleRechargeObservable.getInstance().addObserver(payObserver);
    }

}
