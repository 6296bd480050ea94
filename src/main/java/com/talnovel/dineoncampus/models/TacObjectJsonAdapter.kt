/*
 * Reads and writes TacObject as a JSON object keyed LanguageCode, Version and Text, all through
 * one null-tolerant String adapter. fromJson records each value along with a flag saying the key
 * appeared. It then applies only the flagged values to a new TacObject. toJson always writes all
 * three names and emits JSON null for fields that are unset.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
/**
 * JsonAdapter for [TacObject].
 */
class TacObjectJsonAdapter(moshi: Moshi) : JsonAdapter<TacObject>() {
  private val options: JsonReader.Options = JsonReader.Options.of("LanguageCode", "Version", "Text")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): TacObject {
    var languageCode: String? = null
    // The Set flags are needed because null is a legal value here. They separate an explicit
    // "Text": null, which overwrites the default, from an absent key, which keeps it.
    var languageCodeSet: Boolean = false
    var tacId: String? = null
    var tacIdSet: Boolean = false
    var terms: String? = null
    var termsSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          languageCode = nullableStringAdapter.fromJson(reader)
          languageCodeSet = true
        }
        1 -> {
          tacId = nullableStringAdapter.fromJson(reader)
          tacIdSet = true
        }
        2 -> {
          terms = nullableStringAdapter.fromJson(reader)
          termsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"Version":"3","Foo":1} gives tacId "3", skips Foo, and leaves languageCode and
    // terms at their constructor values.
    return TacObject().apply {
      this.languageCode = if (languageCodeSet) languageCode else this.languageCode
      this.tacId = if (tacIdSet) tacId else this.tacId
      this.terms = if (termsSet) terms else this.terms
    }
  }

  override fun toJson(writer: JsonWriter, value: TacObject?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("LanguageCode")
    nullableStringAdapter.toJson(writer, value.languageCode)
    writer.name("Version")
    nullableStringAdapter.toJson(writer, value.tacId)
    writer.name("Text")
    nullableStringAdapter.toJson(writer, value.terms)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TacObject)"
}
