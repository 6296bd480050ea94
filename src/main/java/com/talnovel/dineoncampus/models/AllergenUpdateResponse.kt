/*
 * Holds the allergen update reply. The strings start empty and customer starts null, and these
 * defaults remain when the JSON omits a key.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class AllergenUpdateResponse {
    @Json(name="allergen_card")
    var allergen_card: String = ""

    @Json(name="customer")
    var customer: AuthenticatedUser? = null

    @Json(name="msg")
    var msg: String = ""

    @Json(name="status")
    var status: String = ""

}
