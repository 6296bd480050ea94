/*
 * Immutable meal plan subscription record; Moshi generates its adapter from the five constructor
 * parameters.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubscriptionItem(val mealPlanName: String,
    val mealPlanPrice: Double, val subscription: Boolean,
    val subscription_start: String,
    val subscription_end: String)
