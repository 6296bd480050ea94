/*
 * Turns JSON with "status" and "times" into LocationReservationsJustTimeslotsResponse and back
 * through Moshi. Status goes through a string adapter that fails on null. Times goes through a
 * list-of-Slot adapter wrapped in nullSafe, so a JSON null simply clears the list. fromJson
 * gathers both values in locals while walking the object, ignores other keys, and applies the
 * values to a new instance after endObject.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LocationReservationsJustTimeslotsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationReservationsJustTimeslotsResponse>() {
    /**
     * This order must stay in step with the when branches: 0 is "status" and 1 is "times".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "times")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    private val nullableListOfSlotAdapter: JsonAdapter<List<Slot>?> =
        moshi.adapter<List<Slot>?>(
            Types.newParameterizedType(
                List::class.java,
                Slot::class.java,
            ),
        ).nullSafe()

    override fun fromJson(reader: JsonReader): LocationReservationsJustTimeslotsResponse {
        var status: String? = null
        var times: List<Slot>? = null
        // Tracks whether "times" was present, since an explicit null is still applied
        var timesSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A second "status" key replaces the first, and a null one throws
                // JsonDataException carrying the reader path.
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                1 -> {
                    times = nullableListOfSlotAdapter.fromJson(reader)
                    timesSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocationReservationsJustTimeslotsResponse().apply {
            // {"times":null} yields status "" and null times, because a missing status keeps the
            // default.
            this.status = status ?: this.status
            this.times = if (timesSet) times else this.times
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: LocationReservationsJustTimeslotsResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("times")
        // A null list is written as JSON null, or is dropped along with its name when the writer
        // does not serialize nulls.
        nullableListOfSlotAdapter.toJson(writer, value.times)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LocationReservationsJustTimeslotsResponse)"
}
