/*
 * Holds the events parsed from a response's "events" key, and stays null when that key is absent.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class EventListResponse {
    @Json(name = "events")
    var events: List<Event>? = null

    companion object
}
