/*
 * Maps CustomerTypeRef to and from a JSON object with the string keys _type, id and name. fromJson
 * matches each key by its index in options and reads it with a non-null string adapter, skipping
 * any unknown keys. It then assigns the values it read onto a new CustomerTypeRef(), so a missing
 * key leaves that property at its empty-string default. toJson writes all three keys in that same
 * order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("UNCHECKED_CAST")
public class CustomerTypeRefJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CustomerTypeRef>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_type", "id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): CustomerTypeRef {
    var _type: String? = null
    var id: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any of the three keys fails the whole parse with JsonDataException
        // instead of falling back to the empty default.
        0 -> _type = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value '_type' was null at ${reader.path}")
        1 -> id = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        2 -> name = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader lined up on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CustomerTypeRef().apply {
      this._type = _type ?: this._type
      this.id = id ?: this.id
      this.name = name ?: this.name
    }
  }

  public override fun toJson(writer: JsonWriter, value: CustomerTypeRef?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_type")
    stringAdapter.toJson(writer, value._type)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("CustomerTypeRef").append(')') }
}
