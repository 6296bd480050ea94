/*
 * Converts OutCustomer objects to and from a flat JSON object of 26 keys using Moshi. fromJson
 * reads the object in a single pass, matching each key by its index in options and holding each
 * value in a local variable. When the object ends, it copies those values into a new OutCustomer
 * built with its no-argument constructor. Nine keys must be non-null strings; the rest are
 * nullable, and a flag per key records which of them appeared. toJson writes the same keys in the
 * same order as options, using delegate adapters that are built once from the Moshi passed in.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Holds no state between calls beyond the options table and the three delegate adapters, all fixed
 * at construction.
 */
class OutCustomerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OutCustomer>() {
  /**
   * Each name's position here is the number selectName returns, so the branches in fromJson must
   * follow this exact order; for example userAddress is index 9 and userZip is 25, and inserting a
   * key shifts every later index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_parent",
      "student_address", "student_city", "student_email", "student_first_name",
      "student_last_name", "student_phone", "student_state", "student_zip_code",
      "userAddress", "userCardFirstName", "userCardLastName", "userCardNumber",
      "userCardType", "userCity", "userCvv", "userEmail", "userExpiration",
      "userFirstName", "userLastName", "userPaymentType", "userPhone",
      "userPromocode", "userState", "userStudentID", "userZip")

  /**
   * nullSafe lets a JSON null read as Kotlin null, and lets a null value write as JSON null
   * instead of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java)
      .nullSafe()

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java)
      .nullSafe()

  /**
   * nonNull makes this adapter throw JsonDataException on a JSON null when reading and on a null
   * value when writing; it backs the nine required user fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)
      .nonNull()

  /**
   * Throws if the next token is not an object, and stops at the first required key whose value is
   * null.
   */
  override fun fromJson(reader: JsonReader): OutCustomer {
    var _is_parent: Boolean? = null
    var _student_address: String? = null
    var _student_city: String? = null
    var _student_email: String? = null
    var _student_first_name: String? = null
    var _student_last_name: String? = null
    var _student_phone: String? = null
    var _student_state: String? = null
    var _student_zip_code: String? = null
    var _userAddress: String? = null
    var _userCardFirstName: String? = null
    var _userCardLastName: String? = null
    var _userCardNumber: String? = null
    var _userCardType: String? = null
    var _userCity: String? = null
    var _userCvv: String? = null
    var _userEmail: String? = null
    var _userExpiration: String? = null
    var _userFirstName: String? = null
    var _userLastName: String? = null
    var _userPaymentType: String? = null
    var _userPhone: String? = null
    var _userPromocode: String? = null
    var _userState: String? = null
    var _userStudentID: String? = null
    var _userZip: String? = null
    // These flags tell an absent key from one present with an explicit null: for {"is_parent":
    // null} the flag becomes true and is_parent is set to null, while for {} the default from
    // OutCustomer() is kept. Required fields need no flag because their locals are only ever given
    // non-null values.
    var _set_is_parent = false
    var _set_student_address = false
    var _set_student_city = false
    var _set_student_email = false
    var _set_student_first_name = false
    var _set_student_last_name = false
    var _set_student_phone = false
    var _set_student_state = false
    var _set_student_zip_code = false
    var _set_userCardFirstName = false
    var _set_userCardLastName = false
    var _set_userCardNumber = false
    var _set_userCardType = false
    var _set_userCvv = false
    var _set_userExpiration = false
    var _set_userPromocode = false
    var _set_userStudentID = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 if the key is not listed. A key
      // repeated in the input is read again, so the later value replaces the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          _is_parent = nullableBooleanAdapter.fromJson(reader)
          _set_is_parent = true
        }
        1 -> {
          _student_address = nullableStringAdapter.fromJson(reader)
          _set_student_address = true
        }
        2 -> {
          _student_city = nullableStringAdapter.fromJson(reader)
          _set_student_city = true
        }
        3 -> {
          _student_email = nullableStringAdapter.fromJson(reader)
          _set_student_email = true
        }
        4 -> {
          _student_first_name = nullableStringAdapter.fromJson(reader)
          _set_student_first_name = true
        }
        5 -> {
          _student_last_name = nullableStringAdapter.fromJson(reader)
          _set_student_last_name = true
        }
        6 -> {
          _student_phone = nullableStringAdapter.fromJson(reader)
          _set_student_phone = true
        }
        7 -> {
          _student_state = nullableStringAdapter.fromJson(reader)
          _set_student_state = true
        }
        8 -> {
          _student_zip_code = nullableStringAdapter.fromJson(reader)
          _set_student_zip_code = true
        }
        9 -> {
          // A JSON null here ends parsing with JsonDataException naming the key and its path, for
          // example $.userAddress.
          _userAddress = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userAddress' was null at ${reader.path}")
        }
        10 -> {
          _userCardFirstName = nullableStringAdapter.fromJson(reader)
          _set_userCardFirstName = true
        }
        11 -> {
          _userCardLastName = nullableStringAdapter.fromJson(reader)
          _set_userCardLastName = true
        }
        12 -> {
          _userCardNumber = nullableStringAdapter.fromJson(reader)
          _set_userCardNumber = true
        }
        13 -> {
          _userCardType = nullableStringAdapter.fromJson(reader)
          _set_userCardType = true
        }
        14 -> {
          _userCity = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userCity' was null at ${reader.path}")
        }
        15 -> {
          _userCvv = nullableStringAdapter.fromJson(reader)
          _set_userCvv = true
        }
        16 -> {
          _userEmail = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userEmail' was null at ${reader.path}")
        }
        17 -> {
          _userExpiration = nullableStringAdapter.fromJson(reader)
          _set_userExpiration = true
        }
        18 -> {
          _userFirstName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userFirstName' was null at ${reader.path}")
        }
        19 -> {
          _userLastName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userLastName' was null at ${reader.path}")
        }
        20 -> {
          _userPaymentType = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userPaymentType' was null at ${reader.path}")
        }
        21 -> {
          _userPhone = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userPhone' was null at ${reader.path}")
        }
        22 -> {
          _userPromocode = nullableStringAdapter.fromJson(reader)
          _set_userPromocode = true
        }
        23 -> {
          _userState = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userState' was null at ${reader.path}")
        }
        24 -> {
          _userStudentID = nullableStringAdapter.fromJson(reader)
          _set_userStudentID = true
        }
        25 -> {
          _userZip = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'userZip' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so the reader sits after this object for a caller that reads
    // further.
    reader.endObject()
    // Starting from a default-constructed object means any key missing from the input keeps
    // whatever value OutCustomer's constructor gave it.
    val _result = OutCustomer()
    // For required fields, null in the local can only mean the key was absent, so the elvis falls
    // back to the property's current value.
    _result.userAddress = _userAddress ?: _result.userAddress
    _result.userCity = _userCity ?: _result.userCity
    _result.userEmail = _userEmail ?: _result.userEmail
    _result.userFirstName = _userFirstName ?: _result.userFirstName
    _result.userLastName = _userLastName ?: _result.userLastName
    _result.userPaymentType = _userPaymentType ?: _result.userPaymentType
    _result.userPhone = _userPhone ?: _result.userPhone
    _result.userState = _userState ?: _result.userState
    _result.userZip = _userZip ?: _result.userZip
    // Nullable fields take the read value, null included, whenever the key was present; otherwise
    // they keep the default.
    _result.is_parent = if (_set_is_parent) _is_parent else _result.is_parent
    _result.student_address = if (_set_student_address) _student_address else _result.student_address
    _result.student_city = if (_set_student_city) _student_city else _result.student_city
    _result.student_email = if (_set_student_email) _student_email else _result.student_email
    _result.student_first_name = if (_set_student_first_name) _student_first_name else _result.student_first_name
    _result.student_last_name = if (_set_student_last_name) _student_last_name else _result.student_last_name
    _result.student_phone = if (_set_student_phone) _student_phone else _result.student_phone
    _result.student_state = if (_set_student_state) _student_state else _result.student_state
    _result.student_zip_code = if (_set_student_zip_code) _student_zip_code else _result.student_zip_code
    _result.userCardFirstName = if (_set_userCardFirstName) _userCardFirstName else _result.userCardFirstName
    _result.userCardLastName = if (_set_userCardLastName) _userCardLastName else _result.userCardLastName
    _result.userCardNumber = if (_set_userCardNumber) _userCardNumber else _result.userCardNumber
    _result.userCardType = if (_set_userCardType) _userCardType else _result.userCardType
    _result.userCvv = if (_set_userCvv) _userCvv else _result.userCvv
    _result.userExpiration = if (_set_userExpiration) _userExpiration else _result.userExpiration
    _result.userPromocode = if (_set_userPromocode) _userPromocode else _result.userPromocode
    _result.userStudentID = if (_set_userStudentID) _userStudentID else _result.userStudentID
    return _result
  }

