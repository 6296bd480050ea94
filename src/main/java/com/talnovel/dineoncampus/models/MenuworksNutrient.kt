/*
 * Holds one nutrient entry: id, name and unit of measure default to empty strings, while value and
 * value_numeric are nullable strings.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class MenuworksNutrient : Serializable {
    @Json(name = "value")
    var value: String? = null

    @Json(name = "value_numeric")
    var value_numeric: String? = null

    @Json(name = "id")
    var id: String = ""

    @Json(name = "name")
    var name: String = ""

    @Json(name = "uom")
    var uom: String = ""
}
