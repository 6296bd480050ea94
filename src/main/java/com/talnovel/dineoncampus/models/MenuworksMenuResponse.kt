/*
 * Holds one menu response for Moshi's generated adapter and for Java serialization;
 * allergen_filter stays false unless the JSON sets it.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class MenuworksMenuResponse : Serializable {
    @Json(name = "allergen_filter")
    var allergen_filter = false

    @Json(name = "menu")
    var menu: MenuworksMenu? = null

    @Json(name = "periods")
    var periodsMenuworksResponse: List<MenuworksDailyPeriod>? = null
}
