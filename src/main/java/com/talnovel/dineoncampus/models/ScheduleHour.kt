package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class ScheduleHour : Serializable {

	@field:Json(name = "end_hour")
	var end_hour: Int = 0

	@field:Json(name = "end_minutes")
	var end_minutes: Int = 0

	@field:Json(name = "start_hour")
	var start_hour: Int = 0

	@field:Json(name = "start_minutes")
	var start_minutes: Int = 0

	// Formats the range as 12-hour times, e.g. "9:00am - 2:30pm"
	fun formatTime() : String {
		var shourpm = "am"
		var ehourpm = "am"
		var shour = this.start_hour
		var ehour = this.end_hour
		// Minutes are always written with two digits, so 9:00 formats as "9:00am" and 7:05 as "7:05am".
		val sminutes = start_minutes.toString().padStart(2, '0')
		val eminutes = end_minutes.toString().padStart(2, '0')
		if (this.start_hour >= 12) {
			shourpm = "pm"
			// Hour 12 stays 12 and is marked pm; later hours drop by 12, so 13:30 gives "1:30pm".
			if (this.start_hour > 12) shour = this.start_hour - 12
		}
		if (this.end_hour >= 12) {
			ehourpm = "pm"
			if (this.end_hour > 12) ehour = this.end_hour - 12
		}
		// Hour 0 is midnight, "12:00am".
		if (this.start_hour == 0) shour = 12
		if (this.end_hour == 0) ehour = 12
		return "$shour:$sminutes$shourpm - $ehour:$eminutes$ehourpm"
	}
}
