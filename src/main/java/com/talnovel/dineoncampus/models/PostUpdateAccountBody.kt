/*
 * Immutable record of ten required strings whose property names serve as JSON keys, with its Moshi
 * adapter generated.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostUpdateAccountBody(
    val customer_id: String,
    val first_name: String,
    val last_name: String,
    val email: String,
    val phone: String,
    val address: String,
    val city: String,
    val state: String,
    val zip: String,
    val student_id: String
)
