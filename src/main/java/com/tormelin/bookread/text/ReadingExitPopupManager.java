/*
 * Chooses and shows the popup that appears when the user leaves the reader, holding at most one
 * PopupWindow and one dialog fragment. showExitPopup tries three cases in order: a buy-now dialog,
 * a recharge dialog for preview chapters, then a return-push popup whose data is found on a
 * background thread and shown on the main thread. dismiss closes both and increments a counter; a
 * pending return-push lookup compares it with the value it started with and gives up if a dismiss
 * came in between. Results reach the caller through ExitListener, with onExitDismiss when a popup
 * closes or the return-push path has nothing to show.
 */
package com.tormelin.bookread.text;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.tormelin.beandata.TagChargeInfoDto;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.beandata.readend.Response_400265;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowDialog;
import com.tormelin.commonlib.common.DownUpPopupWindow;
import com.tormelin.commonlib.common.TimeUtils;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.frame.dialogfragment.DialogFragmentHelper;
import com.tormelin.netprotocol.Response_200186;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.recharge.RechargeDiscountHelper;
import com.tormelin.recharge.RechargeInfo;
import com.tormelin.recharge.RechargePopDialog;
import com.tormelin.recharge.RechargePopListener;

import java.lang.ref.WeakReference;

public class ReadingExitPopupManager {
    private DownUpPopupWindow popupWindow;
    private BaseDialogFragment dialogFragment;
    /**
     * Return-push data set from outside; when present it is used instead of the cached copy on
     * disk.
     */
    private Response_500431 response;
    /**
     * Incremented by each dismiss; showExitPopup captures it to detect a dismiss during its
     * background lookup.
     */
    private int dismissCount;

    public boolean isPopupShowing() {
        // A dialog counts only once its Dialog exists and is showing, so hasDialog can be true
        // while this is still false.
        return (popupWindow != null && popupWindow.isShowing()) || (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing());
    }

    public boolean hasDialog() {
        return dialogFragment != null;
    }

    public void dismiss(TextViewerActivity activity) {
        // Incremented first, so a return-push show already queued sees a different token and does
        // nothing.
        dismissCount++;
        //关闭PopupWindow
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        //关闭Dialog
        if (dialogFragment != null) {
            dialogFragment.dismissSafely(activity);
        }
        dialogFragment = null;
    }

    public void setResponse(Response_500431 response) {
        this.response = response;
    }

