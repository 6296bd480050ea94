/*
 * Maps the delete-reservation call's Retrofit callback onto a Promise subscriber, so callers see
 * either the parsed response or a throwable.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.DeleteReservationResponse
import com.shopify.promises.Promise

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteReservationCallback(private val subscriber: Promise.Subscriber<DeleteReservationResponse, Throwable>) : Callback<DeleteReservationResponse> {
    override fun onResponse(call: Call<DeleteReservationResponse>, response: Response<DeleteReservationResponse>) {
        // A non-2xx status leaves the body null; that case rejects with "null", and the status
        // code is not passed on.
        if (response.body() != null) {
            subscriber.resolve(response.body()!!)
        } else {
            subscriber.reject(Exception("null"))
        }
    }

    override fun onFailure(call: Call<DeleteReservationResponse>, t: Throwable) {
        subscriber.reject(t)
    }
}
