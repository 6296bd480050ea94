/*
 * Carries the result of a login call: an optional authenticated customer, an optional message, and
 * a status string that defaults to empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class LoginAuthenticateResponse : Serializable {
    @Json(name = "customer")
    var customer: com.talnovel.dineoncampus.models.AuthenticatedUser? = null

    @Json(name = "msg")
    var msg: String? = null

    @Json(name = "status")
    var status: String = ""
}
