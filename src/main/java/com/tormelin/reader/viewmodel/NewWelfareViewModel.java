/*
 * Keeps the welfare page state (response 3901) in one LiveData and runs the signed requests that
 * change it. loadWelfare fills the holder. completeDayTask, loadNoviceFirstInfo and
 * toggleDayTaskCarousel then read the current value, patch it in place after a 10000 status, and
 * set the same object again so observers are notified. Those three need a value from loadWelfare
 * first: without one, the last two return before sending, and completeDayTask skips the list
 * update. addToBookshelf stands apart and reports through its callback instead.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;
import request.RequestCodes;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.newwelfare.DayTaskContentInfo;
import com.tormelin.beandata.newwelfare.Response_3901;
import com.tormelin.beandata.newwelfare.Response_3902;
import com.tormelin.beandata.newwelfare.Response_3903;
import com.tormelin.commonlib.AppGlobal;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;

import java.util.List;

public class NewWelfareViewModel extends BaseViewModel {
    private MutableLiveData<Response_3901> welfareLiveData;

    //更新每日任务 request==3903
    public void completeDayTask(DayTaskContentInfo task) {

        // Only tasks with showType 2 are sent; null or any other showType returns with no request
        // and no callback.
        if (task == null) {
            return;
        } else if (task.showType != 2) {
            return;
        }
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("TaskId", task.id);
        String url = builder.buildUrl(3903);

        httpHelper.newRequest().responseType(Response_3903.class).url(url).requestCode(3903).needSign(true).callback(new HttpCallback<BaseData<Response_3903>>() {
            @Override
            public void onPulled(BaseData<Response_3903> ndData) {
                // The server description is toasted for every pulled response, before the status
                // is checked.
                ToastUtil.show(ndData.Description);
                Response_3903 response = ndData.get();
                if (10000 == ndData.StatusCode && response != null) {
                    //刷新列表
                    try {
                        Response_3901 welfareValue = getWelfareLiveData().getValue();
                        if (welfareValue != null) {
                            List<DayTaskContentInfo> dayTaskContentInfos = welfareValue.noviceSecondInfo.dayTaskContentInfo;
                            // The returned task replaces the tapped one at the same index, which
                            // keeps the list order; the lookup depends on the task's equals. If
                            // the task is absent, indexOf gives -1, remove throws, and the catch
                            // logs it, so the list stays as it was.
                            int idx = dayTaskContentInfos.indexOf(task);
                            dayTaskContentInfos.remove(idx);
                            dayTaskContentInfos.add(idx, response.dayTaskContent);
                            getWelfareLiveData().setValue(welfareValue);
                        }
                    } catch (Exception e) {
                        LogUtils.printException(e);
                    }
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
            }
        }).execute();
    }


    //领取新手奖励
    public void loadNoviceFirstInfo() {
        // The value is read now and captured by the callback, so the response is merged into this
        // object even if the holder gets a new value before the response arrives.
        Response_3901 welfareValue = getWelfareLiveData().getValue();
        if (welfareValue == null) return;

        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(3902);

        httpHelper.newRequest().responseType(Response_3902.class).url(url).requestCode(3902).needSign(true).callback(new HttpCallback<BaseData<Response_3902>>() {
            @Override
            public void onPulled(BaseData<Response_3902> ndData) {
                if (10000 == ndData.StatusCode && ndData.get() != null) {

                    // Only these four fields of noviceFirstInfo are copied from response 3902; the
                    // rest of the welfare state is kept.
                    welfareValue.noviceFirstInfo.isGet = ndData.get().isGet;
                    welfareValue.noviceFirstInfo.surplusTime = ndData.get().surplusTime;
                    welfareValue.noviceFirstInfo.surplusTimeStr = ndData.get().surplusTimeStr;
                    welfareValue.noviceFirstInfo.surplusTitle = ndData.get().surplusTitle;
                    getWelfareLiveData().setValue(welfareValue);

                }
                // Toasted after the status check, whatever the status was.
                ToastUtil.show(ndData.Description);
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
            }
        }).execute();
    }

    //开启/关闭 每日任务
    public void toggleDayTaskCarousel() {
        Response_3901 welfareValue = getWelfareLiveData().getValue();
        if (welfareValue == null) return;

        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(3904);

        // The 3904 response has no body (Void), so the new state is computed locally.
        httpHelper.newRequest().responseType(Void.class).url(url).requestCode(3904).needSign(true).callback(new HttpCallback<BaseData<Void>>() {
            @Override
            public void onPulled(BaseData<Void> ndData) {
                if (10000 == ndData.StatusCode) {
                    // Flips isOpen only after a 10000 status, so a failed request leaves the
                    // stored flag unchanged.
                    welfareValue.noviceSecondInfo.dayTaskCarouselInfo.isOpen = !welfareValue.noviceSecondInfo.dayTaskCarouselInfo.isOpen;
                    getWelfareLiveData().setValue(welfareValue);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                // Sets the unchanged value again so observers are notified once more with the
                // state as it was before the call.
                getWelfareLiveData().setValue(welfareValue);
            }
        }).execute();
    }


    public MutableLiveData<Response_3901> getWelfareLiveData() {
        if (welfareLiveData == null) {
            welfareLiveData = new MutableLiveData<>();
        }
        return welfareLiveData;
    }

    public void loadWelfare() {
        // With no logged-in user nothing is sent and the holder keeps its old value.
        if(UserManager.getInstance().getUser() == null){
            return;
        }
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("userid" , UserManager.getInstance().getUser().userId);
        String url = builder.buildUrl(3901);

        httpHelper.newRequest().responseType(Response_3901.class).url(url).requestCode(3901).needSign(true).callback(new HttpCallback<BaseData<Response_3901>>() {
            @Override
            public void onPulled(BaseData<Response_3901> ndData) {
                // A null response publishes null; a non-null one publishes ndData.get() whatever
                // its status.
                if (ndData != null) {
                    ToastUtil.show(ndData.Description);
                    getWelfareLiveData().setValue(ndData.get());
                } else {
                    getWelfareLiveData().setValue(null);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
            }
        }).execute();
    }

    // 加入书架
    public void addToBookshelf(String bookId, BindCallback callback) {

        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        String url = builder.buildUrl(RequestCodes.ADD_BOOK_SHELF);

        httpHelper.newRequest().responseType(Void.class).url(url).requestCode(RequestCodes.ADD_BOOK_SHELF).needSign(true).callback(new HttpCallback<BaseData<Void>>() {
            @Override
            public void onPulled(BaseData<Void> ndData) {
                // Toasted before the status check, so the user sees the server description on
                // success and failure alike.
                ToastUtil.show(ndData.Description);
                if (10000 == ndData.StatusCode) {

                    // The analytics event is logged only for status 10000, and before the caller's
                    // callback runs.
                    AnalyticsManager.getAnalyticsApi().logEvent("AddToBookshelf");
                    //可能为null，需要检查
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        // Any other status passes the generic data_exception text to the callback,
                        // not the server description.
                        callback.onError(AppGlobal.context.getString(R.string.data_exception));
                    }
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                //可能为null，需要检查
                if (callback != null) {
                    callback.onError(AppGlobal.context.getString(R.string.data_exception));
                }
            }
        }).execute();
    }
}
