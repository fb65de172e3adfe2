/*
 * Declares a Retrofit endpoint that POSTs a form-encoded category to videostatus.php, sending a
 * key header and returning an untyped Call.
 */
package com.tb.friendvideostatus.Rest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * FormUrlEncoded is required for the Field parameter; the request is sent only when the
     * returned Call is executed or enqueued.
     */
    @FormUrlEncoded
    @POST("videostatus.php")
    Call<Object> getVideoList(@Header("key") String key,
                               @Field("category") String category);
}
