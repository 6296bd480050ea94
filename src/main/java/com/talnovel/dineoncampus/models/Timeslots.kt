package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A reservation time slot as [TimeslotsJsonAdapter] reads it: its count at an hour and minute.
 */
@JsonClass(generateAdapter = true)
class Timeslots {
    @Json(name = "count")
    var count = 0

    @Json(name = "hour")
    var hour = 0

    @Json(name = "minutes")
    var minutes = 0
}
