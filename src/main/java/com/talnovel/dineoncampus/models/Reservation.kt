/*
 * Serializable Moshi model of one reservation. Every field is a string: customer_id, friends and
 * location_id are nullable and start as null, and the other seven are non-null and start empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class Reservation: Serializable {

    @Json(name = "customer_id")
    var customer_id: String? = null
    @Json(name = "friends")
    var friends: String? = null
    @Json(name = "location_id")
    var location_id: String? = null

    /**
     * When parsed by ReservationJsonAdapter, these non-null fields reject JSON null.
     */
    @Json(name = "id")
    var id: String = ""
    @Json(name = "minute")
    var minute: String = ""
    @Json(name = "date")
    var date: String = ""
    @Json(name = "hour")
    var hour: String = ""
    @Json(name = "created_at")
    var created_at: String = ""
    @Json(name = "location_name")
    var location_name: String = ""
    @Json(name = "location_reservation_notes")
    var location_reservation_notes: String = ""
}
