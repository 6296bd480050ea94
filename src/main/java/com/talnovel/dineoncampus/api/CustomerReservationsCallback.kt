/*
 * Settles a Promise subscriber from the Retrofit result of fetching one customer's reservations:
 * it resolves with the parsed list, and rejects on a missing body or a failed call.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.CustomerReservationListResponse
import com.shopify.promises.Promise

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomerReservationsCallback(private val subscriber: Promise.Subscriber<CustomerReservationListResponse, Throwable>) : Callback<CustomerReservationListResponse> {
    override fun onResponse(call: Call<CustomerReservationListResponse>, response: Response<CustomerReservationListResponse>) {
        // Checked before the !! so that error statuses reject with a "null" exception instead of
        // throwing.
        if (response.body() != null) {
            subscriber.resolve(response.body()!!)
        } else {
            subscriber.reject(Exception("null"))
        }
    }

    override fun onFailure(call: Call<CustomerReservationListResponse>, t: Throwable) {
        subscriber.reject(t)
    }
}
