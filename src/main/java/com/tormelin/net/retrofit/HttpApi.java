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

import nullness.NonNull2;
import nullness.Nullable2;

public interface HttpApi {

    @Streaming
    @GET
    @NonNull2
    Call<ResponseBody> streamGet(
            @Url @NonNull2 String url,
            @HeaderMap @NonNull2 Map<String, String> headers,
            @QueryMap @NonNull2 Map<String, Object> params
    );


    @POST
    @NonNull2
    Call<ResponseBody> postBody(
            @Url @NonNull2 String url,
            @HeaderMap @NonNull2 Map<String, String> headers,
            @Body @NonNull2 RequestBody body
    );

    /**
     * The only endpoint without a header map. Any headers here must come from the client itself.
     */
    @Multipart
    @POST
    @NonNull2
    Call<ResponseBody> uploadParts(
            @Url @NonNull2 String url,
            @Part @Nullable2 List<MultipartBody.Part> parts
    );

    /**
     * Form-encoded: each map entry becomes a body field instead of a query parameter.
     */
    @FormUrlEncoded
    @POST
    @NonNull2
    Call<ResponseBody> postForm(
            @Url @NonNull2 String url,
            @HeaderMap @NonNull2 Map<String, String> headers,
            @FieldMap @NonNull2 Map<String, Object> params
    );


    @GET
    @NonNull2
    Call<ResponseBody> getWithQuery(
            @Url @NonNull2 String url,
            @HeaderMap @NonNull2 Map<String, String> headers,
            @QueryMap @NonNull2 HashMap<String, Object> params
    );
}
