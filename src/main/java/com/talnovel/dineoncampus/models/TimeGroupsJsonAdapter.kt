/*
 * Converts TimeGroups to and from JSON using two null rules. end, name and start go through a
 * non-null String adapter, while times goes through a null-safe List of Slot adapter. fromJson
 * gathers values into locals and overlays them on a fresh TimeGroups, so absent keys keep the
 * class defaults. toJson writes all four names in the same alphabetical order as the options.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
/**
 * JsonAdapter for [TimeGroups].
 */
class TimeGroupsJsonAdapter(moshi: Moshi) : JsonAdapter<TimeGroups>() {
  /**
   * The indices follow this alphabetical order, so 0 is end and 3 is times; the when branches
   * below depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("end", "name", "start", "times")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * Types.newParameterizedType keeps the Slot element type, which List::class.java alone would
   * lose to erasure.
   */
  private val nullableListOfSlotAdapter: JsonAdapter<List<Slot>?> =
      moshi.adapter<List<Slot>?>(Types.newParameterizedType(List::class.java, Slot::class.java))
      .nullSafe()

  override fun fromJson(reader: JsonReader): TimeGroups {
    var end: String? = null
    var name: String? = null
    var start: String? = null
    var times: List<Slot>? = null
    var timesSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for any of the three string fields throws JsonDataException and reports
        // the reader path, for example $.name.
        0 -> end = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'end' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        2 -> start = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'start' was null at ${reader.path}")
        // times alone may be null. timesSet lets "times": null be stored as null instead of being
        // treated like a missing key.
        3 -> {
          times = nullableListOfSlotAdapter.fromJson(reader)
          timesSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TimeGroups().apply {
      this.end = end ?: this.end
      this.name = name ?: this.name
      this.start = start ?: this.start
      this.times = if (timesSet) times else this.times
    }
  }

  override fun toJson(writer: JsonWriter, value: TimeGroups?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("end")
    stringAdapter.toJson(writer, value.end)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("start")
    stringAdapter.toJson(writer, value.start)
    writer.name("times")
    nullableListOfSlotAdapter.toJson(writer, value.times)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TimeGroups)"
}
