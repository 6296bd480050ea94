/*
 * Converts Schedule objects to and from JSON objects with twelve known keys. Five keys
 * (created_at, end, id, start, type) must be non-null when present, while the other seven accept
 * null. fromJson reads each key into a local and skips unknown keys, then applies the locals to a
 * fresh Schedule(), where a missing key leaves that instance's own value in place. toJson writes
 * all twelve keys in a fixed alphabetical order, whichever keys were read.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ScheduleJsonAdapter(moshi: Moshi) : JsonAdapter<Schedule>() {
    /**
     * Positions in this list are the numbers matched in fromJson, from 0 for created_at to 11 for
     * type, so any reordering must be mirrored in the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("created_at", "days", "end",
        "end_hour", "end_minutes", "id", "name", "open_late", "start", "start_hour", "start_minutes",
        "type")

    /**
     * This adapter is shared by the five non-null string keys, and because of .nonNull() a JSON
     * null there fails with JsonDataException.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)
        .nonNull()

    /**
     * Int::class.javaObjectType asks for a list of boxed Integer elements, since a List<Int> holds
     * objects, and .nullSafe() lets a null days value pass through in both directions.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType))
        .nullSafe()

    /**
     * The three nullSafe adapters read and write a JSON null as Kotlin null instead of failing,
     * and this Int one serves all four hour and minute keys.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java)
        .nullSafe()

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java)
        .nullSafe()

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java)
        .nullSafe()

    override fun fromJson(reader: JsonReader): Schedule {
        // The required-string keys have no Set flag: their locals start null and only a non-null
        // value is ever stored, so a null left at the end means the key was absent.
        var created_at: String? = null
        // The *Set flags record whether a nullable key was present, so an explicit null overrides the default
        var days: List<Int>? = null
        var daysSet: Boolean = false
        var end: String? = null
        var end_hour: Int? = null
        var end_hourSet: Boolean = false
        var end_minutes: Int? = null
        var end_minutesSet: Boolean = false
        var id: String? = null
        var name: String? = null
        var nameSet: Boolean = false
        var open_late: Boolean? = null
        var open_lateSet: Boolean = false
        var start: String? = null
        var start_hour: Int? = null
        var start_hourSet: Boolean = false
        var start_minutes: Int? = null
        var start_minutesSet: Boolean = false
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> created_at = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'created_at' was null at ${reader.path}")
                1 -> {
                    days = nullableListOfIntAdapter.fromJson(reader)
                    daysSet = true
                }
                2 -> end = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'end' was null at ${reader.path}")
                3 -> {
                    end_hour = nullableIntAdapter.fromJson(reader)
                    end_hourSet = true
                }
                4 -> {
                    end_minutes = nullableIntAdapter.fromJson(reader)
                    end_minutesSet = true
                }
                5 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}")
                6 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    nameSet = true
                }
                7 -> {
                    open_late = nullableBooleanAdapter.fromJson(reader)
                    open_lateSet = true
                }
                8 -> start = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'start' was null at ${reader.path}")
                9 -> {
                    start_hour = nullableIntAdapter.fromJson(reader)
                    start_hourSet = true
                }
                10 -> {
                    start_minutes = nullableIntAdapter.fromJson(reader)
                    start_minutesSet = true
                }
                11 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at ${reader.path}")
                -1 -> {
                    // Any key not in options is consumed, name and value, so extra keys never
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"a","name":null} sets id to "a" and overwrites name with null because
        // nameSet is true. It leaves days, the hours, open_late and the other strings at whatever
        // Schedule() starts with.
        return Schedule().apply {
            this.created_at = created_at?: this.created_at
            this.days = if (daysSet) days else this.days
            this.end = end?: this.end
            this.end_hour = if (end_hourSet) end_hour else this.end_hour
            this.end_minutes = if (end_minutesSet) end_minutes else this.end_minutes
            this.id = id?: this.id
            this.name = if (nameSet) name else this.name
            this.open_late = if (open_lateSet) open_late else this.open_late
            this.start = start?: this.start
            this.start_hour = if (start_hourSet) start_hour else this.start_hour
            this.start_minutes = if (start_minutesSet) start_minutes else this.start_minutes
            this.type = type?: this.type
        }
    }

    /**
     * The nullSafe adapters emit nullValue for null fields, so whether those fields appear as JSON
     * null or are dropped depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: Schedule?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("created_at")
        stringAdapter.toJson(writer, value.created_at)
        writer.name("days")
        nullableListOfIntAdapter.toJson(writer, value.days)
        writer.name("end")
        stringAdapter.toJson(writer, value.end)
        writer.name("end_hour")
        nullableIntAdapter.toJson(writer, value.end_hour)
        writer.name("end_minutes")
        nullableIntAdapter.toJson(writer, value.end_minutes)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("open_late")
        nullableBooleanAdapter.toJson(writer, value.open_late)
        writer.name("start")
        stringAdapter.toJson(writer, value.start)
        writer.name("start_hour")
        nullableIntAdapter.toJson(writer, value.start_hour)
        writer.name("start_minutes")
        nullableIntAdapter.toJson(writer, value.start_minutes)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Schedule)"
}
