/*
 * Converts OutPostIdSet objects to and from JSON objects with Moshi, treating all five identifiers
 * as required non-null strings. fromJson starts from a fresh OutPostIdSet and matches each key
 * against the name table. It reads each value through a single non-null String adapter and stores
 * it in the matching property, skipping unknown keys. toJson writes the five keys in the table's
 * order, which differs from the property order in OutPostIdSet.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OutPostIdSetJsonAdapter(moshi: Moshi) : JsonAdapter<OutPostIdSet>() {
    /**
     * Indices here drive the when branches in fromJson, with customerLocationID at 0 and schoolID
     * at 4, so the table and the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customerLocationID",
            "customerTermID", "customerTypeID", "customerYearID", "schoolID")

    /**
     * One nonNull delegate serves all five fields. A JSON null for any of them throws
     * JsonDataException, while a missing key leaves that property at its empty-string default.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun toString(): String = "GeneratedJsonAdapter(OutPostIdSet)"

    override fun fromJson(reader: JsonReader): OutPostIdSet {
        // Fields absent from the JSON keep the defaults of a fresh OutPostIdSet.
        val result = OutPostIdSet()

        reader.beginObject()
        // Keys are handled in document order, and a repeated key overwrites the value stored for
        // it earlier.
        loop@while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // For {"schoolID": "a", "customerLocationID": null}, schoolID is stored first
                    // at index 4, then this branch throws, so no object is returned.
                    val value = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'customerLocationID' was null at ${reader.path}")
                    result.customerLocationID = value
                }
                1 -> {
                    val value = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'customerTermID' was null at ${reader.path}")
                    result.customerTermID = value
                }
                2 -> {
                    val value = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'customerTypeID' was null at ${reader.path}")
                    result.customerTypeID = value
                }
                3 -> {
                    val value = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'customerYearID' was null at ${reader.path}")
                    result.customerYearID = value
                }
                4 -> {
                    val value = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'schoolID' was null at ${reader.path}")
                    result.schoolID = value
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so it is skipped before its
                    // value, whatever shape that value has.
                    reader.skipValue()
                }
            }
        }
        // Closing the object leaves the reader just past it for whatever the caller reads next.
        reader.endObject()
        return result
    }

    override fun toJson(writer: JsonWriter, value: OutPostIdSet?) {
        // A null OutPostIdSet throws instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customerLocationID")
        stringAdapter.toJson(writer, value.customerLocationID)
        writer.name("customerTermID")
        stringAdapter.toJson(writer, value.customerTermID)
        writer.name("customerTypeID")
        stringAdapter.toJson(writer, value.customerTypeID)
        writer.name("customerYearID")
        stringAdapter.toJson(writer, value.customerYearID)
        writer.name("schoolID")
        stringAdapter.toJson(writer, value.schoolID)
        writer.endObject()
    }
}

/**
 * Builds a new adapter on every call, looking up its String delegate from the given Moshi each
 * time.
 */
fun OutPostIdSet.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<OutPostIdSet> = OutPostIdSetJsonAdapter(moshi)
