/*
 * Builds a Retrofit client over a customized OkHttp client for site selection: listing sites,
 * fetching one site's detail and fetching its menu definitions. Every request gets a User-Agent
 * naming the Android release and device, body-level logging and a 25-second connect timeout. Each
 * method enqueues its call asynchronously and delivers the result to the caller's callback on one
 * background thread shared by all instances.
 */
package com.talnovel.dineoncampus.api

import android.os.Build
import com.talnovel.dineoncampus.models.MenuDefinitionResponse
import com.talnovel.dineoncampus.models.SiteDetailResponse
import com.talnovel.dineoncampus.models.SiteListResponse
import com.squareup.moshi.Moshi
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Client for site selection specific API calls. See [DineOnCampusService]
 */
class SiteSelectAPI(baseUrl: String) {
    /**
     * This is registered as an application interceptor, and those run before network interceptors,
     * so the requests it logs do not yet carry the User-Agent header set below.
     */
    val interceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
    private val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Replaces any existing User-Agent with text of the form "android <release>,
                    // <manufacturer> <model>" built from the device's Build fields.
                    return chain.proceed(chain.request().newBuilder().header("User-Agent",
                            String.format("android %s, %s %s", Build.VERSION.RELEASE,
                                    Build.MANUFACTURER, Build.MODEL)).build())
                }
            })
            .addInterceptor(interceptor)
            .build()
    private val dineOnCampusService: DineOnCampusService

    init {
        Moshi.Builder().build()
        // Because a callback executor is set, callbacks run on the shared background thread and
        // must post to the main thread before touching views.
        val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .client(okHttpClient)
                // add the moshi converter to our http client to serialize/deserialize json
                .addConverterFactory(MoshiConverterFactory.create())
                // add an executor to call calls on
                .callbackExecutor(callbackExecutor)
                .build()

        // create an instance of our DineOnCampusService interface
        dineOnCampusService = retrofit.create(DineOnCampusService::class.java)
    }

    fun getSchools(callback : Callback<SiteListResponse>) {
        dineOnCampusService.getMobileSites().enqueue(callback)
    }

    fun getSchoolDetail(siteId : String, callback : Callback<SiteDetailResponse>) {
        dineOnCampusService.getMobileSiteDetail(siteId).enqueue(callback)
    }

    fun getMenuLabels(siteId : String, callback : Callback<MenuDefinitionResponse>) {
        dineOnCampusService.getMenuDefinitions(siteId).enqueue(callback)
    }

    private companion object {
        // One background thread shared by every client instance.
        val callbackExecutor = Executors.newSingleThreadExecutor()
    }
}
