/*
 * Converts SiteResponse to and from a JSON object with keys "site" and "status", using a nullable
 * Site adapter and a non-null String adapter taken from Moshi. Decoding creates a default
 * SiteResponse, gathers values in locals while scanning keys in any order, then copies them in at
 * the end.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SiteResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SiteResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("site", "status")

  private val nullableSiteAdapter: JsonAdapter<Site?> = moshi.adapter<Site?>(Site::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()

  override fun fromJson(reader: JsonReader): SiteResponse {
    var result: SiteResponse = SiteResponse()
    var site: Site? = null
    // Only site needs a flag because null is a legal value for it; status needs none since a null
    // is rejected while reading.
    var siteSet = false
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          site = nullableSiteAdapter.fromJson(reader)
          siteSet = true
        }
        1 -> {
          // A JSON null for status fails here with the reader's path instead of quietly keeping
          // the empty default.
          status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'status' was null at " + reader.path)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    result.site = if (siteSet) site else result.site
    result.status = status ?: result.status
    return result
  }

  override fun toJson(writer: JsonWriter, value_: SiteResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("site")
    nullableSiteAdapter.toJson(writer, value_.site)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) { append("GeneratedJsonAdapter(").append("SiteResponse").append(')') }
}
