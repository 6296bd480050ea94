/*
 * Maps a JSON object with one "reservations" array to LocationReservationListResponse and back via
 * Moshi. Moshi supplies the adapter that decodes each Reservation element. The list adapter is
 * wrapped so that a JSON null list becomes a null property instead of failing. fromJson consumes
 * the whole object and ignores unknown keys before building the result; toJson writes the single
 * field back.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LocationReservationListResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocationReservationListResponse>() {
    /**
     * selectName returns 0 for "reservations" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reservations")

    private val nullableListOfReservationAdapter: JsonAdapter<List<Reservation>?> =
        moshi.adapter<List<Reservation>?>(
            Types.newParameterizedType(
                List::class.java,
                Reservation::class.java,
            ),
        ).nullSafe()

    override fun fromJson(reader: JsonReader): LocationReservationListResponse {
        var reservations: List<Reservation>? = null
        // Tracks whether "reservations" was present, since an explicit null is still applied
        var reservationsSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If the key repeats, the later array replaces the earlier one.
                    reservations = nullableListOfReservationAdapter.fromJson(reader)
                    reservationsSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LocationReservationListResponse().apply {
            this.reservations = if (reservationsSet) reservations else this.reservations
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: LocationReservationListResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reservations")
        // A null list is written as JSON null, or is dropped along with its name when the writer
        // does not serialize nulls.
        nullableListOfReservationAdapter.toJson(writer, value.reservations)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LocationReservationListResponse)"
}
