package com.tormelin.extend.data;

import okhttp3.Request;

/**
 * Turns response bytes into objects, and says how long a parsed answer may be served from its
 * cache file. The second set of names is the one the interceptor uses.
 */
public interface NetDataResolver {

    /** The object claz made from the bytes, or null when they do not make one. */
    <D> D decodeBytes(Class<D> claz, byte[] bytes) throws Exception;

    /** How long (ms) data may be served from the cache; 0: it is not cached. */
    <D> long cacheDuration(D data);

    /** The URL to send in place of url. */
    String resolveUrl(String url);

    /** Value of the clientinfo header, or null for the default one. */
    String getClientInfo();

    /**
     * Lets the resolver shape the request itself; true when it has, so the default handling of
     * the body is skipped.
     */
    default boolean transformRequest(Request request, Request.Builder builder) {
        return false;
    }

    default Object parse(Class<?> claz, byte[] bytes) throws Exception {
        return decodeBytes(claz, bytes);
    }

    default long dataSize(Object data) {
        return cacheDuration(data);
    }

    default String encryptUrl(String url) {
        return resolveUrl(url);
    }
}
