/*
 * Holds a menu's id, date string and a single MenuworksPeriod. Moshi maps all three through @Json,
 * while Gson's @SerializedName annotates only periods.
 */
package com.talnovel.dineoncampus.models

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@Suppress("PropertyName")
@JsonClass(generateAdapter = true)
open class MenuworksMenu : Serializable {
    @Json(name = "id")
    var id: String = ""

    @Json(name = "date")
    var date: String = ""

    @Json(name = "periods")
    @SerializedName("periods")
    var periodsMenuworksMenu: MenuworksPeriod? = null
}
