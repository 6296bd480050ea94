/*
 * Carries a picture's filename, which may be null, and an id that is never null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class EventPicture {
    @Json(name = "filename")
    var filename: String? = null

    @Json(name = "id")
    var id: String = ""
}
