package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Special offers response JSON model
 * JSON object fields as provided by Dine on Campus backend
 */
@JsonClass(generateAdapter = true)
open class SpecialOffersResponse() {
  /**
   * This is null when the key is absent or the value is JSON null, so check it before iterating.
   */
  @Json(name = "special_offers") var special_offers: List<SpecialOffer>? = null

  companion object
}
