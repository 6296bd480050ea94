/*
 * Converts PostCartResponse to and from a JSON object with the keys msg and status, using Moshi's
 * streaming reader and writer. fromJson matches each key against a prebuilt options table, reads
 * values through a non-null string adapter, and skips unknown keys. toJson always writes both keys
 * in the same order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PostCartResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PostCartResponse>() {
  /**
   * Position in this list sets what selectName returns: 0 is msg and 1 is status.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun toString(): String = "GeneratedJsonAdapter(PostCartResponse)"

  public override fun fromJson(reader: JsonReader): PostCartResponse {
    var msg: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here instead of falling back to the default.
        0 -> msg = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'msg' was null at ${reader.path}")
        1 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PostCartResponse().apply {
      // A key missing from the input leaves the empty-string default in place.
      this.msg = msg ?: this.msg
      this.status = status ?: this.status
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PostCartResponse?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
