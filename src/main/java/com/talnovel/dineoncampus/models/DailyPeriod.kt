/*
 * Holds a period's name and id as JSON-mapped strings, both starting empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class DailyPeriod : Serializable {
    @Json(name = "name")
    var name = ""

    @Json(name = "id")
    var id = ""
}
