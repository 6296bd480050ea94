/*
 * Wraps a nullable reservations array, which stays null when the JSON lacks that key.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LocationReservationListResponse {
    @Json(name = "reservations") var reservations: List<Reservation>? = null
}
