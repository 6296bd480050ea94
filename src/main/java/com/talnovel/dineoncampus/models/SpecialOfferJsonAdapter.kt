/*
 * Reads and writes SpecialOffer objects as JSON for Moshi. fromJson collects up to six keys into
 * nullable locals, then starts from a SpecialOffer() whose defaults are false and empty strings
 * and overwrites only the keys that appeared. toJson writes all six back. The start and end
 * strings pass through unchanged, with no date parsing.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SpecialOfferJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SpecialOffer>() {
  /**
   * The names are in alphabetical order, and each name's position is its branch number in
   * fromJson, so 'end' is handled by branch 2 and 'start' by branch 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("active", "description",
      "end", "id", "name", "start")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.java).nonNull()

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java).nonNull()

  /**
   * A key given twice keeps its last value. Example: {"id":"7","active":true} sets id to "7" and
   * active to true, and leaves description, end, name and start as empty strings.
   */
  override fun fromJson(reader: JsonReader): SpecialOffer {
    var active: Boolean? = null
    var description: String? = null
    var end: String? = null
    var id: String? = null
    var name: String? = null
    var start: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> active = booleanAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'active' was null at ${reader.path}")
        1 -> description = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'description' was null at ${reader.path}")
        2 -> end = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'end' was null at ${reader.path}")
        3 -> id = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'id' was null at ${reader.path}")
        4 -> name = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'name' was null at ${reader.path}")
        5 -> start = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'start' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume an unmatched name, which is why skipName must come before
          // skipValue.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = SpecialOffer().apply {
      this.active = active ?: this.active
      this.description = description ?: this.description
      this.end = end ?: this.end
      this.id = id ?: this.id
      this.name = name ?: this.name
      this.start = start ?: this.start
    }
    return result
  }

  /**
   * Keys are written in alphabetical order rather than the class's declaration order. A null offer
   * throws, so callers that need null must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: SpecialOffer?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("active")
    booleanAdapter.toJson(writer, value.active)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("end")
    stringAdapter.toJson(writer, value.end)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("start")
    stringAdapter.toJson(writer, value.start)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(SpecialOffer)"
  }
}
