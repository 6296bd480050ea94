package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LocationLoggingResponse {
    /**
     * Stays an empty string when the response omits "status".
     */
    @Json(name = "status") var status: String = ""
}
