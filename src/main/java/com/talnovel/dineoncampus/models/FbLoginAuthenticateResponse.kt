/*
 * Holds an authentication response made of a nullable customer and a non-null status string, each
 * mapped by key name. The class is Java-serializable.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class FbLoginAuthenticateResponse : Serializable {

    /* -------------------------------- MEMBER ATTRIBUTES ------------------------------- */

    @Json(name = "customer")
    var customer: AuthenticatedUser? = null

    @Json(name = "status")
    var status = ""
}
