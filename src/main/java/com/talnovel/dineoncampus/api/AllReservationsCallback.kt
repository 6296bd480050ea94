/*
 * Turns the Retrofit outcome of a location reservation list request into a Promise result: a
 * parsed body resolves the subscriber, and anything else rejects it.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.LocationReservationListResponse
import com.shopify.promises.Promise

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllReservationsCallback(private val subscriber: Promise.Subscriber<LocationReservationListResponse, Throwable>) : Callback<LocationReservationListResponse> {
    override fun onResponse(call: Call<LocationReservationListResponse>, response: Response<LocationReservationListResponse>) {
        // Retrofit leaves body() null on non-2xx statuses or an empty body, so HTTP errors land
        // here as a plain "null" exception.
        if (response.body() != null) {
            subscriber.resolve(response.body()!!)
        } else {
            subscriber.reject(Exception("null"))
        }
    }

    override fun onFailure(call: Call<LocationReservationListResponse>, t: Throwable) {
        subscriber.reject(t)
    }
}
