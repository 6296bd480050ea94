/*
 * Models the JSON body posted for a cart: the plans in the cart, the customer, ids, payment type,
 * and installment-plan details. Every property is nullable with a null default. JSON names mix
 * snake_case, camelCase and capitalized keys, so each @Json name must match the adapter's option
 * table. create fills every property in one call.
 */
package com.talnovel.dineoncampus.models

import android.util.Log

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class PostCartRequestBody {
    @Json(name = "cart")
    var cart: List<OutPlan>? = null

    @Json(name = "customer")
    var customer: OutCustomer? = null

    @Json(name = "ids")
    var ids: OutPostIdSet? = null

    @Json(name = "NumInstallments")
    var numInstallments: String? = null

    @Json(name = "order_id")
    var orderId: String? = null

    @Json(name = "plan_id")
    var planId: String? = null

    @Json(name = "plan_id_ref")
    var planIdRef: String? = null

    @Json(name = "tac_ver")
    var tacVer: String? = null

    @Json(name = "TotalPlanCost")
    var totalPlanCost: String? = null

    @Json(name = "userPaymentType")
    var userPaymentType: String? = null

    companion object {
        /**
         * cart, customer and ids must be non-null here even though the properties allow null. The
         * remaining strings are stored unchanged, nulls included.
         */
        fun create(
            cart: List<OutPlan>,
            customer: OutCustomer,
            ids: OutPostIdSet,
            userPaymentType: String?,
            planId: String?,
            planIdRef: String?,
            tacVer: String?,
            numInstallments: String?,
            totalPlanCost: String?,
            orderId: String?
        ): PostCartRequestBody {
            val body = PostCartRequestBody()

            body.cart = cart
            body.customer = customer
            body.ids = ids
            body.userPaymentType = userPaymentType
            body.planId = planId
            body.planIdRef = planIdRef
            body.tacVer = tacVer
            body.numInstallments = numInstallments
            body.totalPlanCost = totalPlanCost
            body.orderId = orderId

            // Logs at debug level on every call. The class does not override toString, so the
            // output shows the default object representation rather than the field values.
            Log.d("CART ", "BODY " + body)

            return body
        }
    }
}
