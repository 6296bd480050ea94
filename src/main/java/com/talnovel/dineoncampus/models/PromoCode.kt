/*
 * Moshi model of a promo code: an active flag, code, id, start and end strings, a minimum purchase
 * amount, and a value whose meaning depends on type and adjustment. Every field has a default, so
 * a decoded code keeps that default for any key the JSON leaves out.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class PromoCode {
    @Json(name = "active")
    var active : Boolean = false
    @Json(name = "minimum_purchase_amount")
    var minimum_purchase_amount : Double = 0.0
    @Json(name = "value")
    var value : Double = 0.0
    @Json(name = "code")
    var code : String = ""
    @Json(name = "start")
    var start : String = ""
    @Json(name = "end")
    var end : String = ""
    @Json(name = "id")
    var id : String = ""
    @Json(name = "type")
    var type : String = ""
    @Json(name = "adjustment")
    var adjustment : String = ""

    /**
     * The type and adjustment strings these constants name; this companion also hosts the
     * jsonAdapter extension.
     */
    companion object {
        const val TYPE_DISCOUNT = "discount"
        const val TYPE_BONUS = "bonus"
        const val ADJUSTMENT_PERCENT = "percent"
        const val ADJUSTMENT_FIXED = "fixed"
    }
}
