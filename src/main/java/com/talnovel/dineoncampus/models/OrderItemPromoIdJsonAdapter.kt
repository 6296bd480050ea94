/*
 * Reads and writes OrderItemPromoId as a JSON object with one nullable oid key, skipping any other
 * keys on read.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OrderItemPromoIdJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OrderItemPromoId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("oid")

    /**
     * nullSafe lets oid be null both when read from a JSON null and when written.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): OrderItemPromoId {
        var oid: String? = null
        var oidSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    oid = nullableStringAdapter.fromJson(reader)
                    oidSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = OrderItemPromoId()
        // If oid never appeared, the fresh instance's null is kept; if it appeared as null, null
        // is assigned; if it appeared twice, the later value is used.
        result.oid = if (oidSet) {
            oid
        } else {
            result.oid
        }
        return result
    }

    /**
     * A null object is refused with NullPointerException; the oid key is always named, and a null
     * oid goes through the nullable adapter.
     */
    override fun toJson(writer: JsonWriter, value_: OrderItemPromoId?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("oid")
        nullableStringAdapter.toJson(writer, value_.oid)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("OrderItemPromoId").append(')')
    }
}
