/*
 * Reads and writes PostCreateAccountBody as a flat JSON object through Moshi's streaming API.
 * fromJson collects each known key into a local variable. It then builds a new body with the
 * no-arg constructor and overlays only the values that were present. toJson writes all eleven keys
 * in alphabetical order. Nine fields use a non-null string adapter that rejects JSON null, while
 * facebook_id and phone_number use one that accepts null. The order of the options table, the
 * indices of the when branches and the key names must stay aligned.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PostCreateAccountBodyJsonAdapter(moshi: Moshi) : JsonAdapter<PostCreateAccountBody>() {
  /**
   * The list is alphabetical, and selectName returns the position, so "city" gives 1 and "zip"
   * gives 10. Reordering this list means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("address", "city", "email",
      "facebook_id", "first_name", "last_name", "password", "phone_number", "state", "student_id",
      "zip")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * Accepts JSON null and returns null; it is used only for the two nullable properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  public override fun toString(): String = "GeneratedJsonAdapter(PostCreateAccountBody)"

  public override fun fromJson(reader: JsonReader): PostCreateAccountBody {
    var address: String? = null
    var city: String? = null
    var email: String? = null
    var facebook_id: String? = null
    // The _set flags tell an absent key apart from an explicit null, since both cases leave the
    // local variable null.
    var facebook_id_set: Boolean = false
    var first_name: String? = null
    var last_name: String? = null
    var password: String? = null
    var phone_number: String? = null
    var phone_number_set: Boolean = false
    var state: String? = null
    var student_id: String? = null
    var zip: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> address = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'address' was null at ${reader.path}")
        1 -> city = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'city' was null at ${reader.path}")
        2 -> email = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'email' was null at ${reader.path}")
        3 -> {
          facebook_id = nullableStringAdapter.fromJson(reader)
          facebook_id_set = true
        }
        4 -> first_name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'first_name' was null at ${reader.path}")
        5 -> last_name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'last_name' was null at ${reader.path}")
        6 -> password = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'password' was null at ${reader.path}")
        7 -> {
          phone_number = nullableStringAdapter.fromJson(reader)
          phone_number_set = true
        }
        8 -> state = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'state' was null at ${reader.path}")
        9 -> student_id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'student_id' was null at ${reader.path}")
        10 -> zip = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'zip' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PostCreateAccountBody().apply {
      // A missing non-null key keeps the empty-string default. For example, input {"city":"X"}
      // yields city X and every other non-null field empty.
      this.address = address ?: this.address
      this.city = city ?: this.city
      this.email = email ?: this.email
      // When the flag is set, a JSON null clears the property; when it is not, the constructor's
      // default stays.
      this.facebook_id = if (facebook_id_set) {
        facebook_id
      } else {
        this.facebook_id
      }
      this.first_name = first_name ?: this.first_name
      this.last_name = last_name ?: this.last_name
      this.password = password ?: this.password
      this.phone_number = if (phone_number_set) {
        phone_number
      } else {
        this.phone_number
      }
      this.state = state ?: this.state
      this.student_id = student_id ?: this.student_id
      this.zip = zip ?: this.zip
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PostCreateAccountBody?) {
    // Only a null body throws here; a null facebook_id or phone_number is written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is empty, so the output always has eleven entries.
    writer.beginObject()
    writer.name("address")
    stringAdapter.toJson(writer, value_.address)
    writer.name("city")
    stringAdapter.toJson(writer, value_.city)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("facebook_id")
    nullableStringAdapter.toJson(writer, value_.facebook_id)
    writer.name("first_name")
    stringAdapter.toJson(writer, value_.first_name)
    writer.name("last_name")
    stringAdapter.toJson(writer, value_.last_name)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("phone_number")
    nullableStringAdapter.toJson(writer, value_.phone_number)
    writer.name("state")
    stringAdapter.toJson(writer, value_.state)
    writer.name("student_id")
    stringAdapter.toJson(writer, value_.student_id)
    writer.name("zip")
    stringAdapter.toJson(writer, value_.zip)
    writer.endObject()
  }
}
