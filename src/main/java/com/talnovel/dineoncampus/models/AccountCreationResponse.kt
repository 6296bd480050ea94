/*
 * Holds the account creation reply as Moshi maps it: an optional customer plus message and status
 * strings that default to empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class AccountCreationResponse: Serializable {
    @Json(name = "customer")
    var customer: AuthenticatedUser? = null

    @Json(name = "msg")
    var msg: String = ""

    @Json(name = "status")
    var status: String = ""
}
