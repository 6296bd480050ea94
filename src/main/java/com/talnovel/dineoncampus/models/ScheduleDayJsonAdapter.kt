/*
 * Converts ScheduleDay to and from a JSON object whose keys closed, date, day, hours and status
 * match the property names. fromJson walks the object once, sending each known key by its options
 * index to a typed adapter and setting a seen flag. It then builds a ScheduleDay that changes only
 * the fields whose flag is set. toJson writes all five keys in a fixed order, including hours as
 * null when the list is absent.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class ScheduleDayJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScheduleDay>() {
    /**
     * selectName returns the index in this list, from 0 for closed to 4 for status, and fromJson's
     * branches rely on these numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("closed", "date", "day", "hours",
        "status")

    /**
     * The primitive adapters use nonNull(), so a JSON null for closed, date, day or status fails
     * instead of becoming null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java).nonNull()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java).nonNull()

    /**
     * nullSafe() lets hours be JSON null, which is read as a null list; each element goes through
     * Moshi's adapter for ScheduleHour.
     */
    private val nullableListOfScheduleHourAdapter: JsonAdapter<List<ScheduleHour>?> =
        moshi.adapter<List<ScheduleHour>?>(Types.newParameterizedType(List::class.java,
        ScheduleHour::class.java)).nullSafe()

    public override fun fromJson(reader: JsonReader): ScheduleDay {
        var closed: Boolean? = null
        var date: String? = null
        var day: Int? = null
        var hours: List<ScheduleHour>? = null
        var status: String? = null
        // These flags record which keys appeared. A present "hours": null still sets hours_set,
        // and the result's hours is null either way.
        var closed_set: Boolean = false
        var date_set: Boolean = false
        var day_set: Boolean = false
        var hours_set: Boolean = false
        var status_set: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // closed
                    closed = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'closed' was null at ${reader.path}")
                    closed_set = true
                }
                1 -> {
                    // date
                    date = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'date' was null at ${reader.path}")
                    date_set = true
                }
                2 -> {
                    // day
                    day = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'day' was null at ${reader.path}")
                    // A number that is not a valid Int, such as 1.5, fails in intAdapter rather
                    // than being rounded.
                    day_set = true
                }
                3 -> {
                    // hours
                    hours = nullableListOfScheduleHourAdapter.fromJson(reader)
                    hours_set = true
                }
                4 -> {
                    // status
                    status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                    status_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys keep their defaults; for example, {"date":"D","closed":true} gives closed
        // true, date D, day -1, hours null and an empty status.
        val result = ScheduleDay().apply {
            this.closed = if (closed_set) closed!! else this.closed
            this.date = if (date_set) date!! else this.date
            this.day = if (day_set) day!! else this.day
            this.hours = if (hours_set) hours else this.hours
            this.status = if (status_set) status!! else this.status
        }
        return result
    }

    public override fun toJson(writer: JsonWriter, value: ScheduleDay?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("closed")
        // Default values such as day -1 and an empty status are written as they are, so a
        // default-filled object reads back to the same defaults.
        booleanAdapter.toJson(writer, value.closed)
        writer.name("date")
        stringAdapter.toJson(writer, value.date)
        writer.name("day")
        intAdapter.toJson(writer, value.day)
        writer.name("hours")
        nullableListOfScheduleHourAdapter.toJson(writer, value.hours)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ScheduleDay").append(')')
    }
}
