/*
 * Wraps a status string, empty by default, and an optional notification list, null by default;
 * Serializable.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class CustomNotificationResponse: Serializable {
    @Json(name = "notifications")
    var notifications: List<CustomNotification>? = null
    @Json(name = "status")
    var status: String = ""
}
