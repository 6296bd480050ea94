/*
 * Moshi request body that sets a customer's allergen list for a site, with an emergency contact
 * and an epinephrine flag.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostUpdateAllergens(
    val customer_id: String,
    val site_id: String,
    val allergens: List<String>,
    val contact_name: String,
    val contact_number: String,
    val carries_epinephrine: Boolean
)
