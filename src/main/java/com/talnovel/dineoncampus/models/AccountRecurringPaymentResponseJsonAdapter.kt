/*
 * Reads and writes AccountRecurringPaymentResponse as a JSON object with the keys records,
 * recurring_payments and status. fromJson collects values into locals and then applies them to a
 * newly built response. Absent keys leave the constructor defaults in place: 0 for records, an
 * empty string for status, and null for the list. records and status reject JSON null with
 * JsonDataException. recurring_payments accepts null and tracks whether its key appeared. Each
 * list element goes through whatever adapter the Moshi instance supplies for
 * AccountRecurringPayment.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AccountRecurringPaymentResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AccountRecurringPaymentResponse>() {
    /**
     * Key positions here map to the when indices in fromJson, so reordering this list means
     * renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("records", "recurring_payments", "status")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

    /**
     * The List<AccountRecurringPayment> type is built at runtime with Types.newParameterizedType
     * because generic type arguments are erased. nullSafe lets the whole list be JSON null.
     */
    private val nullableListOfAccountRecurringPaymentAdapter: JsonAdapter<List<AccountRecurringPayment>?> = moshi.adapter<List<AccountRecurringPayment>?>(Types.newParameterizedType(List::class.java, AccountRecurringPayment::class.java)).nullSafe()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): AccountRecurringPaymentResponse {
        var records: Int? = null
        var recurring_payments: List<AccountRecurringPayment>? = null
        // This flag separates an explicit "recurring_payments": null, which clears the list, from
        // a missing key, which keeps the default.
        var recurring_payments_set: Boolean = false
        var status: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    records = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'records' was null at ${reader.path}")
                }
                1 -> {
                    recurring_payments = nullableListOfAccountRecurringPaymentAdapter.fromJson(reader)
                    recurring_payments_set = true
                }
                2 -> {
                    status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each field falls back to the freshly constructed default when its key was missing. For
        // example, {"status":"ok"} yields records 0, recurring_payments null and status "ok".
        return AccountRecurringPaymentResponse().apply {
            this.records = records ?: this.records
            this.recurring_payments = if (recurring_payments_set) recurring_payments else this.recurring_payments
            this.status = status ?: this.status
        }
    }

    /**
     * All three keys are always written in fixed order. A null list is written as JSON null
     * through the nullSafe adapter.
     */
    override fun toJson(writer: JsonWriter, value: AccountRecurringPaymentResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("records")
        intAdapter.toJson(writer, value.records)
        writer.name("recurring_payments")
        nullableListOfAccountRecurringPaymentAdapter.toJson(writer, value.recurring_payments)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = buildString(56) {
            append("GeneratedJsonAdapter(").append("AccountRecurringPaymentResponse").append(')')
        }
}
