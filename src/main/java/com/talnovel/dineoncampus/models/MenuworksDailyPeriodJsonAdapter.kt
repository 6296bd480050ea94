/*
 * Converts MenuworksDailyPeriod to and from a JSON object with string id and name keys. Both keys
 * are optional on read but may not be null, and any other key is skipped; toJson always writes
 * both.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MenuworksDailyPeriodJsonAdapter(moshi: Moshi) : JsonAdapter<MenuworksDailyPeriod>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): MenuworksDailyPeriod {
    var id: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null id or name aborts parsing with JsonDataException carrying the reader path, for
        // example $.id when this object is the top-level value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MenuworksDailyPeriod().apply {
      // Missing keys leave the empty-string defaults, so {} yields an empty id and name.
      this.id = id ?: this.id
      this.name = name ?: this.name
    }
  }

  override fun toJson(writer: JsonWriter, value: MenuworksDailyPeriod?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun toString(): String = buildString {
    append("GeneratedJsonAdapter(").append("MenuworksDailyPeriod").append(')')
  }
}
