/*
 * Holds one named group of MenuworksItem entries read from the items and name JSON keys; name
 * defaults to empty and items to null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class MenuworksCategory {
    @Json(name = "items")
    var items: List<MenuworksItem>? = null
    @Json(name = "name")
    var name: String = ""

    companion object {
        fun create(name: String, items: List<MenuworksItem>): MenuworksCategory {
            val category = MenuworksCategory()
            category.name = name
            category.items = items
            return category
        }
    }
}
