/*
 * Maps MenuDefinitionResponse to and from a JSON object with a single key, "menu_definitions". Its
 * value goes through Moshi's null-safe adapter for MenuLabels. fromJson skips every other key. It
 * sets the field only when the key was present, even if the value was null. toJson always writes
 * the key, writing null as JSON null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MenuDefinitionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MenuDefinitionResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("menu_definitions")
    private val nullableMenuLabelsAdapter: JsonAdapter<MenuLabels?> = moshi.adapter<MenuLabels?>(MenuLabels::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): MenuDefinitionResponse {
        var definitions: MenuLabels? = null
        // The field defaults to null anyway; the flag keeps the same rule as the other adapters,
        // where only a key that is present assigns its value.
        var seenDefinitions = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    definitions = nullableMenuLabelsAdapter.fromJson(reader)
                    seenDefinitions = true
                }
                else -> {
                    // Only index 0 is known, so every other key and its value is discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return MenuDefinitionResponse().apply {
            if (seenDefinitions) this.menu_definitions = definitions
        }
    }

    override fun toJson(writer: JsonWriter, value: MenuDefinitionResponse?) {
        // Writing a null response directly throws; wrap the adapter with nullSafe() for that case.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("menu_definitions")
        nullableMenuLabelsAdapter.toJson(writer, value.menu_definitions)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MenuDefinitionResponse)"
}
