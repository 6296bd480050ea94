/*
 * Converts SiteStatus to and from a JSON object with keys "color", "label" and "message", all read
 * and written through one non-null String adapter. Keys may arrive in any order; each is matched
 * by its index in options, and unknown keys are skipped with their values. Fields left absent keep
 * the empty defaults of a fresh SiteStatus, while an explicit JSON null for any of them stops
 * decoding with a JsonDataException.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SiteStatusJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SiteStatus>() {
  public override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(")
    append("SiteStatus")
    append(')')
  }

  /**
   * Indexes here must match the branches in fromJson: 0 is color, 1 is label, 2 is message.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("color", "label", "message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): SiteStatus {
    var result: SiteStatus = SiteStatus()
    var color: String? = null
    var label: String? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> color = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'color' was null at " + reader.path)
        1 -> label = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'label' was null at " + reader.path)
        2 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'message' was null at " + reader.path)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The elvis fallback is enough here because a null local can only mean the key was absent; a
    // JSON null would already have thrown.
    result.color = color ?: result.color
    result.label = label ?: result.label
    result.message = message ?: result.message
    return result
  }

  public override fun toJson(writer: JsonWriter, value: SiteStatus?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("color")
    stringAdapter.toJson(writer, value.color)
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }
}
