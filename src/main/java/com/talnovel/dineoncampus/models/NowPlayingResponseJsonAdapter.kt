/*
 * Converts NowPlayingResponse to and from a JSON object whose one known key, aData, maps to the
 * data property. The conversion goes through a null-tolerant RockbotData adapter built from the
 * supplied Moshi. Other keys are skipped when reading.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class NowPlayingResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NowPlayingResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("aData")

  private val nullableRockbotDataAdapter: JsonAdapter<RockbotData?> =
      moshi.adapter(RockbotData::class.java).nullSafe()

  public override fun fromJson(reader: JsonReader): NowPlayingResponse {
    var data: RockbotData? = null
    // Set only when aData is present, so an explicit null can be told apart from a missing key.
    var dataSet = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          data = nullableRockbotDataAdapter.fromJson(reader)
          dataSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return NowPlayingResponse().apply {
      // A missing aData keeps the default from NowPlayingResponse(), which is null, so {} and
      // {"aData":null} both end with data null.
      this.data = if (dataSet) data else this.data
    }
  }

  public override fun toJson(writer: JsonWriter, value: NowPlayingResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("aData")
    nullableRockbotDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("NowPlayingResponse").append(')') }
}
