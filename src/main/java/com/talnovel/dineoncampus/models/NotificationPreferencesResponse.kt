/*
 * Notification preferences response with an optional customer plus status and msg strings that
 * start out empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class NotificationPreferencesResponse {
    @Json(name = "customer")
    var customer : AuthenticatedUser? = null
    @Json(name = "status")
    var status: String = ""
    @Json(name = "msg")
    var msg: String = ""
}
