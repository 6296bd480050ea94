/*
 * Stamps each outgoing request with a User-Agent built from the device's Android release,
 * manufacturer and model, replacing any existing value.
 */
package com.talnovel.dineoncampus.api

import android.os.Build

import okhttp3.Interceptor
import okhttp3.Response

internal object UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        val ua = String.format("android %s, %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
        request.header("User-Agent", ua)
        return chain.proceed(request.build())
    }
}
