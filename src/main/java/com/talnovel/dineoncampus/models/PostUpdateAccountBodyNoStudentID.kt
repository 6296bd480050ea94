/*
 * Moshi request body that carries a customer's name, email, phone and postal address, keyed by
 * customer_id, with no student ID field.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostUpdateAccountBodyNoStudentID(
    val customer_id: String,
    val first_name: String,
    val last_name: String,
    val email: String,
    val phone: String,
    val address: String,
    val city: String,
    val state: String,
    val zip: String
)
