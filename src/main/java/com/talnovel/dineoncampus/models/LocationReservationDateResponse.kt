/*
 * Moshi model with a nullable dates list and a status that defaults to an empty string.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LocationReservationDateResponse {
    @Json(name = "dates") var dates: List<String>? = null
    @Json(name = "status") var status: String = ""
}
