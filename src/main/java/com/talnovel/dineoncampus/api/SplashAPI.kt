/*
 * Provides the splash-screen calls: fetching the mobile site for a unit and posting a notification
 * event. Both requests go through one OkHttp client that stamps a device User-Agent and uses a
 * 25-second connect timeout, and results arrive on a single background thread shared by all
 * instances. The site lookup reports through a caller callback and is issued only inside the
 * hosting SplashActivity's connectivity check. The notification post is wrapped in a Promise that
 * resolves with the parsed body or rejects.
 */
package com.talnovel.dineoncampus.api

import android.app.Activity
import android.os.Build
import com.talnovel.dineoncampus.models.NotificationEventResponse
import com.talnovel.dineoncampus.models.SiteResponse
import com.talnovel.dineoncampus.splash.SplashActivity
import com.shopify.promises.Promise
import com.squareup.moshi.Moshi
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Client for splash specific API calls. See [DineOnCampusService]
 */
class SplashAPI(private val activity: Activity, baseUrl : String) {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .addNetworkInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    return chain.proceed(chain.request().newBuilder().header("User-Agent",
                            String.format("android %s, %s %s", Build.VERSION.RELEASE,
                                    android.os.Build.MANUFACTURER, android.os.Build.MODEL)).build())
                }
            })
            .build()
    private val dineOnCampusService: DineOnCampusService

    companion object {
        // One callback thread shared by every SplashAPI instance.
        private val sharedCallbackExecutor = Executors.newSingleThreadExecutor()
    }

    init {
        Moshi.Builder().build()
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .callbackExecutor(sharedCallbackExecutor)
                .build()

        // create an instance of our DineOnCampusService interface
        dineOnCampusService = retrofit.create(DineOnCampusService::class.java)
    }

    /**
     * The activity must be a SplashActivity or this cast throws ClassCastException; the request is
     * enqueued only from inside the block handed to doIfInternetConnected.
     */
    fun getMobileSite(unit_id: String, callback: Callback<SiteResponse>) {
        (activity as SplashActivity).doIfInternetConnected {
            // request the mobile site for unit_id with a callback for when the call completes
            dineOnCampusService.getMobileSite(unit_id).enqueue(callback)
        }
    }

    fun postNotificationEvent(site_id: String, notification_id: String, token: String,
                              type: String, message: String, platform: String, lat: Double,
                              lon: Double, app_version: String, os_version: String, event: String,
                              customer_id: String): Promise<NotificationEventResponse, Throwable> {
        // The request is enqueued from inside the Promise block, and resolve or reject is called
        // later from the shared callback thread.
        return Promise {
            dineOnCampusService.postNotificationEvent(site_id, notification_id, token, type,
                    message, platform, lat, lon, app_version, os_version, event, customer_id)
                    .enqueue(object : Callback<NotificationEventResponse> {
                        override fun onResponse(call: Call<NotificationEventResponse>,
                                                response: retrofit2.Response<NotificationEventResponse>) {
                            // Retrofit gives a null body for non-2xx responses, so a 500 reply,
                            // for example, rejects with an Exception whose message is the text
                            // "null" instead of resolving.
                            if (response.body() != null) {
                                resolve(response.body()!!)
                            } else {
                                reject(Exception("null"))
                            }
                        }

                        // Network errors and response-conversion errors arrive here and reject the
                        // Promise with the original throwable.
                        override fun onFailure(call: Call<NotificationEventResponse>, t: Throwable) {
                            reject(t)
                        }
                    })
        }
    }

}
