/*
 * Maps DailyPeriod to and from a JSON object holding the string keys id and name. fromJson reads
 * keys by their index in options, skips any others, and copies the values it read onto a new
 * DailyPeriod(). A missing key therefore keeps its empty-string default, while a JSON null for
 * either key raises JsonDataException. toJson writes id, then name.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("UNCHECKED_CAST")
public class DailyPeriodJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DailyPeriod>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): DailyPeriod {
    var id: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, so an enclosing reader, such as a list adapter,
    // resumes at the next element.
    reader.endObject()
    return DailyPeriod().apply {
      this.id = id ?: this.id
      this.name = name ?: this.name
    }
  }

  public override fun toJson(writer: JsonWriter, value: DailyPeriod?) {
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

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DailyPeriod").append(')') }
}
