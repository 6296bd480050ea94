/*
 * Holds a status string, empty by default, plus a nullable list of TimeGroups decoded by Moshi.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LocationReservationsGroupedResponse {
    @Json(name = "status") var status: String = ""
    @Json(name = "times") var times: List<TimeGroups>? = null
}
