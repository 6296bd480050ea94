/*
 * Converts FilterItem to and from JSON through Moshi's streaming reader and writer. fromJson
 * stores each known key in a local nullable and skips any other key with its value. It then copies
 * only the keys it saw onto a new FilterItem, so missing keys keep their empty-string defaults.
 * toJson always writes all four keys.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FilterItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FilterItem>() {
  /**
   * selectName returns an index into this list, so the branches in fromJson must follow this
   * order: 0 is action, 1 id, 2 name, 3 type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("action", "id", "name", "type")

  /**
   * Because this adapter is nonNull, a present key holding JSON null is rejected rather than
   * stored.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun toString(): String = "GeneratedJsonAdapter(FilterItem)"

  override fun fromJson(reader: JsonReader): FilterItem {
    var action: String? = null
    var id: String? = null
    var name: String? = null
    var type_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> action = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'action' was null at ${reader.path}")
        1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        2 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        3 -> type_ = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: input {"id":"7"} gives id 7, while action, name and type stay empty.
    return FilterItem().apply {
      this.action = action ?: this.action
      this.id = id ?: this.id
      this.name = name ?: this.name
      this.type = type_ ?: this.type
    }
  }

  override fun toJson(writer: JsonWriter, value: FilterItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value.action)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
