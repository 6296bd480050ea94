/*
 * Moshi adapter for AllergenUpdateResponse. fromJson reads allergen_card, msg and status as
 * required strings, reads customer through Moshi's AuthenticatedUser adapter as an optional value,
 * and skips any other key. Values stay in locals until the object closes and are then copied onto
 * a new AllergenUpdateResponse. toJson writes the same four keys in the same order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AllergenUpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AllergenUpdateResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("allergen_card", "customer",
      "msg", "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val nullableAuthenticatedUserAdapter: JsonAdapter<AuthenticatedUser?> =
      moshi.adapter(AuthenticatedUser::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): AllergenUpdateResponse {
    var allergen_card: String? = null
    var customer: AuthenticatedUser? = null
    var msg: String? = null
    var status: String? = null
    // Only customer needs a presence flag. {"customer": null} sets it to null, while an absent key
    // leaves the class default.
    var customerItems: Int = 0
    reader.beginObject()

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // stringAdapter is nonNull, so a JSON null fails before this check, with a message that
          // includes the reader path.
          var _allergen_card = this.stringAdapter.fromJson(reader)

          allergen_card = _allergen_card
          if (_allergen_card == null) {
            throw JsonDataException("Non-null value 'allergen_card' was null at " + reader.path)
          }
        }
        1 -> {
          customer = this.nullableAuthenticatedUserAdapter.fromJson(reader)
          customerItems = 1
        }
        2 -> {
          var _msg = this.stringAdapter.fromJson(reader)

          msg = _msg
          if (_msg == null) {
            throw JsonDataException("Non-null value 'msg' was null at " + reader.path)
          }
        }
        3 -> {
          var _status = this.stringAdapter.fromJson(reader)

          status = _status
          if (_status == null) {
            throw JsonDataException("Non-null value 'status' was null at " + reader.path)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Discards the unknown key's value, nested structures included, so the next key can be
          // read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    return AllergenUpdateResponse().run {
      // For each of the three strings, an absent key keeps the class default: {} gives
      // allergen_card == "".
      this.allergen_card = allergen_card ?: this.allergen_card
      this.customer = if (customerItems == 0) this.customer else customer
      this.msg = msg ?: this.msg
      this.status = status ?: this.status
      this
    }
  }

  override fun toJson(writer: JsonWriter, value_: AllergenUpdateResponse?) {
    // Writing a null response fails; wrap the adapter with nullSafe() to allow null.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("allergen_card")
    this.stringAdapter.toJson(writer, value_.allergen_card)
    writer.name("customer")
    this.nullableAuthenticatedUserAdapter.toJson(writer, value_.customer)
    writer.name("msg")
    this.stringAdapter.toJson(writer, value_.msg)
    writer.name("status")
    this.stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  override fun toString(): String {
    return buildString {
      append("GeneratedJsonAdapter(").append("AllergenUpdateResponse").append(')')
    }
  }
}
