/*
 * Converts a JSON object with a "status" key into a LocationLoggingResponse and back with Moshi,
 * delegating the string to a shared adapter that rejects null. fromJson walks the object once,
 * skips unknown keys, and only then builds the result. toJson writes the same single field back.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LocationLoggingResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationLoggingResponse>() {
    /**
     * selectName returns index 0 for "status" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): LocationLoggingResponse {
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "status" appears more than once, each occurrence overwrites the earlier one,
                // so the last value wins.
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocationLoggingResponse().apply {
            // A missing "status" leaves whatever value the no-arg constructor set.
            this.status = status ?: this.status
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: LocationLoggingResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LocationLoggingResponse)"
}
