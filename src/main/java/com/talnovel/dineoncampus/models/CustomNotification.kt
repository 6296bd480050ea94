/*
 * Holds one notification as read from JSON: identifiers, message text, flags for scheduling,
 * location and food insecurity, and a lat/lon pair. Every field is non-null with an empty, false
 * or zero default, and the class is Serializable.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class CustomNotification: Serializable {
    @Json(name="food_insecurity")
    var food_insecurity: Boolean = false
    @Json(name="id")
    var id: String = ""
    @Json(name="lat")
    var lat: Double = 0.0
    @Json(name="location_based")
    var location_based: Boolean = false
    @Json(name="lon")
    var lon: Double = 0.0
    @Json(name="message")
    var message: String =""
    @Json(name="name")
    var name:String = ""
    @Json(name="scheduled")
    var scheduled: Boolean = false
    @Json(name="site_id")
    var site_id: String = ""
    @Json(name="type")
    var type: String = ""
}
