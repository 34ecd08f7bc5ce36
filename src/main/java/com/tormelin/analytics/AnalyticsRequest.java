/*
 * Uploads a tracking record for an action id as an HTTP request. The send overloads fill missing
 * values with null and all end in sendAll, which maps cls, resId, classId, position and area onto
 * the S0, S1, F0, F1 and S2 slots of a RequestBuilder. execute puts the action and S0 on the URL
 * writer, and puts every other non-empty slot in the POST body map, or on the URL when post is
 * off. An S0 longer than 500 characters is cut, logged, and also sent whole under S00.
 */
package com.tormelin.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.net.JsonBaseDataResolver;

import java.util.HashMap;

import util.StringUtils;
import request.NetWriter;

/**
 * 标准协议（3500） 数据统计上传
 */

public class AnalyticsRequest {

    /**
     * Length cap for S0 only; the other slots are sent at any length.
     */
    public static final int MAX_S0_LENGTH = 500;

    static String TAG = "Analytics_3500";

    public static void send(String actionId, String cls) {
        send(actionId, cls, null);
    }

    public static void send(String actionId, String cls, String resId) {
        send(actionId, cls, resId, null);
    }

    public static void send(String actionId, String cls, String resId, String classId) {
        sendWithListener(actionId, cls, resId, classId, null, null);
    }

    public static void sendWithListener(String actionId, String cls, String resId, String classId, HttpCallback<BaseData<Object>> callback) {
        sendWithListener(actionId, cls, resId, classId, null, callback);
    }

    public static void send(String actionId, String cls, String resId, String classId, String position) {
        sendWithListener(actionId, cls, resId, classId, position, null);
    }

    public static void sendWithListener(String actionId, String cls, String resId, String classId, String position, HttpCallback<BaseData<Object>> callback) {
        sendAll(actionId, cls, resId, classId, position, null, callback);
    }

    public static void sendAll(String actionId, String cls, String resId, String classId, String position, String area, HttpCallback<BaseData<Object>> callback) {
        // Overloads that lack a field pass null, and putParam skips null or empty values, so those
        // slots are simply absent.
        new RequestBuilder(actionId).setS0(cls).setS1(resId).setF0(classId).setF1(position).setS2(area).setListener(callback).execute();
    }

    public static class RequestBuilder {
        private final String action;

        /**
         * With false, the slots that putParam handles go on the URL instead of the body map;
         * action and S0 are on the URL either way.
         */
        private boolean post = true;
        private String s0;
        private String s1;
        private String s2;
        private String s3;
        private String s4;

        private String f0;
        private String f1;
        private String f2;
        private String f3;

        private HttpCallback<BaseData<Object>> listener;

        public RequestBuilder(String action) {
            this.action = action;
        }

        /**
         * Null or empty values are skipped; post decides between the body map and the URL writer.
         */
        private static void putParam(@NonNull NetWriter netWriter, @NonNull HashMap<String, Object> data, boolean post, String key, String value) {
            if (StringUtils.isEmpty(value)) return;

            if (post) {
                data.put(key, value);
            } else {
                netWriter.addParam(key, value);
            }
        }

        public RequestBuilder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public RequestBuilder setS0(String s0) {
            this.s0 = s0;
            return this;
        }

        public RequestBuilder setS1(String s1) {
            this.s1 = s1;
            return this;
        }

        public RequestBuilder setS2(String s2) {
            this.s2 = s2;
            return this;
        }

        public RequestBuilder setS3(String s3) {
            this.s3 = s3;
            return this;
        }

        public RequestBuilder setS4(String s4) {
            this.s4 = s4;
            return this;
        }

        public RequestBuilder setF0(String f0) {
            this.f0 = f0;
            return this;
        }

        public RequestBuilder setF1(String f1) {
            this.f1 = f1;
            return this;
        }

        public RequestBuilder setF2(String f2) {
            this.f2 = f2;
            return this;
        }

        public RequestBuilder setF3(String f3) {
            this.f3 = f3;
            return this;
        }

        public RequestBuilder setListener(HttpCallback<BaseData<Object>> l) {
            this.listener = l;
            return this;
        }

        public void execute() {
            // The sync flag given to the builder is true exactly when execute runs off the main
            // thread.
            boolean onMainThread = DeviceUtils.isOnMainThread();

            NetWriter netWriter = new NetWriter();
            netWriter.addParam(AnalyticsHooks.ACTION_KEY, action);

            HashMap<String, Object> data = new HashMap<>();

            boolean attachS00 = false;
            String s0Value = s0;
            // Example: a 620-character S0 sends its first 500 characters as S0, logs an exception
            // with the full text, and later adds all 620 under S00; an S0 of exactly 500 is sent
            // unchanged with no S00.
            if (!StringUtils.isEmpty(s0)) {
                if (s0.length() > MAX_S0_LENGTH) {// 最长500
                    attachS00 = true;
                    s0Value = s0.substring(0, MAX_S0_LENGTH);
                    LogHelper.logException(new Exception("the parameter ‘S0' in 3500 too long, truncated to " + MAX_S0_LENGTH + " :" + s0));
                }

                // S0 goes on the URL writer even for POST, unlike the slots below.
                netWriter.addParam(AnalyticsHooks.S0_KEY, s0Value);// 发送给服务器
            }

            putParam(netWriter, data, post, AnalyticsHooks.S1_KEY, s1);
            putParam(netWriter, data, post, AnalyticsHooks.S2_KEY, s2);
            putParam(netWriter, data, post, AnalyticsHooks.S3_KEY, s3);
            putParam(netWriter, data, post, AnalyticsHooks.S4_KEY, s4);

            putParam(netWriter, data, post, AnalyticsHooks.F0_KEY, f0);
            putParam(netWriter, data, post, AnalyticsHooks.F1_KEY, f1);
            putParam(netWriter, data, post, AnalyticsHooks.F2_KEY, f2);
            putParam(netWriter, data, post, AnalyticsHooks.F3_KEY, f3);
            //S00 超长的保存下
            if (attachS00)
                putParam(netWriter, data, post, AnalyticsHooks.S00_KEY, s0);

            // For both methods the builder gets the URL writer, a JSON base-data resolver and the
            // forced pull flag; the callback is attached only when one was set.
            HttpHelper.Builder builder = HttpHelper.Companion.getClient().newBuilder().setDataClass(Object.class).setSync(!onMainThread).setTag(3500).setUrlBuilder(netWriter).setTag(3500).setForcePull(true).setResolverClass(JsonBaseDataResolver.class);

            if (listener != null) {
                builder.setCallback(listener);
            }

            // Only POST attaches the body map; with GET the map stays empty because putParam wrote
            // to the URL instead.
            if (post) {
                builder.setParams(data);
                builder.post();
            } else {
                builder.get();
            }
        }
    }

    public static void onError(Throwable throwable, Bundle bundle) {

    }
}
