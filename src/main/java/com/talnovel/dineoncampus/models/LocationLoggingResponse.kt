/*
 * Holds the single "status" string from a response body; the property is never null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LocationLoggingResponse {
    @Json(name = "status")
    var status: String = ""
}
