/*
 * Mutable single-field response whose status is read from JSON and defaults to empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class TokenResponse {
    @Json(name = "status")
    var status: String = ""
}
