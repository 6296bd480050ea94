/*
 * Reads and writes LocationReservationDateResponse JSON through Moshi. It pairs a list adapter
 * that tolerates null for "dates" with a string adapter that rejects null for "status". fromJson
 * scans the object once, matching names by index into the Options table and skipping the rest,
 * then copies the collected values onto a freshly constructed object. The two fields treat null
 * differently: an explicit null for dates clears the list, while a null status raises
 * JsonDataException.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LocationReservationDateResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationReservationDateResponse>() {
    /**
     * The order fixes the indices used in the when below: 0 for "dates" and 1 for "status".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dates", "status")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>?>(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
        ).nullSafe()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): LocationReservationDateResponse {
        var dates: List<String>? = null
        // Tracks whether "dates" was present, since an explicit null is still applied
        var datesSet = false
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dates = nullableListOfStringAdapter.fromJson(reader)
                    datesSet = true
                }
                1 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocationReservationDateResponse().apply {
            this.dates = if (datesSet) dates else this.dates
            // A missing status keeps the empty-string default, so {"dates":[]} decodes with status
            // "".
            this.status = status ?: this.status
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: LocationReservationDateResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dates")
        // nullSafe writes a null list as JSON null. When the writer does not serialize nulls,
        // Moshi also drops the "dates" name.
        nullableListOfStringAdapter.toJson(writer, value.dates)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LocationReservationDateResponse)"
}
