/*
 * Sends the three email binding requests (bind, verify, comment bind) through one shared HTTP
 * client and reports each outcome to an optional callback. A request succeeds only when the server
 * status is 10000; otherwise the server description goes to the callback. On a transport failure
 * the callback receives the numeric error code as a string. Each server description is then also
 * shown as a toast. cancel calls cancelAll on the same client that every request uses.
 */
package com.tormelin.reader.email;

import request.RequestBuilder;

import androidx.annotation.Nullable;

import com.tormelin.beandata.Response_50058;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.R;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.VerifyCallback;

public class EmailBindRepository {

    /**
     * The client is fetched once at construction and reused by every request and by cancel.
     */
    private HttpHelper httpHelper = HttpHelper.Companion.getClient();

    /**
     * 绑定邮箱接口
     */
    public void bindEmail(String email, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        // Every request also sends IsCommentBind = 1.
        builder.addParam("Email", email);
        builder.addParam("IsCommentBind", 1);
        // The request code given to buildUrl is passed again to setRequestCode, here 50057.
        String param = builder.buildUrl(50057);
        httpHelper.newBuilder()
                .setResponseClass(Void.class)
                .setUrl(param)
                .setRequestCode(50057)
                .setShowLoading(true)
                .setCallback(new HttpCallback<BaseData<Void>>() {

                    @Override
                    public void onPulled(@Nullable BaseData<Void> ndData) {
                        // A null callback is allowed; the request still runs and the toast still
                        // appears.
                        if (ndData.StatusCode == 10000) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(ndData.Description);
                            }
                        }
                        // The toast comes after the callback, with the same server text on success
                        // and on failure.
                        ToastUtil.showToast(ndData.Description);
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            // On a transport failure the callback gets the numeric code as text,
                            // such as "404", instead of a server message, while the user sees the
                            // generic network message.
                            callback.onError(String.valueOf(code));
                        }
                    }
                })
                .execute();
    }

    /**
     * 绑定评论的接口
     */
    public void bindComment(BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("IsCommentBind", 1);
        // Comment binding sends only IsCommentBind, with no email or code, under request code
        // 50059.
        String param = builder.buildUrl(50059);
        httpHelper.newBuilder()
                .setResponseClass(Void.class)
                .setUrl(param)
                .setRequestCode(50059)
                .setShowLoading(true)
                .setCallback(new HttpCallback<BaseData<Void>>() {

                    @Override
                    public void onPulled(@Nullable BaseData<Void> ndData) {
                        if (ndData.StatusCode == 10000) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(ndData.Description);
                            }
                        }
                        ToastUtil.showToast(ndData.Description);
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(String.valueOf(code));
                        }
                    }
                })
                .execute();
    }


    public void cancel() {
        // Calls cancelAll on the shared client, the same one all three requests use.
        if (httpHelper != null)
            httpHelper.cancelAll();
    }

    /**
     * 验证邮箱接口 【用于绑定邮箱】
     */
    public void verifyEmail(String email, String codeNum, VerifyCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("Email", email);
        builder.addParam("VerifyCode", codeNum);
        builder.addParam("IsCommentBind", 1);
        // Verification sends the email and the entered code together, under request code 50058.
        String param = builder.buildUrl(50058);
        httpHelper.newBuilder()
                .setResponseClass(Response_50058.class)
                .setUrl(param)
                .setRequestCode(50058)
                .setShowLoading(true)
                .setCallback(new HttpCallback<BaseData<Response_50058>>() {

                    @Override
                    public void onPulled(@Nullable BaseData<Response_50058> ndData) {
                        if (ndData.StatusCode == 10000) {
                            if (callback != null) {
                                // Only this request parses a body, and its Response_50058 is
                                // passed to the success callback.
                                callback.onSuccess(ndData.get());
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(ndData.Description);
                            }
                        }
                        ToastUtil.showToast(ndData.Description);
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(String.valueOf(code));
                        }
                    }
                })
                .execute();
    }


}
