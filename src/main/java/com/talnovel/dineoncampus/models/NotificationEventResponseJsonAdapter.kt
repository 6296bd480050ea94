/*
 * Reads and writes NotificationEventResponse as a JSON object whose only known key is status.
 * fromJson skips every other key, keeps the last status it sees and copies that value onto a new
 * instance, while toJson writes status from the given value.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class NotificationEventResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationEventResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): NotificationEventResponse {
    var status: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for status throws JsonDataException instead of replacing the empty default.
        0 -> status = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If status never appears, the instance keeps its default empty string, so {} reads as a
    // status of "".
    return NotificationEventResponse().apply {
      this.status = status ?: this.status
    }
  }

  public override fun toJson(writer: JsonWriter, value: NotificationEventResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("NotificationEventResponse").append(')') }
}
