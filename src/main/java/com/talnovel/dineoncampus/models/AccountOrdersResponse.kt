/*
 * Wraps a list of AccountOrder with an integer records value and a status string, converted to and
 * from JSON by AccountOrdersResponseJsonAdapter.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class AccountOrdersResponse : Serializable {
    @Json(name = "orders")
    var orders: List<AccountOrder>? = null
    @Json(name = "records")
    var records: Int = 0
    @Json(name = "status")
    var status: String = ""
}
