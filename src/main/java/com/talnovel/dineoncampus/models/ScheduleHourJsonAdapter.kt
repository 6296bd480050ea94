/*
 * Converts ScheduleHour objects to and from JSON objects with the four integer keys end_hour,
 * end_minutes, start_hour and start_minutes. fromJson reads each recognised key into a local
 * nullable and skips every other key. It then copies only the keys it saw onto a fresh
 * ScheduleHour, so absent keys keep the class default of 0. toJson always writes all four keys in
 * that fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScheduleHourJsonAdapter(moshi: Moshi) : JsonAdapter<ScheduleHour>() {
    /**
     * The index order here is what the when branches in fromJson match on: selectName returns 0
     * for end_hour through 3 for start_minutes, so a key added or moved here needs its branch
     * renumbered to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("end_hour", "end_minutes",
        "start_hour", "start_minutes")

    /**
     * Because of .nonNull(), a JSON null for any of the four keys fails with JsonDataException
     * instead of reaching the Int fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java)
        .nonNull()

    override fun fromJson(reader: JsonReader): ScheduleHour {
        var end_hour: Int? = null
        var end_minutes: Int? = null
        var start_hour: Int? = null
        var start_minutes: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> end_hour = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'end_hour' was null at ${reader.path}")
                1 -> end_minutes = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'end_minutes' was null at ${reader.path}")
                2 -> start_hour = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'start_hour' was null at ${reader.path}")
                3 -> start_minutes = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'start_minutes' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"start_hour":9,"end_hour":14} leaves both minute fields at 0, so formatTime
        // gives "9:00am - 2:00pm".
        return ScheduleHour().apply {
            this.end_hour = end_hour?: this.end_hour
            this.end_minutes = end_minutes?: this.end_minutes
            this.start_hour = start_hour?: this.start_hour
            this.start_minutes = start_minutes?: this.start_minutes
        }
    }

    override fun toJson(writer: JsonWriter, value: ScheduleHour?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("end_hour")
        intAdapter.toJson(writer, value.end_hour)
        writer.name("end_minutes")
        intAdapter.toJson(writer, value.end_minutes)
        writer.name("start_hour")
        intAdapter.toJson(writer, value.start_hour)
        writer.name("start_minutes")
        intAdapter.toJson(writer, value.start_minutes)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ScheduleHour)"
}
