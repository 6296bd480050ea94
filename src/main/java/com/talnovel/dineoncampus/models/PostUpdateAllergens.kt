package com.talnovel.dineoncampus.models

/**
 * The allergens list may be empty, and carries_epinephrine has no default.
 */
data class PostUpdateAllergens(
    val customer_id: String,
    val site_id: String,
    val allergens: List<String>,
    val contact_name: String,
    val contact_number: String,
    val carries_epinephrine: Boolean
)
