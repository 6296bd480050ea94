/*
 * Moshi model for a promo-code reply: an optional PromoCode, plus status and msg strings that
 * default to empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class PromoCodeResponse {

    companion object {
        const val STATUS_ERROR = "error"
    }

    @Json(name = "promo_code")
    var promo_code: PromoCode? = null
    @Json(name = "status")
    var status: String = ""
    @Json(name = "msg")
    var msg: String = ""
}
