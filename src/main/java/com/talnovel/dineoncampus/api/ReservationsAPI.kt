/*
 * Client for the reservation endpoints: each instance builds one Retrofit service against the
 * given base URL, and each public method wraps one service call in a Promise whose subscriber is
 * handed to a matching callback class. Calls are enqueued asynchronously, and callbacks from every
 * instance are delivered on one shared single-thread executor, so promise results arrive off the
 * main thread and one at a time. Requests carry a device User-Agent and are logged with full
 * bodies.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.CreateReservationResponse
import com.talnovel.dineoncampus.models.CustomerReservationListResponse
import com.talnovel.dineoncampus.models.DeleteReservationResponse
import com.talnovel.dineoncampus.models.LocationReservationDateResponse
import com.talnovel.dineoncampus.models.LocationReservationListResponse
import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.shopify.promises.Promise
import com.squareup.moshi.Moshi

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ReservationsAPI(baseUrl: String) {

    private val dineOnCampusService: DineOnCampusService


    init {
        val moshi = Moshi.Builder().build()
        val logging = HttpLoggingInterceptor()
        // BODY level logs the headers and the full request and response bodies of every call.
        logging.level = HttpLoggingInterceptor.Level.BODY
        // The User-Agent interceptor sits at network level while logging is an application
        // interceptor, so logged request headers are captured before User-Agent is set; the 65 s
        // limit covers connecting only, not reads.
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(65, TimeUnit.SECONDS)
                .addNetworkInterceptor(UserAgentInterceptor)
                .addInterceptor(logging)
                .build()
        // Responses are decoded with Moshi through the converter factory, and callbacks run on
        // callbackExecutor rather than Retrofit's default Android main-thread executor.
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .callbackExecutor(callbackExecutor)
                .build()
        dineOnCampusService = retrofit.create(DineOnCampusService::class.java)
    }


    fun getAllReservations(location_id: String): Promise<LocationReservationListResponse, Throwable> {
        // Inside the block, this is the promise subscriber, which the callback resolves or
        // rejects.
        return Promise({
            dineOnCampusService.getLocationReservations(location_id).enqueue(AllReservationsCallback(this))
        })
    }

    fun getLocationReservationDates(location_id: String): Promise<LocationReservationDateResponse, Throwable> {
        return Promise({
            dineOnCampusService.getLocationReservationDates(location_id).enqueue(LocationReservationDatesCallback(this))
        })
    }

    fun getLocationReservationGroups(location_id: String, date: String): Promise<LocationReservationsGroupedResponse, Throwable> {
        return Promise({
            dineOnCampusService.getLocationReservationGroups(location_id, date).enqueue(LocationReservationGroupsCallback(this))
        })
    }

    fun getLocationReservationTimeslots(location_id: String, date: String): Promise<LocationReservationsJustTimeslotsResponse, Throwable> {
        return Promise({
            dineOnCampusService.getLocationReservationTimeslots(location_id, date).enqueue(LocationReservationTimeslotsCallback(this))
        })
    }

    fun getCustomerReservations(customer_id: String): Promise<CustomerReservationListResponse, Throwable> {
        return Promise({
            dineOnCampusService.getUserReservations(customer_id).enqueue(CustomerReservationsCallback(this))
        })
    }

    fun createNewReservation(location_id: String, customer_id: String, date: String, hour: String, minute: String, friends: Int): Promise<CreateReservationResponse, Throwable> {
        return Promise({
            // The service receives customer_id before location_id, the reverse of this method's
            // own parameter order.
            dineOnCampusService.createReservation(customer_id, location_id, date, hour, minute, friends).enqueue(CreateNewReservationCallback(this))
        })
    }

    fun deleteReservation(customer_id: String, reservation_id: String): Promise<DeleteReservationResponse, Throwable> {
        return Promise({
            dineOnCampusService.deleteReservation(customer_id, reservation_id).enqueue(DeleteReservationCallback(this))
        })
    }

    private companion object {
        // One background thread shared by every client instance.
        val callbackExecutor = Executors.newSingleThreadExecutor()
    }
}
