/*
 * Reads and writes MenuworksCategory as a JSON object with items and name keys. fromJson collects
 * both values, skipping unknown keys, then applies them to a fresh MenuworksCategory; items may be
 * null, name may not. toJson writes both keys in that order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Each call constructs a new adapter, which looks up its delegate adapters from moshi then.
 */
public inline fun MenuworksCategory.Companion.jsonAdapter(moshi: Moshi):
    JsonAdapter<MenuworksCategory> = MenuworksCategoryJsonAdapter(moshi)

class MenuworksCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<MenuworksCategory>() {

  private val options: JsonReader.Options = JsonReader.Options.of("items", "name")

  // Built from the parameterized List<MenuworksItem> type so moshi supplies the element adapter;
  // nullSafe lets a JSON null read as null.
  private val nullableListOfMenuworksItemAdapter:
      JsonAdapter<List<MenuworksItem>?> =
      moshi.adapter<List<MenuworksItem>?>(Types.newParameterizedType(List::class.java,
      MenuworksItem::class.java)).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): MenuworksCategory {
    var items: List<MenuworksItem>? = null
    var seen0 = false
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          items = nullableListOfMenuworksItemAdapter.fromJson(reader)
          seen0 = true
        }
        1 -> {
          name = stringAdapter.fromJson(reader)
          // A JSON null for name ends parsing with JsonDataException; an absent name is allowed.
          if (name == null) {
              throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MenuworksCategory().apply {
      this.items = if (seen0) items else this.items
      // An absent name keeps the empty-string default.
      this.name = name ?: this.name
    }
  }

  override fun toJson(writer: JsonWriter, value: MenuworksCategory?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    nullableListOfMenuworksItemAdapter.toJson(writer, value.items)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun toString(): String = buildString {
    append("GeneratedJsonAdapter(").append("MenuworksCategory").append(')')
  }
}
