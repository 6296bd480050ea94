/*
 * Serializable response model that carries one status string, which starts out empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class NotificationEventResponse : Serializable {
    @Json(name = "status")
    var status : String = ""
}
