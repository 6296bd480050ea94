package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Both fields default to "", so absent keys leave them empty, never null.
 */
@JsonClass(generateAdapter = true)
open class ResetPasswordResponse : Serializable {
    @Json(name = "status")
    var status: String = ""
    @Json(name = "msg")
    var msg: String = ""
}
