/*
 * Holds a filter response: an optional list of FilterItem entries and a status string that
 * defaults to empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class ItemFilterResponse : Serializable {

    @Json(name = "filters")
    var filters: List<FilterItem>? = null

    @Json(name = "status")
    var status: String = ""
}
