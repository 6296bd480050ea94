/*
 * Converts DeleteReservationResponse to and from JSON with Moshi, using the two keys msg and
 * status. fromJson gathers the values it finds into locals, then copies them onto a new instance,
 * so any key that is absent keeps that instance's own value.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeleteReservationResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeleteReservationResponse>() {
  /**
   * The position of each name here is the number selectName returns, so the when branches in
   * fromJson must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): DeleteReservationResponse {
    var msg: String? = null
    // Tracks whether "msg" was present, so an explicit null overrides the default.
    var msgSet = false
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          msg = nullableStringAdapter.fromJson(reader)
          msgSet = true
        }
        // A JSON null here throws instead of falling back; only an absent key keeps the default
        // status.
        1 -> status = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DeleteReservationResponse().apply {
      // Example: {"msg": null} sets msg to null, while {} keeps the instance's own msg.
      this.msg = if (msgSet) msg else this.msg
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: DeleteReservationResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value.msg)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DeleteReservationResponse)"
}
