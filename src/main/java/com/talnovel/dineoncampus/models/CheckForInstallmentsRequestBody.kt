package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data representation of the request body that will be sent to the server when querying for installment options
 */
@JsonClass(generateAdapter = true)
open class CheckForInstallmentsRequestBody {

    /**
     * JSON keys differ from the property names, so renaming a property leaves the wire format
     * unchanged.
     */
    @Json(name = "site_id")
    var siteId: String ?= null

    @Json(name = "amount")
    var amount: String ?= null

    /**
     * "pan" carries the full card number.
     */
    @Json(name = "pan")
    var cardNumber: String ?= null

    @Json(name = "exp")
    var expiry: String ?= null

    companion object {

        /**
         * Factory method for creating an instance of this class
         * @param siteId the site ID
         * @param amount the currency amount
         * @param cardNumber the card number of the credit card
         * @param expiry the expiration date of the credit card
         * @return an instance of CheckForInstallmentsRequestBody
         */
        fun create(siteId: String, amount: String, cardNumber: String, expiry: String): CheckForInstallmentsRequestBody {
            val request = CheckForInstallmentsRequestBody()

            request.siteId = siteId
            request.amount = amount
            request.cardNumber = cardNumber
            request.expiry = expiry

            return request
        }
    }
}
