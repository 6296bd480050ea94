/*
 * Maps NotificationPreferencesResponse to and from a JSON object with the keys customer, msg and
 * status. It uses a null-tolerant AuthenticatedUser adapter and one non-null string adapter shared
 * by msg and status, both built from the supplied Moshi. fromJson buffers each key in a local
 * before it builds a new instance.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class NotificationPreferencesResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationPreferencesResponse>() {
  /**
   * selectName returns each key's position in this list, and the branch numbers in fromJson depend
   * on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("customer", "msg", "status")

  private val nullableAuthenticatedUserAdapter: JsonAdapter<AuthenticatedUser?> =
      moshi.adapter(AuthenticatedUser::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): NotificationPreferencesResponse {
    var customer: AuthenticatedUser? = null
    // Tells an absent customer key apart from an explicit null: both leave the local null, but
    // only the explicit null overwrites the instance's customer.
    var customerSet = false
    var msg: String? = null
    var status: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          customer = nullableAuthenticatedUserAdapter.fromJson(reader)
          customerSet = true
        }
        // A null msg or status fails with JsonDataException, and unknown keys are skipped below.
        1 -> msg = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'msg' was null at ${reader.path}")
        2 -> status = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"customer":null,"status":"ok"} gives a null customer, a status of ok and msg still
    // at its empty default.
    return NotificationPreferencesResponse().apply {
      this.customer = if (customerSet) customer else this.customer
      this.msg = msg ?: this.msg
      this.status = status ?: this.status
    }
  }

  public override fun toJson(writer: JsonWriter, value: NotificationPreferencesResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("customer")
    nullableAuthenticatedUserAdapter.toJson(writer, value.customer)
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("NotificationPreferencesResponse").append(')') }
}
