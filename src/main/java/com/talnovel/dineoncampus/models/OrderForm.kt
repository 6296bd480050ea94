/*
 * Holds an order form's settings as parsed from JSON: display labels, messages and payment types
 * for meal plans, custom plans and declining balance, along with tax settings and validation
 * switches. Moshi fills the mutable properties after building the object. Serializable lets the
 * whole form be written with Java serialization, which also needs every CustomerTypeRef in its
 * lists to be serializable.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * With generated adapters and no constructor parameters, any key missing from the JSON leaves its
 * property at the default shown.
 */
@JsonClass(generateAdapter = true)
class OrderForm : Serializable {
    /**
     * Non-null types here reject an explicit JSON null with a Moshi JsonDataException, so the
     * empty string only covers an absent key.
     */
    @Json(name = "id") var id: String = ""
    @Json(name = "custom_meal_plan_as") var custom_meal_plan_as: String? = null
    @Json(name = "custom_meal_plan_msg") var custom_meal_plan_msg: String? = null
    /**
     * A null list means the key was absent or null, which callers can tell apart from an empty
     * list.
     */
    @Json(name = "custom_meal_plan_payment_types") var custom_meal_plan_payment_types: List<String>? = null
    @Json(name = "custom_plan_customer_types") var custom_plan_customer_types: List<CustomerTypeRef>? = null
    @Json(name = "declining_balance_customer_types") var declining_balance_customer_types: List<CustomerTypeRef>? = null
    @Json(name = "declining_balance_msg") var declining_balance_msg: String? = null
    @Json(name = "declining_balance_payment_types") var declining_balance_payment_types: List<String>? = null
    @Json(name = "meal_plan_customer_types") var meal_plan_customer_types: List<CustomerTypeRef>? = null
    @Json(name = "meal_plan_msg") var meal_plan_msg: String? = null
    @Json(name = "payment_types") var payment_types: List<String>? = null
    @Json(name = "quick_add") var quick_add: Boolean? = null
    @Json(name = "email_domain") var email_domain: String? = null
    @Json(name = "enable_faculty_email_validator") var enable_faculty_email_validator: Boolean? = null
    @Json(name = "faculty_email_msg") var faculty_email_msg: String? = null
    @Json(name = "tax_rate") var tax_rate: Float? = null
    @Json(name = "tax_meal_plans") var tax_meal_plans: Boolean? = null
    @Json(name = "tax_custom_meal_plans") var tax_custom_meal_plans: Boolean? = null
    @Json(name = "tax_declining_balance") var tax_declining_balance: Boolean? = null
    @Json(name = "email_label") var email_label: String = ""
    @Json(name = "first_name_label") var first_name_label: String = ""
    @Json(name = "last_name_label") var last_name_label: String = ""
    @Json(name = "meal_plan_label") var meal_plan_label: String = ""
    @Json(name = "meal_plan_price_label") var meal_plan_price_label: String = ""
    @Json(name = "student_id_label") var student_id_label: String = ""
    @Json(name = "promotional_code_label") var promotional_code_label: String = ""
    @Json(name = "term_label") var term_label: String = ""
    @Json(name = "where_label") var where_label: String = ""
    @Json(name = "who_label") var who_label: String = ""
    @Json(name = "year_label") var year_label: String = ""
    /**
     * Like the labels above, these flags fall back to false only when the key is missing, not when
     * its value is null.
     */
    @Json(name = "require_student_id") var require_student_id: Boolean = false
    @Json(name = "student_id_pattern") var student_id_pattern: String? = null
    @Json(name = "subscription_terms") var subscription_terms: String? = null
    @Json(name = "use_customer_location") var use_customer_location: Boolean = false
    @Json(name = "use_customer_term") var use_customer_term: Boolean = false
    @Json(name = "use_customer_type") var use_customer_type: Boolean = false
    @Json(name = "use_customer_year") var use_customer_year: Boolean = false
}
