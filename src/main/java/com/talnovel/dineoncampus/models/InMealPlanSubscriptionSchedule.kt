/*
 * Holds the earliest and latest date strings of a meal plan's subscription schedule; both stay
 * null unless the JSON supplies them.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class InMealPlanSubscriptionSchedule: Serializable {
  @Json(name = "earliest_date") var earliest_date: String? = null
  @Json(name = "latest_date") var latest_date: String? = null
}
