/*
 * Converts DeletedRecurringPaymentResponse to and from JSON with Moshi for the keys msg, records,
 * recurring_payments and status. fromJson reads the object once, keeps each known value in a local
 * and skips unknown names, then applies those locals to a new instance. toJson writes all four
 * keys in a fixed order, and recurring_payments is the only one that can be written as null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DeletedRecurringPaymentResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeletedRecurringPaymentResponse>() {
  /**
   * Positions 0 to 3 here are the values selectName returns, and they must match the when branches
   * below; -1 means the name is not in this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "records",
      "recurring_payments", "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java).nonNull()

  /**
   * Uses a parameterized List type, so Moshi picks its own adapter for AccountRecurringPayment
   * elements; nullSafe lets a JSON null through as a null list.
   */
  private val nullableListOfAccountRecurringPaymentAdapter:
      JsonAdapter<List<AccountRecurringPayment>?> =
      moshi.adapter<List<AccountRecurringPayment>?>(Types.newParameterizedType(List::class.java,
      AccountRecurringPayment::class.java)).nullSafe()

  override fun fromJson(reader: JsonReader): DeletedRecurringPaymentResponse {
    var msg: String? = null
    var records: Int? = null
    var recurring_payments: List<AccountRecurringPayment>? = null
    // Tracks whether "recurring_payments" was present, so an explicit null overrides the default.
    var recurringPaymentsSet = false
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> msg = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'msg' was null at ${reader.path}")
        // A missing records key leaves the default of 0, but an explicit null fails here.
        1 -> records = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'records' was null at ${reader.path}")
        2 -> {
          recurring_payments = nullableListOfAccountRecurringPaymentAdapter.fromJson(reader)
          recurringPaymentsSet = true
        }
        3 -> status = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DeletedRecurringPaymentResponse().apply {
      this.msg = msg ?: this.msg
      this.records = records ?: this.records
      // Example: {"records": 2, "recurring_payments": null} gives records 2 and recurring_payments
      // null, and msg and status keep the class defaults.
      this.recurring_payments = if (recurringPaymentsSet) recurring_payments else this.recurring_payments
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: DeletedRecurringPaymentResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("records")
    intAdapter.toJson(writer, value.records)
    writer.name("recurring_payments")
    nullableListOfAccountRecurringPaymentAdapter.toJson(writer, value.recurring_payments)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DeletedRecurringPaymentResponse)"
}
