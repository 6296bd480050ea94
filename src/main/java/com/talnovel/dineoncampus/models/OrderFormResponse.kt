/*
 * Models the order-form payload as a serializable JSON type: two required strings, status and
 * site_slug, plus nullable lists of customer parameters, meal plans, declining balances and custom
 * meal plans, and a nullable OrderForm settings object.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class OrderFormResponse: Serializable {
    /**
     * Both strings start empty, so an instance read from JSON without these keys still holds a
     * non-null value.
     */
    @field:Json(name = "status")
    var status: String = ""

    @field:Json(name = "site_slug")
    var site_slug: String = ""

    @field:Json(name = "customerTypes")
    var customerTypes: List<CustomerParameter>? = null

    @field:Json(name = "customerLocations")
    var customerLocations: List<CustomerParameter>? = null

    @field:Json(name = "customerTerms")
    var customerTerms: List<CustomerParameter>? = null

    @field:Json(name = "customerYears")
    var customerYears: List<CustomerParameter>? = null

    @field:Json(name = "orderFormSettings")
    var orderFormSettings: OrderForm? = null

    @field:Json(name = "mealPlans")
    var mealPlans: List<InMealPlan>? = null

    @field:Json(name = "decliningBalance")
    var decliningBalance: List<InDecliningBalance>? = null

    @field:Json(name = "customMealPlans")
    var customMealPlans: List<InCustomMealPlan>? = null

}
