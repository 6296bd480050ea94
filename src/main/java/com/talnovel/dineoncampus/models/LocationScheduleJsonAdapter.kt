/*
 * Converts a LocationSchedule to and from a JSON object with the keys "id", "name" and "week". It
 * reads the two strings through a non-null String adapter and reads the week through a nullable
 * List<ScheduleDay> adapter, both obtained from the Moshi instance passed to the constructor.
 * fromJson gathers the keys in any order into local variables. It then copies them onto a new
 * LocationSchedule, so any key the JSON leaves out keeps the class's own default. toJson writes
 * all three keys in a fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LocationScheduleJsonAdapter(moshi: Moshi) : JsonAdapter<LocationSchedule>() {
    /**
     * The index of each name here is the number matched in the when branches below, so reordering
     * these strings sends keys to the wrong branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "week")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val nullableListOfScheduleDayAdapter: JsonAdapter<List<ScheduleDay>?> = moshi.adapter<List<ScheduleDay>?>(Types.newParameterizedType(List::class.java, ScheduleDay::class.java)).nullSafe()

    override fun fromJson(reader: JsonReader): LocationSchedule {
        var id: String? = null
        var name: String? = null
        var week: List<ScheduleDay>? = null
        // This flag separates an explicit "week": null, which overwrites the default with null,
        // from a missing "week" key, which leaves the default untouched.
        var seenWeek = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                2 -> {
                    week = nullableListOfScheduleDayAdapter.fromJson(reader)
                    seenWeek = true
                }
                else -> {
                    // selectName returns -1 for any key not in options, so unknown fields are
                    // consumed and ignored instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val schedule = LocationSchedule()
        // A null id here only means the key was absent, because an explicit JSON null already
        // threw above.
        if (id != null) schedule.id = id
        if (name != null) schedule.name = name
        if (seenWeek) schedule.week = week
        return schedule
    }

    override fun toJson(writer: JsonWriter, value: LocationSchedule?) {
        if (value == null) {
            // This adapter never writes a bare null; callers needing that must use the nullSafe()
            // wrapper the message names.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("week")
        nullableListOfScheduleDayAdapter.toJson(writer, value.week)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LocationSchedule)"
}
