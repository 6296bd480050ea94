/*
 * Holds a user profile (names, contact details, address, allergen and payment settings) as a
 * mutable object whose fields map one-to-one to snake_case JSON keys. The paired adapter fills a
 * default-constructed instance, so the no-argument constructor and these defaults decide what a
 * missing key yields: an empty string, false or null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * generateAdapter makes Moshi look up the class AuthenticatedUserJsonAdapter in this package
 * instead of reading the fields by reflection.
 */
@JsonClass(generateAdapter = true)
open class AuthenticatedUser : Serializable {
    @Json(name = "id") var id: String = ""
    @Json(name = "first_name") var first_name: String = ""
    @Json(name = "last_name") var last_name: String = ""
    @Json(name = "email") var email: String = ""
    @Json(name = "address") var address: String? = null
    @Json(name = "city") var city: String? = null
    @Json(name = "state") var state: String? = null
    @Json(name = "zip") var zip: String? = null
    @Json(name = "allergens") var allergens: List<String>? = null
    @Json(name = "contact_name") var contact_name: String? = null
    @Json(name = "contact_number") var contact_number: String? = null
    @Json(name = "facebook_id") var facebook_id: String? = null
    @Json(name = "phone") var phone: String? = null
    @Json(name = "student_id") var student_id: String? = null
    @Json(name = "phone_formatted") var phone_formatted: String? = null
    @Json(name = "allergen_card") var allergen_card: Boolean = false
    @Json(name = "allergen_alerts") var allergen_alerts: Boolean = false
    @Json(name = "carries_epinephrine") var carries_epinephrine: Boolean = false
    @Json(name = "food_insecurity") var food_insecurity: Boolean = false
    @Json(name = "recurring_payments") var recurring_payments: List<Any>? = null
}
