/*
 * Models a dining location that Moshi reads from JSON, with its reservation settings, display
 * flags and schedules, and is Serializable so the whole object can be passed on. The companion
 * turns the raw _type string into a short label. It also filters schedules down to those whose
 * date range covers the present moment. Finally, it builds a per-weekday table of opening
 * intervals for the coming seven days. Both schedule methods build a fixed-offset SimpleTimeZone
 * from an offset in seconds and compare calendars after passing range ends through setStartOfDay
 * and setEndOfDay.
 */
package com.talnovel.dineoncampus.models

import com.talnovel.dineoncampus.util.extensions.asScheduleCalendar
import com.talnovel.dineoncampus.util.extensions.setEndOfDay
import com.talnovel.dineoncampus.util.extensions.setStartOfDay
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.SimpleTimeZone

/**
 * Moshi generates the JSON adapter for this class, and each property is matched to the key given
 * in its Json annotation.
 */
@JsonClass(generateAdapter = true)
class Location : Serializable {
    @Json(name = "id")
    var id: String = ""
    @Json(name = "name")
    var name: String = ""

    @Json(name = "address")
    var address: Address? = null
    @Json(name = "_type")
    var _type: String = ""
    @Json(name = "type")
    var type: String? = null
    @Json(name = "status")
    var status: SiteStatus? = null
    @Json(name = "use_reservations")
    var use_reservations: Boolean = false
    @Json(name = "use_reservation_hours")
    var use_reservation_hours: Boolean = false
    @Json(name = "reservation_notes")
    var reservation_notes: String? = null
    @Json(name = "max_future_reservations")
    var max_future_reservations: Int? = null
    @Json(name = "use_reservation_cutoff")
    var use_reservation_cutoff: Boolean = false
    @Json(name = "reservation_cutoff")
    var reservation_cutoff: String? = null
    @Json(name = "limit_reservation_visits")
    var limit_reservation_visits: Boolean = false
    @Json(name = "reservation_max_visits")
    var reservation_max_visits: Int? = null
    @Json(name = "allow_guest_friends")
    var allow_guest_friends: Boolean = false
    @Json(name = "guest_friend_limit")
    var guest_friend_limit: Int = 0
    @Json(name = "reservation_capacity")
    var reservation_capacity: Int? = null
    @Json(name = "reservation_lead_time")
    var reservation_lead_time: Int? = null
    @Json(name = "occupancy")
    var occupancy: String? = null

    @Json(name = "same_day_reservations")
    var same_day_reservations: Boolean = false
    @Json(name = "rockbot_id")
    var rockbot_id: String? = null
    @Json(name = "chattback_slug")
    var chattback_slug: String? = null
    @Json(name = "sort_order")
    var sort_order: Int? = null
    @Json(name = "show_hours")
    var show_hours: Boolean = false
    @Json(name = "schedules")
    var schedules: List<Schedule>? = null
    @Json(name = "allergen_filter")
    var allergen_filter: Boolean = false
    @Json(name = "webtrition_version")
    var webtrition_version: Int = 0
    @Json(name = "reservation_interval")
    var reservation_interval: Double? = null
    @Json(name = "reservation_max")
    var reservation_max: Int? = null
    @Json(name = "sms_number")
    var sms_number: String? = null

