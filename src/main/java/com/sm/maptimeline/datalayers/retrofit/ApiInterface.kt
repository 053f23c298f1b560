/*
 * Retrofit endpoint that fetches ad data from /app/getAds, sending the app key as a query
 * parameter.
 */
package com.sm.maptimeline.datalayers.retrofit

import com.common.module.model.AdDataResponse

import retrofit2.Call

import retrofit2.http.GET
import retrofit2.http.Query

interface ApiInterface {
    @GET("/app/getAds")
    fun getServerAdsUsingAppKey(@Query("appKey") appKey: String): Call<AdDataResponse>
}
