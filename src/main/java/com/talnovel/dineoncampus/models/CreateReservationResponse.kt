/*
 * Holds a reservation reply: a status string defaulting to empty and an optional message.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class CreateReservationResponse {
    @Json(name="status")
    var status: String = ""
    @Json(name="msg")
    var msg: String? = null
}
