/*
 * Event read from JSON with Moshi, holding an id, text fields, start and end as raw strings, and
 * flags for featured and active.
 */
package com.talnovel.dineoncampus.models

import com.talnovel.dineoncampus.util.extensions.asScheduleCalendar
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.TimeZone

@JsonClass(generateAdapter = true)
open class Event {
  @Json(name = "featured")
  var featured: Boolean? = null

  @Json(name = "picture")
  var picture: EventPicture? = null

  @Json(name = "id")
  var id: String = ""

  @Json(name = "title")
  var title: String = ""

  @Json(name = "description")
  var description: String = ""

  @Json(name = "start")
  var start: String = ""

  @Json(name = "end")
  var end: String = ""

  @Json(name = "active")
  var active: Boolean = true

  /**
   * Drops featured and picture, and turns the start and end strings into calendars in the given
   * site time zone through asScheduleCalendar.
   */
  fun toParedDownEvent(siteTimeZone: TimeZone): ParedDownEvent =
    ParedDownEvent(
      id,
      title,
      description,
      start.asScheduleCalendar(siteTimeZone),
      end.asScheduleCalendar(siteTimeZone),
      active
    )
}
