/*
 * Converts SubmitFeedbackResponse to and from a JSON object with the string fields msg and status.
 * Both fields share one non-null String adapter obtained from the given Moshi. Reading collects
 * values into locals and then copies them onto a freshly built instance. Writing always emits both
 * names in a fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
/**
 * JsonAdapter for [SubmitFeedbackResponse].
 */
class SubmitFeedbackResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SubmitFeedbackResponse>() {
  /**
   * selectName returns a position in this list. The when branches in fromJson therefore rely on 0
   * meaning msg and 1 meaning status, so reordering this list would swap the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): SubmitFeedbackResponse {
    var msg: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws instead of being stored. A missing key leaves the local
        // null, so the constructor's value survives below.
        0 -> msg = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'msg' was null at ${reader.path}")
        1 -> status = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"status":"ok"} yields status "ok" and whatever msg the no-arg constructor sets.
    return SubmitFeedbackResponse().apply {
      this.msg = msg ?: this.msg
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: SubmitFeedbackResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SubmitFeedbackResponse)"
}

/**
 * Lets callers get this adapter through the companion; each call builds a new instance.
 */
fun SubmitFeedbackResponse.Companion.jsonAdapter(moshi: Moshi):
    JsonAdapter<SubmitFeedbackResponse> = SubmitFeedbackResponseJsonAdapter(moshi)
