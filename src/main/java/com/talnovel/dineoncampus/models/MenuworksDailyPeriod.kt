/*
 * Serializable menu period with an id and a name, both defaulting to empty strings.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class MenuworksDailyPeriod : Serializable {
    @Json(name = "id")
    var id: String = ""
    @Json(name = "name")
    var name: String = ""
}
