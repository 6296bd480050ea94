/*
 * Holds one schedule entry read from JSON keys of the same names. The id, start, end, type and
 * creation time are strings that default to empty. The name, day list, hour and minute numbers and
 * open-late flag are optional.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class Schedule : Serializable {
    @Json(name = "id") var id: String = ""
    @Json(name = "name") var name: String? = null
    @Json(name = "start") var start: String = ""
    @Json(name = "end") var end: String = ""
    @Json(name = "type") var type: String = ""
    @Json(name = "created_at") var created_at: String = ""
    @Json(name = "days") var days: List<Int>? = null
    @Json(name = "start_hour") var start_hour: Int? = null
    @Json(name = "end_hour") var end_hour: Int? = null
    @Json(name = "open_late") var open_late: Boolean? = null
    @Json(name = "start_minutes") var start_minutes: Int? = null
    @Json(name = "end_minutes") var end_minutes: Int? = null
}
