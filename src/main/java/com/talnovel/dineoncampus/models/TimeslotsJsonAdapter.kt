/*
 * Converts Timeslots to and from a JSON object of three integers: count, hour and minutes. All
 * three share one non-null Int adapter. Reading collects boxed locals and fails on an explicit
 * null, then copies the values that are present onto a new Timeslots. Writing emits all three
 * names in the options order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
/**
 * JsonAdapter for [Timeslots].
 */
class TimeslotsJsonAdapter(moshi: Moshi) : JsonAdapter<Timeslots>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count", "hour", "minutes")

  /**
   * Non-null wrapper, so a JSON null for any field is rejected during reading rather than stored.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  override fun fromJson(reader: JsonReader): Timeslots {
    // These are nullable boxes that mark absence: a local still null after the loop means its key
    // never appeared.
    var count: Int? = null
    var hour: Int? = null
    var minutes: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> count = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'count' was null at ${reader.path}")
        1 -> hour = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'hour' was null at ${reader.path}")
        2 -> minutes = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'minutes' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"hour":9,"minutes":30} sets hour 9 and minutes 30 and keeps the constructor's
    // count.
    return Timeslots().apply {
      this.count = count ?: this.count
      this.hour = hour ?: this.hour
      this.minutes = minutes ?: this.minutes
    }
  }

  override fun toJson(writer: JsonWriter, value: Timeslots?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.name("hour")
    intAdapter.toJson(writer, value.hour)
    writer.name("minutes")
    intAdapter.toJson(writer, value.minutes)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Timeslots)"
}
