/*
 * Holds one slot's counts and time as a Serializable object that Moshi maps field by field, each
 * @Json name matching its JSON key.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class Slot : Serializable {

    @Json(name = "beforeOpen")
    var beforeOpen = false

    @Json(name = "count")
    var count = 0

    @Json(name = "hour")
    var hour = 0

    @Json(name = "minutes")
    var minutes = 0

    @Json(name = "taken")
    var taken = 0

    @Json(name = "taken_by_user")
    var taken_by_user = 0

    /**
     * Defaults to -1 rather than 0 when the key is absent; parentGroupInt does the same.
     */
    @Json(name = "location_max_by_user")
    var location_max_by_user = -1

    @Json(name = "parentGroup")
    var parentGroup = ""

    @Json(name = "parentGroupInt")
    var parentGroupInt = -1

}
