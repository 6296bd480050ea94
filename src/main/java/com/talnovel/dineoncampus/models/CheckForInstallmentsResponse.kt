/*
 * Carries the optional list of installment plans from a response's "installments" key, null by
 * default.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class CheckForInstallmentsResponse {
    @Json(name="installments")
    var installments: List<PaymentInstallmentPlan>? = null
}
