package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Staff list response JSON model
 * JSON object fields as provided by Dine on Campus backend
 */
@JsonClass(generateAdapter = true)
open class StaffListResponse {
  @Json(name = "staff") var staff: List<StaffMember>? = null
  /**
   * status starts as an empty string, while staff starts null until it is set.
   */
  @Json(name = "status") var status: String = ""
}
