/*
 * Describes one order as Moshi maps it from JSON, with each property bound to the key of the same
 * name, and is Serializable. The customer, item list, promo code, response and pnref may be null;
 * every other field defaults to an empty string, 0, 0.0 or false when not set.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class AccountOrder: Serializable {
    @Json(name = "id")
    var id: String = ""

    @Json(name = "customer")
    var customer: AuthenticatedUser? = null

    @Json(name = "subtotal")
    var subtotal: Double = 0.0

    @Json(name = "tax")
    var tax: Double = 0.0

    @Json(name = "total")
    var total: Double = 0.0

    @Json(name = "total_rounded")
    var total_rounded: Double = 0.0

    /**
     * Nullable, so a missing list stays distinct from an empty one.
     */
    @Json(name = "items")
    var items: List<OrderedItem>? = null

    @Json(name = "created_at")
    var created_at: String = ""

    @Json(name = "payment_type")
    var payment_type: String = ""

    @Json(name = "type")
    var type: String = ""

    @Json(name = "status")
    var status: String = ""

    @Json(name = "location")
    var location: String = ""

    @Json(name = "promo_code")
    var promo_code: String? = null

    @Json(name = "term")
    var term: String = ""

    @Json(name = "platform")
    var platform: String = ""

    @Json(name = "no")
    var no: Int = 0

    @Json(name = "response")
    var response: String? = null

    @Json(name = "processed")
    var processed: Boolean = false

    @Json(name = "pnref")
    var pnref: String? = null
}
