/*
 * Serializable menu filter with id, name and type strings; the companion constants name two type
 * values, allergen and label.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class MenuworksFilter : Serializable {
    @Json(name = "id")
    var id: String = ""
    @Json(name = "name")
    var name: String = ""
    @Json(name = "type")
    var type: String = ""

    companion object {
        const val TYPE_ALLERGEN = "allergen"
        const val TYPE_LABEL = "label"
    }
}