    public void showExitPopup(TextViewerActivity activity,
                              BookChapterInfo chapterInfo,
                              boolean hasPreview, boolean hasEnoughMoney,
                              boolean preload, ReturnPushManager manager,
                              ExitReadingPopupWindow.ExitListener exitListener) {
        // With no ReturnPushManager nothing is shown and the listener is not called.
        if (manager == null) {
            return;
        }

        final Response_400265 buyNowData = manager.readEndResponse;
        // hasBuyNow needs readEndResponse; tag charge info is taken only when that response has
        // isShow set.
        final boolean hasBuyNow = buyNowData != null && buyNowData.hasBuyNow;
        final TagChargeInfoDto tagChargeInfoDto = buyNowData != null && buyNowData.isShow ? buyNowData.tagChargeInfo : null;
        final Response_200186 commonExitData = manager.exitPopResponse;
        // The buy-now dialog wins when the exit data carries buyNowBackPop and the balance is not
        // enough, whatever hasPreview is.
        if (hasBuyNow && commonExitData != null && commonExitData.buyNowBackPop != null && !hasEnoughMoney) {
            ChargeBuyNowDialog dialog = new ChargeBuyNowDialog();
            ChargeBuyNowCallback callback = new ChargeBuyNowCallback() {
                @Override
                public void onRechargeResult(GoogleRechargeObservable.GoogleResult result) {
                    if (activity != null) {
                        activity.onRechargeResult(result);
                    }
                }

                @Override
                public void onRechargeCancel() {

                }
            };
            // The dialog content is built in the updater with the activity it receives and shown
            // under the tag "chargeBuyNow"; closing it calls onExitDismiss.
            DialogFragmentHelper.showWithUpdater(activity, dialog, new DialogFragmentHelper.DialogUpdater<ChargeBuyNowDialog>() {
                @Override
                public void update(@NonNull FragmentActivity activity, @NonNull ChargeBuyNowDialog dialogFragment) {
                    ChargeBuyNowDialog.ChargeBuyNowContent content = new ChargeBuyNowDialog.ChargeBuyNowContent(activity);
                    content.setData(commonExitData.buyNowBackPop);
                    content.setCallback(callback);
                    content.setDismissListener(new ChargeBuyNowDialog.ChargeBuyNowDismissListener() {
                        @Override
                        public void onClose() {
                            exitListener.onExitDismiss();
                        }
                    });
                    dialogFragment.setViewHolder(content);
                }
            }, "chargeBuyNow");

            // Kept so dismiss and hasDialog see this dialog; the method returns without touching
            // popupWindow.
            this.dialogFragment = dialog;

            return;
        }
        //余额不足且当前章节是试读章时弹充值弹窗
        if (tagChargeInfoDto != null && hasPreview && !hasEnoughMoney && TimeUtils.isValidTime(tagChargeInfoDto.utcDateTimeStamp)) {
            RechargeInfo rechargeInfo = RechargeInfo.Companion.fromTagInfo(tagChargeInfoDto);
            // When fromTagInfo returns null, this branch is skipped and the return-push path below
            // runs instead.
            if (rechargeInfo != null) {
                this.dialogFragment = RechargePopDialog.Companion.show(activity, rechargeInfo, RechargeDiscountHelper.RETURN_PUSH_POSITION, new RechargePopListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm reports onRecharged before onExitConfirm; close reports onCancel
                        // before onExitDismiss.
                        exitListener.onRecharged();
                        exitListener.onExitConfirm();
                    }

                    @Override
                    public void onClose() {
                        exitListener.onCancel();
                        exitListener.onExitDismiss();
                    }
                });
                return;
            }
        }

        // Weak references keep the background task from holding the activity and listener; if
        // either was collected the task ends and nothing is reported.
        final WeakReference<ExitReadingPopupWindow.ExitListener> listenerRef = new WeakReference<ExitReadingPopupWindow.ExitListener>(exitListener);
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<TextViewerActivity>(activity);
        // Example: dismissCount is 2 here; a dismiss before the main-thread step makes it 3, and
        // that step returns without showing anything.
        final int token = dismissCount;

        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final TextViewerActivity innerActivity = activityRef.get();
                if (innerActivity == null) {
                    return;
                }

                final ExitReadingPopupWindow.ExitListener listener = listenerRef.get();
                if (listener == null) {
                    return;
                }

                Response_500431.ReturnPush returnPush = null;
                // Data is looked up only when no popup exists yet and the chapter is neither a
                // preview nor preloaded; otherwise returnPush stays null and any existing popup is
                // reused.
                if (popupWindow == null && !hasPreview && !preload) {
                    //获取本地兜底返回弹窗信息
                    final BaseData<Response_500431> cpBaseData = HttpCacheHelper.Companion.getInstance().setResponseType(Response_500431.class).setFromCache(true)
                            .setCachePath(StorageUtil.getFilePath(String.format("/temp/%1$s.dat", Integer.valueOf(500431)))).load();
                    // The cached file at /temp/500431.dat is read before this check, but it is
                    // used only when no response was set.
                    if (response != null) {
                        returnPush = response.returnPush;
                    } else if (cpBaseData != null && cpBaseData.get() != null) {
                        returnPush = cpBaseData.get().returnPush;
                    }

                }
                // A returnPush with isShow false is treated the same as having none.
                final Response_500431.ReturnPush pushToShow = returnPush != null && returnPush.isShow ? returnPush : null;

                // If the activity is finishing, nothing is posted and the listener is not called
                // at all.
                if (!innerActivity.isFinishing() && !innerActivity.isDestroyed()) {
                    ClickUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops this show when dismiss ran after showExitPopup captured its
                            // token.
                            if (token != dismissCount) {
                                return;
                            }
                            // The popup is built only once; later calls reuse and show the same
                            // instance.
                            if (popupWindow == null && pushToShow != null) {
                                try {
                                    // Construction happens on the main thread; if it throws, the
                                    // listener is told once.
                                    popupWindow = new ExitReadingPopupWindow(innerActivity, chapterInfo.bookId, pushToShow, listener);
                                } catch (Throwable e) {
                                    listener.onExitDismiss();
                                    return;
                                }
                            }
                            if (popupWindow != null) {
                                popupWindow.show();
                            } else {
                                // With no popup to show, onExitDismiss lets the caller go on with
                                // the exit.
                                listener.onExitDismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /** The user leaves the reader from the exit popup: it is closed and so is the reader. */
    public void exit(TextViewerActivity activity) {
        // dismiss also increments the counter, so a return-push show still pending is dropped
        // before the activity finishes.
        dismiss(activity);
        activity.finish();
    }
}
