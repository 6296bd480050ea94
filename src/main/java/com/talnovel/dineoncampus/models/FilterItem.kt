/*
 * Serializable filter entry whose four string fields map to same-named JSON keys and start as
 * empty strings until assigned.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(
    generateAdapter = true
)
open class FilterItem : Serializable {
    @Json(name = "id") var id: String = ""
    @Json(name = "action") var action: String = ""
    @Json(name = "name") var name: String = ""
    @Json(name = "type") var type: String = ""
}
