/*
 * Decodes and encodes LocationReservationsGroupedResponse with Moshi. "status" goes through a
 * string adapter that refuses null, and "times" goes through a nullSafe list adapter whose
 * TimeGroups handling Moshi resolves. fromJson reads each key through the Options index, skips
 * unknown keys, and constructs the object only at the end, so the order of keys in the JSON does
 * not matter. toJson emits status before times.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LocationReservationsGroupedResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationReservationsGroupedResponse>() {
    /**
     * The indices 0 and 1 in the when below depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "times")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    private val nullableListOfTimeGroupsAdapter: JsonAdapter<List<TimeGroups>?> =
        moshi.adapter<List<TimeGroups>?>(
            Types.newParameterizedType(
                List::class.java,
                TimeGroups::class.java,
            ),
        ).nullSafe()

    override fun fromJson(reader: JsonReader): LocationReservationsGroupedResponse {
        var status: String? = null
        var times: List<TimeGroups>? = null
        // Tracks whether "times" was present, since an explicit null is still applied
        var timesSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"status":null} fails here rather than falling back to the empty default.
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                1 -> {
                    times = nullableListOfTimeGroupsAdapter.fromJson(reader)
                    timesSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocationReservationsGroupedResponse().apply {
            // For example, {"times":[]} yields status "" and an empty times list.
            this.status = status ?: this.status
            this.times = if (timesSet) times else this.times
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: LocationReservationsGroupedResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("times")
        // Null times is written as JSON null, or is omitted along with its name when the writer
        // skips nulls.
        nullableListOfTimeGroupsAdapter.toJson(writer, value.times)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LocationReservationsGroupedResponse)"
}
