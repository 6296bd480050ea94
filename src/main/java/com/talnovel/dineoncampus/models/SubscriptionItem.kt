package com.talnovel.dineoncampus.models

/**
 * Every field is required and non-null; there are no default values.
 */
data class SubscriptionItem(val mealPlanName: String,
    val mealPlanPrice: Double, val subscription: Boolean,
    val subscription_start: String,
    val subscription_end: String)
