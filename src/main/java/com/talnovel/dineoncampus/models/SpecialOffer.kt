package com.talnovel.dineoncampus.models

import com.talnovel.dineoncampus.util.extensions.asScheduleCalendar
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.TimeZone

/**
 * Special offer JSON model
 * JSON object fields as provided by Dine on Campus backend
 */
@JsonClass(generateAdapter = true)
open class SpecialOffer {
  @Json(name = "active") var active: Boolean = false
  @Json(name = "id") var id: String = ""
  @Json(name = "name") var name: String = ""
  @Json(name = "description") var description: String = ""

  /**
   * start and end stay raw strings here and are parsed in the site's time zone only by
   * toParedDownEvent.
   */
  @Json(name = "start") var start: String = ""
  @Json(name = "end") var end: String = ""


  /**
   * Produces a [ParedDownEvent] object from a [SpecialOffer]
   */
  fun toParedDownEvent(
    siteTimeZone: TimeZone
  ) : ParedDownEvent {
    // The argument order must match ParedDownEvent's parameters: id, name, description, start,
    // end, active.
    return ParedDownEvent(
        id, name, description,
        start.asScheduleCalendar(siteTimeZone), end.asScheduleCalendar(siteTimeZone),
        active
    )
  }

  /**
   * This empty companion lets jsonAdapter be declared as an extension on SpecialOffer.Companion.
   */
  companion object
}
