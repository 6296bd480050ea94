/*
 * Holds an account-update response: an optional AuthenticatedUser plus status and message strings
 * that default to empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AccountUpdateResponse {
    @Json(name = "customer")
    var customer: AuthenticatedUser? = null

    @Json(name = "status")
    var status = ""

    @Json(name = "msg")
    var msg = ""
}
