/*
 * Holds the reply to a location-schedule request: a list of LocationSchedule entries that may be
 * null, and a status string.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * generateAdapter = true lets Moshi pick up LocationScheduleResponseJsonAdapter for this class.
 */
@JsonClass(generateAdapter = true)
open class LocationScheduleResponse : Serializable {
    @Json(name = "the_locations")
    var the_locations: List<LocationSchedule>? = null

    @Json(name = "status")
    var status: String = ""
}
