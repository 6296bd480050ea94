package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class OrderItemPromoId {
    @field:Json(name = "oid")
    var oid: String? = null

    /**
     * The empty companion lets jsonAdapter(moshi) be declared as an extension on it.
     */
    companion object
}
