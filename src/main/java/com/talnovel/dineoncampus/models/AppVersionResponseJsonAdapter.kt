/*
 * Moshi adapter for AppVersionResponse. fromJson requires android_updates and status to be
 * non-null strings when present, and reads max_future_reservations as an optional Int. It hands
 * version to Moshi's LatestAppVersion adapter as an optional value and skips unknown keys. The
 * object is built only after the whole JSON object has been read. toJson writes the four keys in
 * the same order as the options table.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppVersionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppVersionResponse>() {
  /**
   * Index order here must match the when branches in fromJson: 0 android_updates, 1
   * max_future_reservations, 2 status, 3 version.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("android_updates",
      "max_future_reservations", "status", "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * nullSafe lets max_future_reservations be an explicit JSON null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.java).nullSafe()

  private val nullableLatestAppVersionAdapter: JsonAdapter<LatestAppVersion?> =
      moshi.adapter(LatestAppVersion::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): AppVersionResponse {
    var android_updates: String? = null
    var max_future_reservations: Int? = null
    var status: String? = null
    var version: LatestAppVersion? = null
    // Both flags record that a nullable key was present, so an explicit null can replace a default
    // while an absent key leaves it alone.
    var max_future_reservationsItems: Int = 0
    var versionItems: Int = 0
    reader.beginObject()

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The nonNull adapter throws JsonDataException on a JSON null, so a present
          // android_updates is never null.
          var _android_updates = this.stringAdapter.fromJson(reader)

          android_updates = _android_updates
          if (_android_updates == null) {
            throw JsonDataException("Non-null value 'android_updates' was null at " + reader.path)
          }
        }
        1 -> {
          max_future_reservations = this.nullableIntAdapter.fromJson(reader)
          max_future_reservationsItems = 1
        }
        2 -> {
          var _status = this.stringAdapter.fromJson(reader)

          status = _status
          if (_status == null) {
            throw JsonDataException("Non-null value 'status' was null at " + reader.path)
          }
        }
        3 -> {
          version = this.nullableLatestAppVersionAdapter.fromJson(reader)
          versionItems = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their whole values are skipped, so newer server fields do not break
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Worked case: {"status":"ok"} gives android_updates "", status "ok", and
    // max_future_reservations and version null, because those two keys were never seen.
    return AppVersionResponse().run {
      this.android_updates = android_updates ?: this.android_updates
      this.max_future_reservations = if (max_future_reservationsItems == 0) this.max_future_reservations else max_future_reservations
      this.status = status ?: this.status
      this.version = if (versionItems == 0) this.version else version
      this
    }
  }

  override fun toJson(writer: JsonWriter, value_: AppVersionResponse?) {
    // A null response cannot be written; use nullSafe() on this adapter for that.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("android_updates")
    this.stringAdapter.toJson(writer, value_.android_updates)
    writer.name("max_future_reservations")
    this.nullableIntAdapter.toJson(writer, value_.max_future_reservations)
    writer.name("status")
    this.stringAdapter.toJson(writer, value_.status)
    writer.name("version")
    this.nullableLatestAppVersionAdapter.toJson(writer, value_.version)
    writer.endObject()
  }

  override fun toString(): String {
    return buildString {
      append("GeneratedJsonAdapter(").append("AppVersionResponse").append(')')
    }
  }
}
