/*
 * Moshi adapter that reads and writes CheckForInstallmentsRequestBody as a JSON object with the
 * keys amount, pan, exp and site_id. fromJson matches each name against a prebuilt options table,
 * and the table's index order drives the when branches. A field is assigned only when its key
 * appeared. toJson writes all four names in a fixed order, passing each field, null or not,
 * through the null-safe string adapter.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CheckForInstallmentsRequestBodyJsonAdapter(moshi: Moshi):
        JsonAdapter<CheckForInstallmentsRequestBody>() {
    /**
     * Positions here are the numbers selectName returns (amount 0, pan 1, exp 2, site_id 3), so
     * reordering this list without changing the when branches would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amount",
            "pan", "exp", "site_id")

    /**
     * nullSafe makes a JSON null read as Kotlin null and lets null fields be written instead of
     * throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String>(String::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): CheckForInstallmentsRequestBody {
        reader.beginObject()
        var amount: String? = null
        var pan: String? = null
        var exp: String? = null
        var siteId: String? = null
        // These flags record which keys were present, so a missing key keeps the model's default
        // while an explicit JSON null still assigns null.
        var set0 = false
        var set1 = false
        var set2 = false
        var set3 = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    amount = nullableStringAdapter.fromJson(reader)
                    set0 = true
                }
                1 -> {
                    pan = nullableStringAdapter.fromJson(reader)
                    set1 = true
                }
                2 -> {
                    exp = nullableStringAdapter.fromJson(reader)
                    set2 = true
                }
                3 -> {
                    siteId = nullableStringAdapter.fromJson(reader)
                    set3 = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName gives -1 for names outside options; skipValue also discards
                    // nested objects or arrays, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = CheckForInstallmentsRequestBody()
        // Every field defaults to null, so {"amount":"5"} yields amount "5" and null for the other
        // three.
        result.amount = if (set0) amount else result.amount
        result.cardNumber = if (set1) pan else result.cardNumber
        result.expiry = if (set2) exp else result.expiry
        result.siteId = if (set3) siteId else result.siteId
        return result
    }

    override fun toJson(writer: JsonWriter, value: CheckForInstallmentsRequestBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amount")
        nullableStringAdapter.toJson(writer, value.amount)
        writer.name("pan")
        nullableStringAdapter.toJson(writer, value.cardNumber)
        writer.name("exp")
        nullableStringAdapter.toJson(writer, value.expiry)
        writer.name("site_id")
        nullableStringAdapter.toJson(writer, value.siteId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" +
            "CheckForInstallmentsRequestBody)"
}

/**
 * Lets callers write CheckForInstallmentsRequestBody.jsonAdapter(moshi) on the companion declared
 * in the model class.
 */
fun CheckForInstallmentsRequestBody.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<CheckForInstallmentsRequestBody>
        = CheckForInstallmentsRequestBodyJsonAdapter(moshi)
