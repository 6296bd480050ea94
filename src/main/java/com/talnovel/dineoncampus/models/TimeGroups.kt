/*
 * Named time range with start and end strings and an optional list of Slot entries; the strings
 * default to empty and the list to null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class TimeGroups {
    @Json(name = "times")
    var times: List<Slot>? = null
    @Json(name = "name")
    var name: String = ""
    @Json(name = "start")
    var start: String = ""
    @Json(name = "end")
    var end: String = ""
}
