/*
 * Holds one recurring payment, each property bound by Moshi to the JSON key named in its @Json
 * annotation and defaulting to zero, empty or null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class AccountRecurringPayment {
    @Json(name = "amount")
    var amount: Double = 0.0
    @Json(name = "count")
    var count: Int = 0
    @Json(name = "item")
    var item: SubscriptionItem? = null
    @Json(name = "id")
    var id: String = ""
    @Json(name = "start")
    var start: String = ""
    @Json(name = "profile_id")
    var profile_id: String = ""
}
