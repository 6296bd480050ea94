/*
 * Holds the result of deleting a recurring payment: a status, a message, a record count and a list
 * of recurring payments, each read from the JSON key named in its @Json annotation.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class DeletedRecurringPaymentResponse {
  @Json(name = "records")
  var records: Int = 0

  @Json(name = "recurring_payments")
  var recurring_payments: List<AccountRecurringPayment>? = null

  @Json(name = "status")
  var status: String = ""

  @Json(name = "msg")
  var msg: String = ""
}
