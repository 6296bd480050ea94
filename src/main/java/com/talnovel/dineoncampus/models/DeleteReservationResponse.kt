/*
 * A JSON-mapped reply with an optional msg and a status string that starts empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeleteReservationResponse {
    @Json(name = "msg")
    var msg: String? = null

    @Json(name = "status")
    var status = ""
}
