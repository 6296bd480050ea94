/*
 * Reads and writes PromoCode JSON with Moshi, one field at a time. toJson always emits all nine
 * keys in alphabetical order. fromJson holds each known key in a nullable local and skips unknown
 * keys. It then copies only the keys it saw onto a new PromoCode, so absent keys keep the class
 * defaults. An explicit JSON null is rejected rather than defaulted. The options table and the
 * when branches in fromJson share index positions, so the two must change together.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PromoCodeJsonAdapter(moshi: Moshi) : JsonAdapter<PromoCode>() {
    /**
     * selectName returns a key's position in this list, and that position picks the matching
     * branch in fromJson. For example, "code" is index 2, so moving it here without moving branch
     * 2 would store its value in another field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("active",
            "adjustment",
            "code",
            "end",
            "id",
            "minimum_purchase_amount",
            "start",
            "type",
            "value")

    /**
     * Each delegate is wrapped with nonNull(), so a JSON null for that type fails instead of
     * producing null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("PromoCode").append(')') }

    override fun toJson(writer: JsonWriter, value: PromoCode?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Writes every field unconditionally, defaults included, so an untouched PromoCode still
        // produces an empty code, a false active flag and 0.0 amounts.
        writer.beginObject()
        writer.name("active")
        booleanAdapter.toJson(writer, value.active)
        writer.name("adjustment")
        stringAdapter.toJson(writer, value.adjustment)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("end")
        stringAdapter.toJson(writer, value.end)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("minimum_purchase_amount")
        doubleAdapter.toJson(writer, value.minimum_purchase_amount)
        writer.name("start")
        stringAdapter.toJson(writer, value.start)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("value")
        doubleAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    /**
     * Example: {"code":"X","extra":1} gives code "X", active false, value 0.0 and the other
     * strings empty, while {"active":null} throws JsonDataException. If a key appears twice, the
     * later value wins because each branch overwrites its local.
     */
    override fun fromJson(reader: JsonReader): PromoCode  {
        var active: Boolean? = null
        var adjustment: String? = null
        var code: String? = null
        var end: String? = null
        var id: String? = null
        var minimum_purchase_amount: Double? = null
        var start: String? = null
        var type: String? = null
        var value_: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Any key missing from options returns -1 and falls through to the skip branch.
            when (reader.selectName(options)) {
                0 -> active = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'active' " +
                        "was null at ${reader.path}")
                1 -> adjustment = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'adjustment' " +
                        "was null at ${reader.path}")
                2 -> code = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' " +
                        "was null at ${reader.path}")
                3 -> end = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'end' " +
                        "was null at ${reader.path}")
                4 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' " +
                        "was null at ${reader.path}")
                5 -> minimum_purchase_amount = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'minimum_purchase_amount' " +
                        "was null at ${reader.path}")
                6 -> start = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'start' " +
                        "was null at ${reader.path}")
                7 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' " +
                        "was null at ${reader.path}")
                8 -> value_ =
                        doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'value_' " +
                                "was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built with the no-arg constructor so every field starts at its PromoCode default. The
        // let calls below overwrite only the fields whose key appeared in the JSON.
        val result = PromoCode()
        active?.let { result.active = active  }
        adjustment?.let { result.adjustment = adjustment }
        code?.let { result.code = code }
        end?.let { result.end = end }
        id?.let { result.id = id }
        minimum_purchase_amount?.let { result.minimum_purchase_amount = minimum_purchase_amount }
        start?.let { result.start = start }
        type?.let { result.type = type }
        value_?.let { result.value = value_ }
        return result
    }
}
