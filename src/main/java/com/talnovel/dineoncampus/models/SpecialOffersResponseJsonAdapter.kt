/*
 * Maps the single special_offers key between JSON and SpecialOffersResponse. Each list element is
 * handled by whatever adapter Moshi supplies for SpecialOffer.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SpecialOffersResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SpecialOffersResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("special_offers")

  /**
   * nullSafe() lets a JSON null for the list come back as null instead of failing.
   */
  private val nullableListOfSpecialOfferAdapter: JsonAdapter<List<SpecialOffer>?> =
      moshi.adapter<List<SpecialOffer>?>(Types.newParameterizedType(List::class.java,
      SpecialOffer::class.java)).nullSafe()

  override fun fromJson(reader: JsonReader): SpecialOffersResponse {
    var specialOffers: List<SpecialOffer>? = null
    // The flag tells an explicit null apart from an absent key. An explicit null is stored, while
    // an absent key keeps the property's initial value. Because that initial value is null, both
    // cases currently end as null, but a non-null default would make them differ.
    var specialOffers_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          specialOffers = nullableListOfSpecialOfferAdapter.fromJson(reader)
          specialOffers_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so skipName must run before skipValue.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = SpecialOffersResponse().apply {
      this.special_offers = if (specialOffers_set) specialOffers else this.special_offers
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value: SpecialOffersResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("special_offers")
    // A null list is written as a JSON null, not omitted, so the key is always present in the
    // output.
    nullableListOfSpecialOfferAdapter.toJson(writer, value.special_offers)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(SpecialOffersResponse)"
  }
}
