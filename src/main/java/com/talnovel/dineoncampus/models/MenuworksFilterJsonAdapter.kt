/*
 * Converts MenuworksFilter to and from JSON objects with id, name and type keys. fromJson reads
 * values into locals, rejects explicit nulls, skips unknown keys and then fills a fresh
 * MenuworksFilter. toJson writes all three keys in table order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Companion shortcut that builds a new MenuworksFilterJsonAdapter on each call.
 */
public inline fun MenuworksFilter.Companion.jsonAdapter(moshi: Moshi):
    JsonAdapter<MenuworksFilter> = MenuworksFilterJsonAdapter(moshi)

class MenuworksFilterJsonAdapter(moshi: Moshi) : JsonAdapter<MenuworksFilter>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): MenuworksFilter {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Any of the three keys set to null throws JsonDataException at that key's path; type is
        // stored as given, not checked against TYPE_ALLERGEN or TYPE_LABEL.
        0 -> id = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        2 -> type = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"type":"label"} gives an empty id and name and type label.
    return MenuworksFilter().apply {
      this.id = id ?: this.id
      this.name = name ?: this.name
      this.type = type ?: this.type
    }
  }

  override fun toJson(writer: JsonWriter, value: MenuworksFilter?) {
    // A null filter is rejected; writing one needs this adapter's nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  override fun toString(): String = buildString {
    append("GeneratedJsonAdapter(").append("MenuworksFilter").append(')')
  }
}
