/*
 * Moshi model with a nullable week of ScheduleDay entries, plus id and name that default to empty
 * strings.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LocationSchedule {
    @Json(name = "week") var week: List<ScheduleDay>? = null
    @Json(name = "id") var id: String = ""
    @Json(name = "name") var name: String = ""
}
