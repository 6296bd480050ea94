/*
 * Bridges the create-reservation request's Retrofit callback to a Promise subscriber, resolving on
 * a parsed body and rejecting otherwise.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.CreateReservationResponse
import com.shopify.promises.Promise

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateNewReservationCallback(private val subscriber: Promise.Subscriber<CreateReservationResponse, Throwable>) : Callback<CreateReservationResponse> {
    override fun onResponse(call: Call<CreateReservationResponse>, response: Response<CreateReservationResponse>) {
        // An error status or an empty body yields a null body, which rejects without the HTTP
        // code.
        if (response.body() != null) {
            subscriber.resolve(response.body()!!)
        } else {
            subscriber.reject(Exception("null"))
        }
    }

    /**
     * Network or conversion failures pass their throwable straight to the subscriber.
     */
    override fun onFailure(call: Call<CreateReservationResponse>, t: Throwable) {
        subscriber.reject(t)
    }
}
