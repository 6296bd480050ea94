/*
 * Converts Address objects to and from JSON with Moshi, using thirteen fixed keys. fromJson reads
 * the object once and keeps each recognised value in a local variable; only after endObject are
 * the values copied onto a new Address. toJson writes the keys back in the same order as the
 * options table. gmt_offset and id reject a JSON null with JsonDataException, and every other key
 * accepts one.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AddressJsonAdapter(moshi: Moshi) : JsonAdapter<Address>() {
  /**
   * Key table for selectName. Each name's position is its branch number in fromJson's when, so
   * reordering this list would send values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("city", "dst",
      "ext_formatted", "gmt", "gmt_offset", "id", "lat", "lon", "metadata", "phone", "state",
      "street", "zip_code")

  /**
   * nullSafe turns a JSON null into Kotlin null before it reaches the String adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.java).nullSafe()

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.java).nullSafe()

  /**
   * nonNull makes a JSON null fail with JsonDataException, so gmt_offset and id are never read as
   * null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java).nonNull()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): Address {
    var city: String? = null
    var dst: Boolean? = null
    var ext_formatted: String? = null
    var gmt: Long? = null
    var gmt_offset: Long? = null
    var id: String? = null
    var lat: Double? = null
    var lon: Double? = null
    var metadata: String? = null
    var phone: String? = null
    var state: String? = null
    var street: String? = null
    var zip_code: String? = null
    // Each flag becomes 1 once its key is seen, even when the value is null. For example, {"city":
    // null} sets cityItems and stores null in city, while {} leaves city at the Address default.
    var cityItems: Int = 0
    var dstItems: Int = 0
    var ext_formattedItems: Int = 0
    var gmtItems: Int = 0
    var latItems: Int = 0
    var lonItems: Int = 0
    var metadataItems: Int = 0
    var phoneItems: Int = 0
    var stateItems: Int = 0
    var streetItems: Int = 0
    var zip_codeItems: Int = 0
    reader.beginObject()

    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key that is not in the table. A
      // repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          city = this.nullableStringAdapter.fromJson(reader)
          cityItems = 1
        }
        1 -> {
          dst = this.nullableBooleanAdapter.fromJson(reader)
          dstItems = 1
        }
        2 -> {
          ext_formatted = this.nullableStringAdapter.fromJson(reader)
          ext_formattedItems = 1
        }
        3 -> {
          gmt = this.nullableLongAdapter.fromJson(reader)
          gmtItems = 1
        }
        4 -> {
          // gmt_offset has no presence flag because a present null throws, so a null local can
          // only mean the key was absent.
          var _gmt_offset = this.longAdapter.fromJson(reader)

          gmt_offset = _gmt_offset
          if (_gmt_offset == null) {
            throw JsonDataException("Non-null value 'gmt_offset' was null at " + reader.path)
          }
        }
        5 -> {
          var _id = this.stringAdapter.fromJson(reader)

          id = _id
          if (_id == null) {
            throw JsonDataException("Non-null value 'id' was null at " + reader.path)
          }
        }
        6 -> {
          lat = this.nullableDoubleAdapter.fromJson(reader)
          latItems = 1
        }
        7 -> {
          lon = this.nullableDoubleAdapter.fromJson(reader)
          lonItems = 1
        }
        8 -> {
          metadata = this.nullableStringAdapter.fromJson(reader)
          metadataItems = 1
        }
        9 -> {
          phone = this.nullableStringAdapter.fromJson(reader)
          phoneItems = 1
        }
        10 -> {
          state = this.nullableStringAdapter.fromJson(reader)
          stateItems = 1
        }
        11 -> {
          street = this.nullableStringAdapter.fromJson(reader)
          streetItems = 1
        }
        12 -> {
          zip_code = this.nullableStringAdapter.fromJson(reader)
          zip_codeItems = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // After skipName, the unknown key's value is discarded, including any nested array or
          // object, so the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Fields are assigned only after the whole object is read, so a failure part way through
    // produces no Address at all.
    return Address().run {
      this.city = if (cityItems == 0) this.city else city
      this.dst = if (dstItems == 0) this.dst else dst
      this.ext_formatted = if (ext_formattedItems == 0) this.ext_formatted else ext_formatted
      this.gmt = if (gmtItems == 0) this.gmt else gmt
      // A missing gmt_offset or id raises no error; the field keeps whatever Address() starts
      // with.
      this.gmt_offset = gmt_offset ?: this.gmt_offset
      this.id = id ?: this.id
      this.lat = if (latItems == 0) this.lat else lat
      this.lon = if (lonItems == 0) this.lon else lon
      this.metadata = if (metadataItems == 0) this.metadata else metadata
      this.phone = if (phoneItems == 0) this.phone else phone
      this.state = if (stateItems == 0) this.state else state
      this.street = if (streetItems == 0) this.street else street
      this.zip_code = if (zip_codeItems == 0) this.zip_code else zip_code
      this
    }
  }

  override fun toJson(writer: JsonWriter, value_: Address?) {
    // A null Address is rejected here; callers that must write null need this adapter wrapped with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("city")
    this.nullableStringAdapter.toJson(writer, value_.city)
    writer.name("dst")
    this.nullableBooleanAdapter.toJson(writer, value_.dst)
    writer.name("ext_formatted")
    this.nullableStringAdapter.toJson(writer, value_.ext_formatted)
    writer.name("gmt")
    this.nullableLongAdapter.toJson(writer, value_.gmt)
    writer.name("gmt_offset")
    this.longAdapter.toJson(writer, value_.gmt_offset)
    writer.name("id")
    this.stringAdapter.toJson(writer, value_.id)
    writer.name("lat")
    this.nullableDoubleAdapter.toJson(writer, value_.lat)
    writer.name("lon")
    this.nullableDoubleAdapter.toJson(writer, value_.lon)
    writer.name("metadata")
    this.nullableStringAdapter.toJson(writer, value_.metadata)
    writer.name("phone")
    this.nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("state")
    this.nullableStringAdapter.toJson(writer, value_.state)
    writer.name("street")
    this.nullableStringAdapter.toJson(writer, value_.street)
    writer.name("zip_code")
    this.nullableStringAdapter.toJson(writer, value_.zip_code)
    writer.endObject()
  }

  override fun toString(): String {
    // Yields the label GeneratedJsonAdapter(Address) when the adapter is printed or logged.
    return buildString {
      append("GeneratedJsonAdapter(").append("Address").append(')')
    }
  }
}
