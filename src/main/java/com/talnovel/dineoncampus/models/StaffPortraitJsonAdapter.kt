/*
 * Maps StaffPortrait to and from a JSON object with the string keys "file_name" and "id", writing
 * them in that order. fromJson accepts either order and skips any other key. A missing key keeps
 * the StaffPortrait default, while a JSON null for either key raises JsonDataException.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StaffPortraitJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StaffPortrait>() {
    /**
     * This order differs from the class's declaration order: index 0 is file_name and index 1 is
     * id in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("file_name", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java).nonNull()

    override fun toString(): String = "GeneratedJsonAdapter(${StaffPortrait::class.java.simpleName})"

    override fun toJson(writer: JsonWriter, value: StaffPortrait?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("file_name")
        stringAdapter.toJson(writer, value.file_name)

        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): StaffPortrait {
        var file_name: String? = null

        var id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    file_name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'file_name' was null at ${reader.path}")
                }
                1 -> {
                    id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName runs before this
                    // call discards its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"7"} gives id "7" and file_name "", so portraitFileURL in StaffMember
        // would return just the root it is given.
        return StaffPortrait().apply {
            this.file_name = file_name ?: this.file_name
            this.id = id ?: this.id
        }
    }
}
