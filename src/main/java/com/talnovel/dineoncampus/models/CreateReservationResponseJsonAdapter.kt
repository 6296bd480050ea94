/*
 * Maps CreateReservationResponse to and from a JSON object with keys "msg" and "status" using
 * Moshi. fromJson collects each known value into a local and skips unknown keys. Only after
 * endObject does it build the instance, so a missing key leaves that field at its default. toJson
 * writes both keys in the same order, msg first.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class CreateReservationResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreateReservationResponse>() {
  /**
   * selectName returns 0 for "msg" and 1 for "status", matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "status")

  @Suppress("FunctionName")
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java).nullSafe()

  @Suppress("FunctionName")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): CreateReservationResponse {
    var msg: String? = null
    var status: String? = null
    // Set once "msg" is read, so an explicit null replaces the default.
    var msgSet = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          msg = nullableStringAdapter.fromJson(reader)
          msgSet = true
        }

        1 -> {
          // A JSON null for status fails with JsonDataException rather than falling back to the
          // empty default.
          status = stringAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'status' was null at ${reader.path}")
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val instance = CreateReservationResponse()
    instance.msg = if (msgSet) msg else instance.msg
    // A null local means the key never appeared, so the empty-string default stays; e.g.
    // {"msg":"ok"} gives status "" and msg "ok".
    instance.status = status ?: instance.status
    return instance
  }

  public override fun toJson(writer: JsonWriter, value: CreateReservationResponse?): Unit {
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

  public override fun toString(): String = "GeneratedJsonAdapter(CreateReservationResponse)"
}
