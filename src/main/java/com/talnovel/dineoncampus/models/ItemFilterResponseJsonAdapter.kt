/*
 * Converts ItemFilterResponse to and from JSON with a nullable filters list and a non-null status
 * string. Reading consumes one object and matches names by index against a fixed option list,
 * skipping unknown keys. The result starts from the class defaults and overwrites only the fields
 * that were read. Writing always emits both keys.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ItemFilterResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemFilterResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("filters", "status")

  private val nullableListOfFilterItemAdapter:
      JsonAdapter<@JvmSuppressWildcards List<FilterItem>?> =
      moshi.adapter<List<FilterItem>>(Types.newParameterizedType(List::class.java,
      FilterItem::class.java)).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): ItemFilterResponse {
    var filters: List<FilterItem>? = null
    var status: String? = null
    // No flag is kept for status. A null local can only mean the key was absent, because an
    // explicit null throws while reading.
    var filters_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          filters = nullableListOfFilterItemAdapter.fromJson(reader)
          filters_set = true
        }
        1 -> {
          // A JSON null for status is rejected with the reader's path, such as $.status, instead
          // of storing null in a non-null property.
          status = stringAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'status' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ItemFilterResponse().apply {
      if (filters_set) {
        this.filters = filters
      }
      if (status != null) {
        this.status = status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: ItemFilterResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("filters")
    nullableListOfFilterItemAdapter.toJson(writer, value.filters)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ItemFilterResponse").append(')') }
}
