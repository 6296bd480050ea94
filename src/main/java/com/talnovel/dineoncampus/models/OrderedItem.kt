/*
 * Holds one ordered item as a serializable, JSON-mapped record: a required id plus optional promo,
 * plan, db and cyp fields.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class OrderedItem: Serializable {
    /**
     * The explicit no-argument constructor creates an item with an empty id and every other field
     * null.
     */
    constructor()

    @field:Json(name = "id")
    var id: String = ""

    /**
     * Each optional field stays null unless set, so code using it can tell an absent value from
     * zero or false.
     */
    @field:Json(name = "promo_code")
    var promo_code: String? = null

    @field:Json(name = "promo_id")
    var promo_id: OrderItemPromoId? = null

    @field:Json(name = "promo_type")
    var promo_type: String? = null

    /**
     * Numeric fields mix types: promo_value holds whole numbers only, cyp_swipes is a Float, and
     * the price and amount fields are Double.
     */
    @field:Json(name = "promo_value")
    var promo_value: Int? = null

    @field:Json(name = "promo_adj")
    var promo_adj: String? = null

    @field:Json(name = "plan")
    var plan: Boolean? = null

    @field:Json(name = "plan_name")
    var plan_name: String? = null

    @field:Json(name = "plan_desc")
    var plan_desc: String? = null

    @field:Json(name = "plan_price")
    var plan_price: Double? = null

    @field:Json(name = "db")
    var db: Boolean? = null

    @field:Json(name = "db_amount")
    var db_amount: Double? = null

    @field:Json(name = "cyp")
    var cyp: Boolean? = null

    @field:Json(name = "cyp_swipes")
    var cyp_swipes: Float? = null

    @field:Json(name = "cyp_swipe_price")
    var cyp_swipe_price: Double? = null

    @field:Json(name = "cyp_db")
    var cyp_db: Double? = null

    @field:Json(name = "cyp_db_price")
    var cyp_db_price: Double? = null
}
