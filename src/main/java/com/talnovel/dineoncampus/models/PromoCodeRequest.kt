/*
 * Request body that pairs a promo code with a site ID; both fields default to empty strings until
 * set.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class PromoCodeRequest {
    @Json(name = "code")
    var code : String = ""
    @Json(name = "site_id")
    var site_id : String = ""

    companion object {
        /**
         * Fills both fields in one call, so a caller cannot leave either one at its empty default.
         */
        fun create(promoCode : String,
                   siteId : String) : PromoCodeRequest {
            val request = PromoCodeRequest()
            request.code = promoCode
            request.site_id = siteId
            return request
        }
    }
}
