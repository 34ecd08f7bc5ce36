/*
 * Collects request settings through chained setters and hands them unchanged to a new RestClient
 * when build or get is called. The short-named methods such as url, file or sync are aliases that
 * forward to a set method. Several fields hold a type that differs from what their names suggest;
 * for example, file stores into tag and sync stores into cacheEnabled. Nothing is validated, and
 * the map references passed in are the same ones given to RestClient.
 */
package com.tormelin.net.retrofit;

import body.BodyCreator;
import listener.FailureCallback;
import listener.ProgressListener;
import listener.RequestListener;
import listener.ResponseListener;
import listener.ResultCallback;

import java.util.HashMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RequestBuilder {

    @Nullable
    private String url;

    @Nullable
    private HashMap<String, Object> params;

    @Nullable
    private HashMap<String, String> headers;

    /**
     * Holds the BodyCreator passed to bodyCreator or setCallbackExecutor.
     */
    @Nullable
    private BodyCreator callbackExecutor;

    /**
     * Holds the RequestListener passed to requestListener or setConverter.
     */
    @Nullable
    private RequestListener converter;

    @Nullable
    private ResponseListener listener;

    /**
     * Holds the ProgressListener passed to progressListener or setDispatcher.
     */
    @Nullable
    private ProgressListener dispatcher;

    /**
     * Holds the ResultCallback passed to fileSuccessListener or setCache.
     */
    @Nullable
    private ResultCallback cache;

    /**
     * Starts as FALSE while every other field starts as null; because its only setter takes a
     * primitive, this field is never null.
     */
    @Nullable
    private Boolean cacheEnabled = Boolean.FALSE;

    /**
     * Holds the FailureCallback passed to failureCallback or setClient.
     */
    @Nullable
    private FailureCallback client;

    @Nullable
    private String tag;

    /**
     * Stays null unless setRetry is called, so by default RestClient receives null here, not
     * false.
     */
    @Nullable
    private Boolean retry;


    public RequestBuilder() {
    }

    @NonNull
    public final RequestBuilder setClient(@Nullable FailureCallback client) {
        this.client = client;
        return this;
    }


    @NonNull
    public final RequestBuilder setCallbackExecutor(@Nullable BodyCreator callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
        return this;
    }

    @NonNull
    public final RequestBuilder setRetry(@Nullable Boolean retry) {
        this.retry = retry;
        return this;
    }


    /**
     * The primitive argument is autoboxed into the Boolean field; sync(true) reaches this method
     * and stores TRUE.
     */
    @NonNull
    public final RequestBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    @NonNull
    public final RequestBuilder setTag(@Nullable String tag) {
        this.tag = tag;
        return this;
    }

    @NonNull
    public final RequestBuilder setDispatcher(@Nullable ProgressListener dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }


    @NonNull
    public final RequestBuilder setCache(@Nullable ResultCallback cache) {
        this.cache = cache;
        return this;
    }

    @NonNull
    public final RequestBuilder setListener(@Nullable ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    public final RequestBuilder setConverter(@Nullable RequestListener converter) {
        this.converter = converter;
        return this;
    }

    @NonNull
    public final RequestBuilder setUrl(@Nullable String url) {
        this.url = url;
        return this;
    }


    @NonNull
    public final RequestBuilder setParams(@Nullable HashMap<String, Object> params) {
        this.params = params;
        return this;
    }

    @NonNull
    public final RequestBuilder setHeaders(@Nullable HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @NonNull
    public final RequestBuilder url(@Nullable String url) {
        return setUrl(url);
    }

    @NonNull
    public final RequestBuilder params(@Nullable HashMap<String, Object> params) {
        return setParams(params);
    }

    @NonNull
    public final RequestBuilder headers(@Nullable HashMap<String, String> headers) {
        return setHeaders(headers);
    }

    @NonNull
    public final RequestBuilder bodyCreator(@Nullable BodyCreator bodyCreator) {
        return setCallbackExecutor(bodyCreator);
    }

    @NonNull
    public final RequestBuilder sync(boolean sync) {
        return setCacheEnabled(sync);
    }

    /** The file a download is saved to; it travels as the request's tag. */
    @NonNull
    public final RequestBuilder file(@Nullable String path) {
        return setTag(path);
    }

    @NonNull
    public final RequestBuilder requestListener(@Nullable RequestListener listener) {
        return setConverter(listener);
    }

    @NonNull
    public final RequestBuilder responseListener(@Nullable ResponseListener listener) {
        return setListener(listener);
    }

    @NonNull
    public final RequestBuilder fileSuccessListener(@Nullable ResultCallback callback) {
        return setCache(callback);
    }

    @NonNull
    public final RequestBuilder failureCallback(@Nullable FailureCallback callback) {
        return setClient(callback);
    }

    @NonNull
    public final RequestBuilder progressListener(@Nullable ProgressListener listener) {
        return setDispatcher(listener);
    }

    /**
     * Same as build. Each call creates a new RestClient from the current field values, so the
     * builder can be changed and built again.
     */
    @NonNull
    public final RestClient get() {
        return build();
    }

    @NonNull
    public final RestClient build() {
        // The argument order must match RestClient's constructor. Both url and tag are Strings,
        // and cacheEnabled and retry are both Booleans, so swapping either pair would still
        // compile but would pass the values to the wrong parameters.
        return new RestClient(
                this.params,
                this.headers,
                this.url,
                this.converter,
                this.listener,
                this.cache,
                this.client,
                this.dispatcher,
                this.cacheEnabled,
                this.callbackExecutor,
                this.tag,
                this.retry
        );
    }

}
