/*
 * Converts InMealPlanSubscriptionSchedule to and from a JSON object with two nullable string
 * fields, earliest_date and latest_date. Reading matches each name against a fixed option list,
 * keeps values in locals with a flag per field, and copies only the fields it saw onto a new
 * object. Writing always emits both names, with JSON null where a property is null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InMealPlanSubscriptionScheduleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InMealPlanSubscriptionSchedule>() {
  private val options: JsonReader.Options = JsonReader.Options.of("earliest_date", "latest_date")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): InMealPlanSubscriptionSchedule {
    var earliest_date: String? = null
    var latest_date: String? = null
    // The set flags tell an explicit JSON null apart from an absent key. An absent key leaves the
    // property's default in place, while an explicit null overwrites it.
    var earliest_date_set: Boolean = false
    var latest_date_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for earliest_date, 1 for latest_date and -1 for any other name, so each
      // unknown key and its value is skipped.
      when (reader.selectName(options)) {
        0 -> {
          earliest_date = nullableStringAdapter.fromJson(reader)
          earliest_date_set = true
        }
        1 -> {
          latest_date = nullableStringAdapter.fromJson(reader)
          latest_date_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return InMealPlanSubscriptionSchedule().apply {
      if (earliest_date_set) {
        this.earliest_date = earliest_date
      }
      if (latest_date_set) {
        this.latest_date = latest_date
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: InMealPlanSubscriptionSchedule?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("earliest_date")
    nullableStringAdapter.toJson(writer, value.earliest_date)
    writer.name("latest_date")
    nullableStringAdapter.toJson(writer, value.latest_date)
    writer.endObject()
  }

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("InMealPlanSubscriptionSchedule").append(')') }
}
