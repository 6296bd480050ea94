/*
 * Relays the Retrofit result of the grouped reservations request for a location and date into a
 * Promise subscriber, resolving on a parsed body and rejecting otherwise.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.shopify.promises.Promise

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationReservationGroupsCallback(private val subscriber: Promise.Subscriber<LocationReservationsGroupedResponse, Throwable>) : Callback<LocationReservationsGroupedResponse> {
    override fun onResponse(call: Call<LocationReservationsGroupedResponse>, response: Response<LocationReservationsGroupedResponse>) {
        // Error statuses and empty bodies both give a null body and reject with the same "null"
        // exception.
        if (response.body() != null) {
            subscriber.resolve(response.body()!!)
        } else {
            subscriber.reject(Exception("null"))
        }
    }

    override fun onFailure(call: Call<LocationReservationsGroupedResponse>, t: Throwable) {
        subscriber.reject(t)
    }
}
