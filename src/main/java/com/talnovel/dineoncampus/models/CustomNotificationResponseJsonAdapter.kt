/*
 * Converts CustomNotificationResponse to and from JSON with Moshi, handling the keys
 * "notifications" and "status". The list adapter is requested from Moshi for CustomNotification
 * elements, so each element goes through that type's own adapter. fromJson gathers values, skips
 * unknown keys, then fills a new instance. toJson writes both keys, notifications first, even when
 * the list is null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class CustomNotificationResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<CustomNotificationResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("notifications", "status")

  @Suppress("FunctionName")
  private val nullableListOfCustomNotificationAdapter: JsonAdapter<List<CustomNotification>?> =
      moshi.adapter<List<CustomNotification>?>(Types.newParameterizedType(List::class.java,
      CustomNotification::class.java)).nullSafe()

  @Suppress("FunctionName")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): CustomNotificationResponse {
    var notifications: List<CustomNotification>? = null
    var status: String? = null
    // Set once "notifications" is read, so an explicit null replaces the default.
    var notificationsSet = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          notifications = nullableListOfCustomNotificationAdapter.fromJson(reader)
          notificationsSet = true
        }

        1 -> {
          // Unlike notifications, a JSON null status is an error, not an empty string.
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
    val instance = CustomNotificationResponse()
    // An empty JSON array stays an empty list and is not turned into null; e.g.
    // {"notifications":[],"status":"ok"} yields an empty list and status "ok".
    instance.notifications = if (notificationsSet) notifications else instance.notifications
    instance.status = status ?: instance.status
    return instance
  }

  public override fun toJson(writer: JsonWriter, value: CustomNotificationResponse?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("notifications")
    nullableListOfCustomNotificationAdapter.toJson(writer, value.notifications)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(CustomNotificationResponse)"
}
