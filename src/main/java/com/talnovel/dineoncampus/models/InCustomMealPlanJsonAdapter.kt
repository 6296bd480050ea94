/*
 * Reads and writes InCustomMealPlan JSON objects through Moshi's streaming API. fromJson fills one
 * local nullable per known key and skips any other key with its value. It then assigns only the
 * keys it saw to a new InCustomMealPlan, leaving the 0f and empty-string defaults for the rest.
 * toJson writes all four keys every time.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InCustomMealPlanJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InCustomMealPlan>() {
  /**
   * selectName returns the index in this list, so branch 0 is id, 1 is price, 2 is type and 3 is
   * value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "price", "type", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * Both adapters are nonNull, so a JSON null on a present key is rejected rather than stored.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java).nonNull()

  override fun toString(): String = "GeneratedJsonAdapter(InCustomMealPlan)"

  override fun fromJson(reader: JsonReader): InCustomMealPlan {
    var id: String? = null
    var price: Float? = null
    var type_: String? = null
    var value_: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> price = floatAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'price' was null at ${reader.path}")
        2 -> type_ = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        3 -> value_ = floatAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'value_' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"price":5.5,"extra":1} gives price 5.5, value 0, and empty id and type; extra is
    // skipped.
    return InCustomMealPlan().apply {
      this.id = id ?: this.id
      this.price = price ?: this.price
      this.type = type_ ?: this.type
      this.value = value_ ?: this.value
    }
  }

  /**
   * A null plan throws here, and the caller must wrap this adapter with nullSafe to write nulls.
   */
  override fun toJson(writer: JsonWriter, value: InCustomMealPlan?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("price")
    floatAdapter.toJson(writer, value.price)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("value")
    floatAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
