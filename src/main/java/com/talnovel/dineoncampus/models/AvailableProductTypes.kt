/*
 * Immutable, serializable set of three flags for which balance or plan kinds are available.
 */
package com.talnovel.dineoncampus.models

import java.io.Serializable

data class AvailableProductTypes(
    val decliningBalance: Boolean,
    val customPlan: Boolean,
    val mealPlan: Boolean
) : Serializable
