/*
 * Settles a Promise subscriber with the reservation dates for a location and logs every outcome
 * under the "GET DATES " tag, including the raw body or the failure message.
 */
package com.talnovel.dineoncampus.api

import android.util.Log

import com.talnovel.dineoncampus.models.LocationReservationDateResponse
import com.shopify.promises.Promise

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationReservationDatesCallback(private val subscriber: Promise.Subscriber<LocationReservationDateResponse, Throwable>) : Callback<LocationReservationDateResponse> {
    override fun onResponse(call: Call<LocationReservationDateResponse>, response: Response<LocationReservationDateResponse>) {
        // Logged before the null check, so an error status or an empty body prints as null here
        // and then rejects.
        Log.d("GET DATES ", "SUCCESS: ${response.body()}")
        if (response.body() != null) {
            subscriber.resolve(response.body()!!)
        } else {
            subscriber.reject(Exception("null"))
        }
    }

    override fun onFailure(call: Call<LocationReservationDateResponse>, t: Throwable) {
        Log.d("GET DATES ", "FAIL ${t.localizedMessage}")
        subscriber.reject(t)
    }

}
