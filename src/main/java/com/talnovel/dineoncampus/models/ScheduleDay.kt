/*
 * Holds a day's date, closed flag, day number (default -1), optional hours list and status.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ScheduleDay : Serializable {
    var closed: Boolean = false
    var date: String = ""
    var day: Int = -1
    var hours: List<ScheduleHour>? = null
    var status: String = ""
}
