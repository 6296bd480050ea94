/*
 * Converts CheckForInstallmentsResponse to and from a JSON object with one key, "installments",
 * through Moshi. fromJson reads that key with a nested list adapter and skips every other key. It
 * then builds a fresh instance and copies the list in. toJson always writes the key, even when the
 * list is null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class CheckForInstallmentsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CheckForInstallmentsResponse>() {
  /**
   * Index 0 in this table is what the when branch below matches; adding or reordering names would
   * send values to the wrong branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("installments")

  @Suppress("FunctionName")
  private val nullableListOfPaymentInstallmentPlanAdapter: JsonAdapter<List<PaymentInstallmentPlan>?> =
      moshi.adapter<List<PaymentInstallmentPlan>?>(Types.newParameterizedType(List::class.java,
      PaymentInstallmentPlan::class.java)).nullSafe()

  public override fun fromJson(reader: JsonReader): CheckForInstallmentsResponse {
    var installments: List<PaymentInstallmentPlan>? = null
    // Set once "installments" is read, so an explicit null replaces the default.
    var installmentsSet = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          installments = nullableListOfPaymentInstallmentPlanAdapter.fromJson(reader)
          installmentsSet = true
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val instance = CheckForInstallmentsResponse()
    // With the key absent, the instance keeps its own default, which is also null, so a missing
    // key and an explicit null both end as a null list.
    instance.installments = if (installmentsSet) installments else instance.installments
    return instance
  }

  public override fun toJson(writer: JsonWriter, value: CheckForInstallmentsResponse?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("installments")
    nullableListOfPaymentInstallmentPlanAdapter.toJson(writer, value.installments)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(CheckForInstallmentsResponse)"
}
