/*
 * Holds one meal plan decoded from JSON. It is Serializable, so instances can go through Java
 * object serialization.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 식단 정보를 나타내는 객체입니다.
 **/
@JsonClass(generateAdapter = true)
open class InMealPlan: Serializable {
  @Json(name = "apply_tax") var apply_tax: Boolean? = null //세금이 적용되는지의 여부
  @Json(name = "desc") var desc: String? = null //식단 설명
  /**
   * The empty id and name, sort_order 0 and subscription false stay in place whenever
   * InMealPlanJsonAdapter finds those keys missing.
   */
  @Json(name = "id") var id: String = "" //식단 아이디
  @Json(name = "name") var name: String = "" //식단 이름
  @Json(name = "payment_types") var payment_types: List<String>? = null //식단의 결제방식
  @Json(name = "price") var price: Float? = null //금액
  @Json(name = "sort_order") var sort_order: Int = 0
  @Json(name = "subscription") var subscription: Boolean = false
  @Json(name = "subscription_end") var subscription_end: String? = null
  @Json(name = "subscription_schedule") var subscription_schedule: InMealPlanSubscriptionSchedule? = null
  @Json(name = "subscription_start") var subscription_start: String? = null
}
