/*
 * Holds JSON data through a Moshi-generated adapter that maps each @Json key to its property.
 * Absent keys keep the defaults: empty strings for id, name and _type, and null for the rest.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class CustomerParameter (
    @Json(name = "id") var id: String = "",
    @Json(name = "name") var name: String = "",
    @Json(name = "_type") var _type: String = "",
    @Json(name = "meal_plans") var meal_plans: List<InMealPlan>? = null,
    @Json(name = "payment_types") var payment_types: List<String>? = null,
    @Json(name = "apply_tax") var apply_tax: Boolean? = null,
    @Json(name = "welcome_message") var welcome_message: String? = null
): Serializable
