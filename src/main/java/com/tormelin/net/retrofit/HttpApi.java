/*
 * Declares a Retrofit service in which every endpoint takes its full address from the url argument
 * instead of a fixed path, and returns the raw ResponseBody for the caller to parse. The variants
 * are a streamed GET, a GET with query values, a raw-body POST, a form POST and a multipart
 * upload.
 */
package com.tormelin.net.retrofit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface HttpApi {

    @Streaming
    @GET
    @NonNull
    Call<ResponseBody> streamGet(
            @Url @NonNull String url,
            @HeaderMap @NonNull Map<String, String> headers,
            @QueryMap @NonNull Map<String, Object> params
    );


    @POST
    @NonNull
    Call<ResponseBody> postBody(
            @Url @NonNull String url,
            @HeaderMap @NonNull Map<String, String> headers,
            @Body @NonNull RequestBody body
    );

    /**
     * Unlike the other endpoints this one takes no header map, so no per-call headers are added; a
     * null parts list sends no parts.
     */
    @Multipart
    @POST
    @NonNull
    Call<ResponseBody> uploadParts(
            @Url @NonNull String url,
            @Part @Nullable List<MultipartBody.Part> parts
    );

    /**
     * Each map entry becomes one url-encoded form field.
     */
    @FormUrlEncoded
    @POST
    @NonNull
    Call<ResponseBody> postForm(
            @Url @NonNull String url,
            @HeaderMap @NonNull Map<String, String> headers,
            @FieldMap @NonNull Map<String, Object> params
    );


    /**
     * Takes a HashMap, not a Map, for its query values, so a caller holding any other Map type
     * must first copy it into a HashMap.
     */
    @GET
    @NonNull
    Call<ResponseBody> getWithQuery(
            @Url @NonNull String url,
            @HeaderMap @NonNull Map<String, String> headers,
            @QueryMap @NonNull HashMap<String, Object> params
    );
}
