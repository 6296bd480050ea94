/*
 * Describes one meal period with an id, a name and its categories, mapped for both Moshi and Gson;
 * create fills all three fields on a new instance.
 */
package com.talnovel.dineoncampus.models

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * The JSON key "name" maps to nameMenuworksPeriod and "categories" maps to
 * categoriesMenuworksPeriod, for Moshi and for Gson.
 */
@JsonClass(generateAdapter = true)
open class MenuworksPeriod : Serializable {
    @Json(name = "categories")
    @SerializedName("categories")
    var categoriesMenuworksPeriod: List<MenuworksCategory>? = null

    /**
     * id has no SerializedName, so Gson matches it by the property name, which is the same as the
     * JSON key.
     */
    @Json(name = "id")
    var id: String = ""

    @Json(name = "name")
    @SerializedName("name")
    var nameMenuworksPeriod: String = ""

    companion object {
        fun create(
            id: String,
            name: String,
            categories: List<MenuworksCategory>
        ): MenuworksPeriod {
            val period: MenuworksPeriod = MenuworksPeriod()
            period.id = id
            period.nameMenuworksPeriod = name
            period.categoriesMenuworksPeriod = categories

            return period
        }
    }
}