  /**
   * Writes every property under its key in options order, whatever its value.
   */
  override fun toJson(writer: JsonWriter, value: OutCustomer?) {
    // A null object is refused here; a caller that needs to write null must use this adapter's
    // nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_parent")
    // A null value is written through writer.nullValue by the nullSafe adapter, and whether the
    // key then appears in the output depends on the writer's serializeNulls setting.
    nullableBooleanAdapter.toJson(writer, value.is_parent)
    writer.name("student_address")
    nullableStringAdapter.toJson(writer, value.student_address)
    writer.name("student_city")
    nullableStringAdapter.toJson(writer, value.student_city)
    writer.name("student_email")
    nullableStringAdapter.toJson(writer, value.student_email)
    writer.name("student_first_name")
    nullableStringAdapter.toJson(writer, value.student_first_name)
    writer.name("student_last_name")
    nullableStringAdapter.toJson(writer, value.student_last_name)
    writer.name("student_phone")
    nullableStringAdapter.toJson(writer, value.student_phone)
    writer.name("student_state")
    nullableStringAdapter.toJson(writer, value.student_state)
    writer.name("student_zip_code")
    nullableStringAdapter.toJson(writer, value.student_zip_code)
    writer.name("userAddress")
    // Required fields go through the nonNull adapter, so writing fails here if the property is
    // null.
    stringAdapter.toJson(writer, value.userAddress)
    writer.name("userCardFirstName")
    nullableStringAdapter.toJson(writer, value.userCardFirstName)
    writer.name("userCardLastName")
    nullableStringAdapter.toJson(writer, value.userCardLastName)
    writer.name("userCardNumber")
    nullableStringAdapter.toJson(writer, value.userCardNumber)
    writer.name("userCardType")
    nullableStringAdapter.toJson(writer, value.userCardType)
    writer.name("userCity")
    stringAdapter.toJson(writer, value.userCity)
    writer.name("userCvv")
    nullableStringAdapter.toJson(writer, value.userCvv)
    writer.name("userEmail")
    stringAdapter.toJson(writer, value.userEmail)
    writer.name("userExpiration")
    nullableStringAdapter.toJson(writer, value.userExpiration)
    writer.name("userFirstName")
    stringAdapter.toJson(writer, value.userFirstName)
    writer.name("userLastName")
    stringAdapter.toJson(writer, value.userLastName)
    writer.name("userPaymentType")
    stringAdapter.toJson(writer, value.userPaymentType)
    writer.name("userPhone")
    stringAdapter.toJson(writer, value.userPhone)
    writer.name("userPromocode")
    nullableStringAdapter.toJson(writer, value.userPromocode)
    writer.name("userState")
    stringAdapter.toJson(writer, value.userState)
    writer.name("userStudentID")
    nullableStringAdapter.toJson(writer, value.userStudentID)
    writer.name("userZip")
    stringAdapter.toJson(writer, value.userZip)
    writer.endObject()
  }

  /**
   * Gives a fixed label naming the target type, which shows up when the adapter is printed.
   */
  override fun toString(): String = "GeneratedJsonAdapter(OutCustomer)"
}
