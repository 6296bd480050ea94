/*
 * Wraps the JSON reservations array as a nullable list of Reservation.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CustomerReservationListResponse {
    @Json(name = "reservations")
    var reservations: List<Reservation>? = null
}
