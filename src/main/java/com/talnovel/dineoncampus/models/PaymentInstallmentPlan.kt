/*
 * Mutable, serializable model of an installment payment plan, filled and written by
 * PaymentInstallmentPlanJsonAdapter. Most string fields map to capitalized JSON keys such as Apr
 * and TotalPlanCost, while monthlyCost, orderId and tacId use their property names as keys.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class PaymentInstallmentPlan : Serializable {
    @Json(name = "Apr")
    var apr: String? = null

    @Json(name = "NumInstallments")
    var installmentCount: String? = null

    /**
     * Defaults to 0.0 rather than null, and the adapter keeps that default when the JSON has no
     * monthlyCost key.
     */
    var monthlyCost: Double? = 0.0
    var orderId: String? = null

    @Json(name = "PlanId")
    var planId: String? = null

    @Json(name = "PlanIdRef")
    var planIdRef: String? = null
    var tacId: String? = null

    @Json(name = "Tac")
    var tacTerms: String? = null

    @Json(name = "TotalPlanCost")
    var totalCost: String? = null
}
