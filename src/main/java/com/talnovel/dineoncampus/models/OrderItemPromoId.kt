/*
 * Holds one optional oid string for JSON; the empty companion gives extension functions a place to
 * attach.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class OrderItemPromoId : Serializable {
    @field:Json(name = "oid")
    var oid: String? = null

    companion object
}
