/*
 * Retrofit service declaring one GET call that fetches the system version endpoint.
 */
package com.huawei.us.sdk.common.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SystemInterface {
    @GET("/xms/v1/system/version")
    Call<ResponseBody> queryVersion();
}
