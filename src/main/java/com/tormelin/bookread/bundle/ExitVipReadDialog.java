/*
 * Dialog offering a super-VIP item when the reader leaves TextViewerActivity. It is built from a
 * ReturnRecommend400265 and reports back through an ExitReadingPopupWindow.ExitListener. show
 * copies the item and pay-info list into fields before the fragment is shown, and initView merges
 * the first pay-info entry into the item and binds both to ExitVipViewBinder. The dialog watches
 * GoogleRechargeObservable from onCreate to onDestroy and forwards each notification to the
 * listener as onPaySuccess, without dismissing itself.
 */
package com.tormelin.bookread.bundle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.tormelin.beandata.readend.ReturnRecommend400265;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.ExitReadingPopupWindow;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.PayItemUtils;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ExitVipReadDialog extends BaseDialogFragment {
    public ExitVipViewBinder viewBinder;
    private ExitReadingPopupWindow.ExitListener listener;

    private ArrayList<ThirdPayInfo> payInfoList;
    private StoreSvipDto svipItem;



    /**
     * Returns null when the activity is invalid, and returns the dialog unshown when its fragment
     * manager is destroyed. show posts a transaction, so unlike showNow the dialog is attached
     * later.
     */
    public static ExitVipReadDialog show(TextViewerActivity activity, ExitReadingPopupWindow.ExitListener listener, ReturnRecommend400265 returnRecommend400265) {
        if (ActivityUtils.isActivityInvalid(activity)) return null;

        ExitVipReadDialog dialog = new ExitVipReadDialog();
        dialog.setDialogCancelable(true);
        dialog.setFullWidth(true);
        dialog.setListener(listener);
        dialog.setSvipItem(returnRecommend400265.svipItem);
        dialog.setPayInfoList(returnRecommend400265.payInfoList);

        if (!activity.getSupportFragmentManager().isDestroyed())
            dialog.show(activity.getSupportFragmentManager(), "exit_vip_read_dialog");
        return dialog;
    }

    /**
     * Removes the dialog by its tag with a plain commit rather than dismiss; it does nothing when
     * no fragment has that tag.
     */
    public static void dismissIfShowing(TextViewerActivity activity) {
        if (ActivityUtils.isActivityInvalid(activity)) return;

        if (!activity.getSupportFragmentManager().isDestroyed()) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("exit_vip_read_dialog");
            if (fragment == null) return;

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than initView means payment notifications reach the
        // listener for the fragment's whole lifetime, paired with the removal in onDestroy.
        GoogleRechargeObservable.getInstance().addObserver(observer);
    }

    private Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (listener != null)
                listener.onPaySuccess();
        }
    };

    @Override
    public void onDestroy() {
        GoogleRechargeObservable.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    @Override
    public void initView(View view) {
        // Touches outside do not close the dialog, and the key listener below consumes the back
        // key's down event.
        setOutsideCancelable(false);
        getDialog().setOnKeyListener((dialog,keyCode,event)-> {
            return isBackKey(dialog,keyCode,event);
        });

        viewBinder = new ExitVipViewBinder(view);

        viewBinder.setupViews();

        // The merged item overwrites svipItem, so getSvipItem afterwards returns the item with the
        // pay info applied.
        if (payInfoList != null && !payInfoList.isEmpty()) {
            svipItem = PayItemUtils.applyPayInfoToSvip(payInfoList.get(0), svipItem);
        }
        viewBinder.bindSvipItem(svipItem);
        viewBinder.setPayInfoList(payInfoList);

        viewBinder.setExitClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Only reports the exit click; the dialog itself is not dismissed here.
                if (listener != null)
                    listener.onExitClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Returns true for the back key's ACTION_DOWN, marking that event as handled; other keys and
     * actions return false and get the dialog's default handling.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event){
        if (keyCode== KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bundle_exit_vip_dialog_layout;
    }


    public ExitReadingPopupWindow.ExitListener getListener() {
        return listener;
    }

    public ArrayList<ThirdPayInfo> getPayInfoList() {
        return payInfoList;
    }

    public StoreSvipDto getSvipItem() {
        return svipItem;
    }

    public void setListener(ExitReadingPopupWindow.ExitListener listener) {
        this.listener = listener;
    }

    public void setPayInfoList(ArrayList<ThirdPayInfo> payInfoList) {
        this.payInfoList = payInfoList;
    }

    public void setSvipItem(StoreSvipDto svipItem) {
        this.svipItem = svipItem;
    }
}
