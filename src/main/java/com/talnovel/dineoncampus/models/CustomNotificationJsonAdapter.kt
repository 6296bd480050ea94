/*
 * Reads and writes CustomNotification as a flat JSON object with ten fixed keys, using Moshi's
 * boolean, string and double adapters. fromJson walks the object once and stores each recognised
 * value in a nullable local, so a missing key can be told apart from a present one. It skips any
 * other key together with its value. After the object closes, it creates a default instance and
 * overwrites only the fields whose keys appeared. toJson writes all ten keys in the same order as
 * the options table.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class CustomNotificationJsonAdapter(moshi: Moshi) : JsonAdapter<CustomNotification>() {
  /**
   * Position in this list is the index selectName returns, so index 2 is "lat" and 9 is "type";
   * the when branches rely on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("food_insecurity", "id", "lat",
      "location_based", "lon", "message", "name", "scheduled", "site_id", "type")

  /**
   * nonNull makes a JSON null for any boolean key fail with an error instead of reaching the
   * field.
   */
  @Suppress("FunctionName")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  @Suppress("FunctionName")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  @Suppress("FunctionName")
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

  public override fun fromJson(reader: JsonReader): CustomNotification {
    // Locals start null to mean "not seen"; the fields' own defaults are applied only at the end.
    var food_insecurity: Boolean? = null
    var id: String? = null
    var lat: Double? = null
    var location_based: Boolean? = null
    var lon: Double? = null
    var message: String? = null
    var name: String? = null
    var scheduled: Boolean? = null
    var site_id: String? = null
    var type: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          food_insecurity = booleanAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'food_insecurity' was null at ${reader.path}")
        }

        1 -> {
          id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        }

        2 -> {
          // A null lat or lon is rejected, so a 0.0 coordinate in the result comes either from the
          // JSON or from the key being absent.
          lat = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lat' was null at ${reader.path}")
        }

        3 -> {
          location_based = booleanAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'location_based' was null at ${reader.path}")
        }

        4 -> {
          lon = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'lon' was null at ${reader.path}")
        }

        5 -> {
          message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
        }

        6 -> {
          name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        }

        7 -> {
          scheduled = booleanAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'scheduled' was null at ${reader.path}")
        }

        8 -> {
          site_id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'site_id' was null at ${reader.path}")
        }

        9 -> {
          type = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so an unknown structured value does
          // not derail the loop.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val instance = CustomNotification()
    // Each field takes the value that was read or keeps its default; for example,
    // {"id":"n1","lat":1.5} gives id "n1", lat 1.5, lon 0.0, empty strings elsewhere and every
    // flag false.
    instance.food_insecurity = food_insecurity ?: instance.food_insecurity
    instance.id = id ?: instance.id
    instance.lat = lat ?: instance.lat
    instance.location_based = location_based ?: instance.location_based
    instance.lon = lon ?: instance.lon
    instance.message = message ?: instance.message
    instance.name = name ?: instance.name
    instance.scheduled = scheduled ?: instance.scheduled
    instance.site_id = site_id ?: instance.site_id
    instance.type = type ?: instance.type
    return instance
  }

  public override fun toJson(writer: JsonWriter, value: CustomNotification?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("food_insecurity")
    booleanAdapter.toJson(writer, value.food_insecurity)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("lat")
    doubleAdapter.toJson(writer, value.lat)
    writer.name("location_based")
    booleanAdapter.toJson(writer, value.location_based)
    writer.name("lon")
    doubleAdapter.toJson(writer, value.lon)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("scheduled")
    booleanAdapter.toJson(writer, value.scheduled)
    writer.name("site_id")
    stringAdapter.toJson(writer, value.site_id)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(CustomNotification)"
}
