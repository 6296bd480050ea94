/*
 * Wraps the array under a response's "locations" key; the list stays null until it is read.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
class LocationListResponse: Serializable {
    @Json(name = "locations")
    var locations: List<Location>? = null
}
