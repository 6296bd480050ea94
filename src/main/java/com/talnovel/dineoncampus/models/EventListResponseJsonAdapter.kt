/*
 * Reads and writes EventListResponse JSON with Moshi. Each element of the events array is handed
 * to whatever adapter Moshi supplies for Event.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EventListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EventListResponse>() {
    private val options = JsonReader.Options.of("events")

    /**
     * The parameterized type lets Moshi build a List<Event> adapter, and nullSafe lets "events":
     * null pass through as null.
     */
    private val nullableListOfEventAdapter = moshi.adapter<List<Event>>(
        Types.newParameterizedType(List::class.java, Event::class.java)
    ).nullSafe()


    override fun fromJson(reader: JsonReader): EventListResponse {
        var events: List<Event>? = null
        // The flag tells an explicit null apart from an absent key. Here both end as null, because
        // the default is null too.
        var eventsSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    events = nullableListOfEventAdapter.fromJson(reader)
                    eventsSet = true
                }
                -1 -> { // Unknown name, skip it.
                    // Unknown keys and their values are discarded, so extra fields in the response
                    // do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EventListResponse().apply {
            this.events = if (eventsSet) events else this.events
        }
    }

    override fun toJson(writer: JsonWriter, value: EventListResponse?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("events")
        nullableListOfEventAdapter.toJson(writer, value.events)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(EventListResponse)"
}