    companion object {
        /**
         * getLocationType compares _type against these three strings.
         */
        const val TYPE_WEBTRITION = "DOC::WebtritionLocation"
        const val TYPE_CONCEPT = "DOC::ConceptLocation"
        const val TYPE_MENU_BUILDER = "DOC::MenuBuilderLocation"

        const val STATUS_OPEN = 1
        const val STATUS_CLOSING = 2
        const val STATUS_CLOSED = 3

        /**
         * A null location, or a _type matching none of the three constants, yields "n/a".
         */
        fun getLocationType(l : Location?) : String{
            return when(l?._type) {
                TYPE_WEBTRITION -> "webtrition"
                TYPE_CONCEPT -> "concept"
                TYPE_MENU_BUILDER -> "menubuilder"
                else -> "n/a"
            }
        }

        /**
         * Keeps a schedule only when now lies strictly after the start-of-day of its start and
         * strictly before the end-of-day of its end, so the exact boundary instants are excluded.
         * For example, an offset of -18000 seconds becomes a raw offset of -18,000,000 ms, which
         * is UTC-5.
         */
        fun currentSchedules(schedules : List<Schedule>, offset : Long) : List<Schedule>{

            // offset is in seconds; SimpleTimeZone expects the raw offset in milliseconds
            val tz = SimpleTimeZone((offset*1000).toInt(), "Site")
            // Holds the current instant in the site zone and is the value compared against each
            // schedule.
            val cal = Calendar.getInstance(tz)

            return schedules.filter {
                val start = it.start.asScheduleCalendar(tz).setStartOfDay()
                val end = it.end.asScheduleCalendar(tz).setEndOfDay()

                // Calendar is Comparable, so these operators compare instants.
                start < cal && cal < end
            }
        }

        // For each weekday (index 0 = Sunday) returns the opening intervals of the next seven days
        // as (start hour, end hour, reservation name), sorted by start hour.
        fun getValidWeeklyLocationSchedules(location: Location, siteAddress: Address?) : List<List<Triple<Double, Double, String>>>{
            // Without reservation hours, closed and reservation schedules are dropped; with them,
            // closed and location schedules are dropped. Null schedules give an empty list.
            val scheds = location.schedules?.filter {
                if(!location.use_reservation_hours) {
                    !(it.type == "closed" || it.type == "reservation")
                } else {
                    !(it.type == "closed" || it.type == "location")
                }
            } ?: emptyList()

            // Index i holds weekday DAY_OF_WEEK - 1, so Sunday (1) maps to 0 and Saturday (7) maps
            // to 6.
            var temp : List<MutableList<Triple<Double, Double, String>>> =
                listOf(mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf())

            // With no usable schedules or no site address, seven empty lists are returned.
            if(scheds.isNotEmpty() && siteAddress != null){

                val timezone = SimpleTimeZone((siteAddress.gmt_offset * 1000).toInt(), "Site")
                val cal = Calendar.getInstance(timezone)
                // Today plus the six following days, each at the current time of day, so every
                // weekday appears once.
                val dates = buildList {
                    add(cal)
                    for (i in 1 until 7){
                        val d = GregorianCalendar.getInstance(timezone)
                        d.add(Calendar.DAY_OF_YEAR, i)
                        add(d)
                    }
                }.toList()

                scheds.forEach { sched ->
                    val schedStart = sched.start.asScheduleCalendar(timezone).setStartOfDay()
                    val schedEnd = sched.end.asScheduleCalendar(timezone).setEndOfDay()

                    dates.forEach { date ->
                        if(sched.days!!.contains(date[GregorianCalendar.DAY_OF_WEEK] - 1)) {
                            sched.days!!.forEach { day ->
                                if (date[GregorianCalendar.DAY_OF_WEEK] - 1 == day) {
                                    // The schedule's date range must contain this particular date,
                                    // so a range ending before Thursday adds nothing for Thursday.
                                    if (schedStart < date && date < schedEnd) {
                                        // Hours and minutes must be non-null. For example, 7:30
                                        // gives 7.5, and an end of 1:30 with open_late gives 1.5 +
                                        // 24 = 25.5, so the interval runs past midnight.
                                        val start = sched.start_hour!!.toDouble() + sched.start_minutes!!.toDouble() / 60
                                        val end = sched.end_hour!!.toDouble() + (sched.end_minutes!!.toDouble() / 60) + (if (sched.open_late == true) 24 else 0)

                                        // Only reservation schedules that have a name carry a
                                        // label; all other intervals get "".
                                        val item = if (sched.type == "reservation" && sched.name != null) {
                                            Triple(start, end, sched.name!!)
                                        } else {
                                            Triple(start, end, "")
                                        }

                                        // Intervals are grouped by weekday, not by calendar date.
                                        temp[day].add(item)

                                    }
                                }
                            }
                        }
                    }
                }

                // The sort uses only the start hour and is stable, so equal starts keep the order
                // of schedules.
                temp.forEach { day ->
                    if(day.size > 1){
                        day.sortBy { it.first }
                    }
                }

            }

            // Read-only copies are returned so callers cannot mutate the working lists.
            return temp.map { it.toList() }.toList()
        }
    }
}
