/*
 * Converts Event objects to and from JSON with Moshi, reading an object key by key and writing all
 * eight properties back in a fixed order. fromJson gathers values into locals and only then copies
 * them onto a freshly constructed Event. Any key missing from the input therefore leaves that
 * property at whatever default Event() gives it. Non-null properties reject an explicit JSON null,
 * while featured and picture accept one.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
    /**
     * The order of these names fixes the indexes that selectName returns, from 0 for active to 7
     * for title, and they must match the when branches below. Reordering either side silently
     * mixes up fields.
     */
    private val options = JsonReader.Options.of("active", "description", "end", "featured",
            "id", "picture", "start", "title")

    private val booleanAdapter = moshi.adapter(Boolean::class.java).nonNull()

    private val stringAdapter = moshi.adapter(String::class.java).nonNull()

    private val nullableBooleanAdapter = moshi.adapter(Boolean::class.java).nullSafe()

    private val nullableEventPictureAdapter =
            moshi.adapter(EventPicture::class.java).nullSafe()


    override fun fromJson(reader: JsonReader): Event {
        var active: Boolean? = null
        var description: String? = null
        var end: String? = null
        var featured: Boolean? = null
        // The set flags separate an absent key from an explicit null for the nullable fields.
        // {"featured":null} sets featured to null, while {} leaves Event()'s default in place.
        var featuredSet = false
        var id: String? = null
        var picture: EventPicture? = null
        var pictureSet = false
        var start: String? = null
        var title: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for any non-null property ends parsing with a JsonDataException
                // that carries the reader's path. If a key repeats, the later value overwrites the
                // earlier one.
                0 -> active = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'active' was null at ${reader.path}")
                1 -> description = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'description' was null at ${reader.path}")
                2 -> end = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'end' was null at ${reader.path}")
                3 -> {
                    featured = nullableBooleanAdapter.fromJson(reader)
                    featuredSet = true
                }
                4 -> id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                5 -> {
                    picture = nullableEventPictureAdapter.fromJson(reader)
                    pictureSet = true
                }
                6 -> start = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'start' was null at ${reader.path}")
                7 -> title = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                -1 -> { // Unknown name, skip it.
                    // Both calls are needed: skipName consumes the unknown key and skipValue
                    // discards its whole value, nested objects or arrays included. The loop then
                    // resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For non-null properties a null local can only mean the key never appeared, so the elvis
        // keeps the constructor's value.
        return Event().apply {
            this.active = active ?: this.active
            this.description = description ?: this.description
            this.end = end ?: this.end
            this.featured = if (featuredSet) featured else this.featured
            this.id = id ?: this.id
            this.picture = if (pictureSet) picture else this.picture
            this.start = start ?: this.start
            this.title = title ?: this.title
        }
    }

    override fun toJson(writer: JsonWriter, value: Event?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Keys are written in the same order as options, and every key is emitted on each call.
        // The only exception is a name the writer's null handling drops.
        writer.beginObject()
        writer.name("active")
        booleanAdapter.toJson(writer, value.active)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("end")
        stringAdapter.toJson(writer, value.end)
        writer.name("featured")
        nullableBooleanAdapter.toJson(writer, value.featured)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("picture")
        nullableEventPictureAdapter.toJson(writer, value.picture)
        writer.name("start")
        stringAdapter.toJson(writer, value.start)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(Event)"
}
