/*
 * Relays the timeslot-only reservation response for a location and date to a Promise subscriber; a
 * present body resolves it, and a null body or a transport failure rejects it.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.shopify.promises.Promise

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationReservationTimeslotsCallback(private val subscriber: Promise.Subscriber<LocationReservationsJustTimeslotsResponse, Throwable>) : Callback<LocationReservationsJustTimeslotsResponse> {
    override fun onResponse(call: Call<LocationReservationsJustTimeslotsResponse>, response: Response<LocationReservationsJustTimeslotsResponse>) {
        if (response.body() != null) {
            subscriber.resolve(response.body()!!)
        } else {
            subscriber.reject(Exception("null"))
        }
    }

    /**
     * Reached for I/O errors, cancellation or a body Moshi cannot parse; the throwable is
     * forwarded unchanged.
     */
    override fun onFailure(call: Call<LocationReservationsJustTimeslotsResponse>, t: Throwable) {
        subscriber.reject(t)
    }
}
