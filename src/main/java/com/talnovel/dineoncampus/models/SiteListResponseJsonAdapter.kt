/*
 * Reads and writes SiteListResponse as a JSON object with one "sites" key, handing the list itself
 * to a nullable Moshi adapter for List<SiteWithNoAddress>. fromJson starts from a freshly
 * constructed SiteListResponse and overwrites sites only when the key appeared, so a missing key
 * keeps the class default while an explicit JSON null stores null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SiteListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SiteListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sites")

  private val nullableListOfSiteWithNoAddressAdapter: JsonAdapter<List<SiteWithNoAddress>?> =
      moshi.adapter<List<SiteWithNoAddress>?>(Types.newParameterizedType(List::class.java,
      SiteWithNoAddress::class.java)).nullSafe()

  override fun fromJson(reader: JsonReader): SiteListResponse {
    var result: SiteListResponse = SiteListResponse()
    var sites_ : List<SiteWithNoAddress>? = null
    // The presence flag is kept apart from sites_ because a JSON null and a missing key both leave
    // sites_ null, yet only the first should replace the default.
    var sites_Set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          sites_ = nullableListOfSiteWithNoAddressAdapter.fromJson(reader)
          sites_Set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    result.sites = if (sites_Set) sites_ else result.sites
    return result
  }

  /**
   * The "sites" name is always written, and a null list goes through the nullSafe adapter rather
   * than failing.
   */
  override fun toJson(writer: JsonWriter, value_: SiteListResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("sites")
    nullableListOfSiteWithNoAddressAdapter.toJson(writer, value_.sites)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) { append("GeneratedJsonAdapter(").append("SiteListResponse").append(')') }
}
