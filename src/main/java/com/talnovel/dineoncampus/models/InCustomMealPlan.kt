/*
 * Serializable custom meal plan entry with float price and value, plus id and type; the companion
 * holds the two type strings TYPE_DB and TYPE_SWIPE.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(
    generateAdapter = true
)
open class InCustomMealPlan : Serializable {
    companion object {
        const val TYPE_DB = "db"
        const val TYPE_SWIPE = "swipe"
    }

    @Json(name = "price") var price: Float = 0f
    @Json(name = "value") var value: Float = 0f
    @Json(name = "id") var id: String = ""
    @Json(name = "type") var type: String = ""
}
