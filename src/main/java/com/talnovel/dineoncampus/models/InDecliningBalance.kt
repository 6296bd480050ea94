/*
 * Serializable declining balance rule settings mapped from snake_case JSON keys. The numeric and
 * flag fields default to null, while requires_plan, id, name and rule_type default to false or
 * empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(
    generateAdapter = true
)
open class InDecliningBalance : Serializable {
    @Json(name = "bonus") var bonus: Double? = null
    @Json(name = "discount") var discount: Double? = null
    @Json(name = "grad_bonus") var grad_bonus: Double? = null
    @Json(name = "grad_bonus_interval") var grad_bonus_interval: Double? = null
    @Json(name = "grad_discount") var grad_discount: Double? = null
    @Json(name = "grad_discount_interval") var grad_discount_interval: Double? = null
    @Json(name = "is_bonus") var is_bonus: Boolean? = null
    @Json(name = "is_discount") var is_discount: Boolean? = null
    @Json(name = "is_grad_bonus") var is_grad_bonus: Boolean? = null
    @Json(name = "is_grad_discount") var is_grad_discount: Boolean? = null
    @Json(name = "max_grad_bonus") var max_grad_bonus: Double? = null
    @Json(name = "max_grad_discount") var max_grad_discount: Double? = null
    /**
     * minimum_purchase is a Float, while the other amounts are Double.
     */
    @Json(name = "minimum_purchase") var minimum_purchase: Float? = null
    /**
     * These non-null defaults mean an object built without these keys still holds usable values.
     */
    @Json(name = "requires_plan") var requires_plan: Boolean = false
    @Json(name = "id") var id: String = ""
    @Json(name = "name") var name: String = ""
    @Json(name = "rule_type") var rule_type: String = ""
}
