/*
 * Turns a JSON object with the keys "allergen_notification_interval" and "site" into a
 * SiteDetailResponse, and writes one back out. Reading keeps a per-key "_set" flag, so a key that
 * is absent leaves the default from SiteDetailResponse() untouched. A key sent as JSON null still
 * overwrites that default with null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SiteDetailResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SiteDetailResponse>() {
  /**
   * The order of these names fixes the indexes that selectName returns below: 0 is the interval
   * and 1 is site.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("allergen_notification_interval",
      "site")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.java).nullSafe()

  private val nullableSiteAdapter: JsonAdapter<Site?> = moshi.adapter(Site::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(SiteDetailResponse)"

  override fun fromJson(reader: JsonReader): SiteDetailResponse {
    var allergenNotificationInterval: Long? = null
    var site: Site? = null
    var allergenNotificationInterval_set = false
    var site_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // For example, {"site":null,"x":5} gives index 1, which sets site to null, and then -1,
      // which skips "x".
      when (reader.selectName(options)) {
        0 -> {
          allergenNotificationInterval = nullableLongAdapter.fromJson(reader)
          allergenNotificationInterval_set = true
        }
        1 -> {
          site = nullableSiteAdapter.fromJson(reader)
          site_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = SiteDetailResponse()
    // Only keys actually read are copied, so a missing interval keeps whatever
    // SiteDetailResponse() starts with.
    if (allergenNotificationInterval_set) {
      result.allergen_notification_interval = allergenNotificationInterval
    }
    if (site_set) {
      result.site = site
    }
    return result
  }

  override
      fun toJson(writer: JsonWriter, value: SiteDetailResponse?) {
    // Callers that may pass null must wrap this adapter in nullSafe() first.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("allergen_notification_interval")
    nullableLongAdapter.toJson(writer, value.allergen_notification_interval)
    writer.name("site")
    nullableSiteAdapter.toJson(writer, value.site)
    writer.endObject()
  }
}
