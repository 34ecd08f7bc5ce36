package com.tormelin.net.retrofit;

import body.BodyCreator;
import listener.FailureCallback;
import listener.ProgressListener;
import listener.RequestListener;
import listener.ResponseListener;
import listener.ResultCallback;

import java.util.HashMap;

import nullness.NonNull2;
import nullness.Nullable2;

/**
 * Collects request settings for a RestClient. Any field may be left null, and build passes every
 * value through unchanged.
 */
public final class RequestBuilder {

    @Nullable2
    private String url;

    @Nullable2
    private HashMap<String, Object> params;

    @Nullable2
    private HashMap<String, String> headers;

    @Nullable2
    private BodyCreator callbackExecutor;

    @Nullable2
    private RequestListener converter;

    @Nullable2
    private ResponseListener listener;

    @Nullable2
    private ProgressListener dispatcher;

    @Nullable2
    private ResultCallback cache;

    /**
     * Starts as FALSE rather than null, so caching stays off unless setCacheEnabled is called.
     * That setter takes a primitive boolean, so this field can never be set back to null.
     */
    @Nullable2
    private Boolean cacheEnabled = Boolean.FALSE;

    @Nullable2
    private FailureCallback client;

    @Nullable2
    private String tag;

    /**
     * Unlike cacheEnabled, retry has no default and stays null until setRetry is called.
     */
    @Nullable2
    private Boolean retry;


    public RequestBuilder() {
    }

    @NonNull2
    public final RequestBuilder setClient(@Nullable2 FailureCallback client) {
        this.client = client;
        return this;
    }


    @NonNull2
    public final RequestBuilder setCallbackExecutor(@Nullable2 BodyCreator callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
        return this;
    }

    @NonNull2
    public final RequestBuilder setRetry(@Nullable2 Boolean retry) {
        this.retry = retry;
        return this;
    }


    @NonNull2
    public final RequestBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    @NonNull2
    public final RequestBuilder setTag(@Nullable2 String tag) {
        this.tag = tag;
        return this;
    }

    @NonNull2
    public final RequestBuilder setDispatcher(@Nullable2 ProgressListener dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }


    @NonNull2
    public final RequestBuilder setCache(@Nullable2 ResultCallback cache) {
        this.cache = cache;
        return this;
    }

    @NonNull2
    public final RequestBuilder setListener(@Nullable2 ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull2
    public final RequestBuilder setConverter(@Nullable2 RequestListener converter) {
        this.converter = converter;
        return this;
    }

    @NonNull2
    public final RequestBuilder setUrl(@Nullable2 String url) {
        this.url = url;
        return this;
    }


    /**
     * The map is stored by reference, not copied, so the caller's later edits are seen by any
     * client built afterwards.
     */
    @NonNull2
    public final RequestBuilder setParams(@Nullable2 HashMap<String, Object> params) {
        this.params = params;
        return this;
    }

    @NonNull2
    public final RequestBuilder setHeaders(@Nullable2 HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @NonNull2
    public final RequestBuilder url(@Nullable2 String url) {
        return setUrl(url);
    }

    @NonNull2
    public final RequestBuilder params(@Nullable2 HashMap<String, Object> params) {
        return setParams(params);
    }

    @NonNull2
    public final RequestBuilder headers(@Nullable2 HashMap<String, String> headers) {
        return setHeaders(headers);
    }

    @NonNull2
    public final RequestBuilder bodyCreator(@Nullable2 BodyCreator bodyCreator) {
        return setCallbackExecutor(bodyCreator);
    }

    @NonNull2
    public final RequestBuilder sync(boolean sync) {
        return setCacheEnabled(sync);
    }

    /** The file a download is saved to; it travels as the request's tag. */
    @NonNull2
    public final RequestBuilder file(@Nullable2 String path) {
        return setTag(path);
    }

    @NonNull2
    public final RequestBuilder requestListener(@Nullable2 RequestListener listener) {
        return setConverter(listener);
    }

    @NonNull2
    public final RequestBuilder responseListener(@Nullable2 ResponseListener listener) {
        return setListener(listener);
    }

    @NonNull2
    public final RequestBuilder fileSuccessListener(@Nullable2 ResultCallback callback) {
        return setCache(callback);
    }

    @NonNull2
    public final RequestBuilder failureCallback(@Nullable2 FailureCallback callback) {
        return setClient(callback);
    }

    @NonNull2
    public final RequestBuilder progressListener(@Nullable2 ProgressListener listener) {
        return setDispatcher(listener);
    }

    @NonNull2
    public final RestClient get() {
        return build();
    }

    @NonNull2
    public final RestClient build() {
        // Arguments are positional. url and tag are both Strings, so swapping them would still
        // compile. Each call creates a new RestClient, but all of them share the same map
        // instances.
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
