/*
 * Converts EventPicture to and from JSON with Moshi. Reading collects filename and id into locals,
 * then applies them to a new EventPicture. Writing emits both keys in that order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EventPictureJsonAdapter(moshi: Moshi) : JsonAdapter<EventPicture>() {
    private val options = JsonReader.Options.of("filename", "id")

    /**
     * There are two adapters for the same type: the nullable one serves filename, and the non-null
     * one serves id, turning a JSON null there into a JsonDataException.
     */
    private val nullableStringAdapter = moshi.adapter(String::class.java).nullSafe()

    private val stringAdapter = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): EventPicture {
        var filename: String? = null
        // The flag lets {"filename":null} overwrite the default with null, whereas an absent key
        // keeps the constructor's value.
        var filenameSet = false
        var id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    filename = nullableStringAdapter.fromJson(reader)
                    filenameSet = true
                }
                1 -> id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EventPicture().apply {
            this.filename = if (filenameSet) filename else this.filename
            // A missing id leaves the constructor default, so the returned object's id is non-null
            // even when the JSON lacks the key.
            this.id = id ?: this.id
        }
    }

    override fun toJson(writer: JsonWriter, value: EventPicture?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("filename")
        nullableStringAdapter.toJson(writer, value.filename)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(EventPicture)"
}
