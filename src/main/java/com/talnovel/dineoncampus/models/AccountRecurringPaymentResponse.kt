/*
 * Holds a recurring-payments response: a record count, an optional list of AccountRecurringPayment
 * entries, and a status string, each bound to its JSON key.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter asks Moshi's code generator for an adapter, and the no-argument constructor
 * supplies the defaults that it keeps for absent keys.
 */
@JsonClass(generateAdapter = true)
class AccountRecurringPaymentResponse {
    @Json(name = "records")
    var records = 0

    @Json(name = "recurring_payments")
    var recurring_payments: List<AccountRecurringPayment>? = null

    @Json(name = "status")
    var status = ""
}
