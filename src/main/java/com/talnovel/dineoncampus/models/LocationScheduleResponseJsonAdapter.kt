/*
 * Reads and writes LocationScheduleResponse as a JSON object with the keys "status" and
 * "the_locations". It parses the list element by element through Moshi's adapter for
 * LocationSchedule, and builds the result on a freshly constructed response. toJson emits "status"
 * first and then "the_locations", whatever order the input had.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LocationScheduleResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LocationScheduleResponse>() {
    /**
     * Option index 0 is "status" and 1 is "the_locations", matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "the_locations")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val nullableListOfLocationScheduleAdapter: JsonAdapter<List<LocationSchedule>?> = moshi.adapter<List<LocationSchedule>?>(Types.newParameterizedType(List::class.java, LocationSchedule::class.java)).nullSafe()

    override fun fromJson(reader: JsonReader): LocationScheduleResponse {
        var status: String? = null
        var schedules: List<LocationSchedule>? = null
        // This flag lets an explicit "the_locations": null be stored, while a missing key keeps
        // the field's null default.
        var seenSchedules = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                1 -> {
                    schedules = nullableListOfLocationScheduleAdapter.fromJson(reader)
                    seenSchedules = true
                }
                else -> {
                    // Unrecognised keys and their whole values, including nested objects, are
                    // skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val response = LocationScheduleResponse()
        // status is non-null here only if the key appeared with a string value; otherwise the
        // empty default stays.
        if (status != null) response.status = status
        if (seenSchedules) response.the_locations = schedules
        return response
    }

    override fun toJson(writer: JsonWriter, value: LocationScheduleResponse?) {
        if (value == null) {
            // Null responses are refused; the nullSafe() wrapper is needed to write JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("the_locations")
        nullableListOfLocationScheduleAdapter.toJson(writer, value.the_locations)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LocationScheduleResponse)"
}
