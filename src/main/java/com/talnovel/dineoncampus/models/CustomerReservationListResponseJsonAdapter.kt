/*
 * Reads and writes CustomerReservationListResponse as a JSON object with a single reservations
 * key, whose array goes to the Moshi adapter for List<Reservation>. Any other key is skipped.
 * fromJson starts from a new CustomerReservationListResponse() and replaces reservations only when
 * the key appeared.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("UNCHECKED_CAST")
public class CustomerReservationListResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CustomerReservationListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("reservations")

  private val nullableListOfReservationAdapter: JsonAdapter<List<Reservation>?> =
      moshi.adapter<List<Reservation>?>(Types.newParameterizedType(List::class.java,
      Reservation::class.java)).nullSafe()

  public override fun fromJson(reader: JsonReader): CustomerReservationListResponse {
    var reservations: List<Reservation>? = null
    // Records whether the key was seen, so an explicit JSON null is stored as null rather than
    // treated as missing.
    var reservations_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          reservations = nullableListOfReservationAdapter.fromJson(reader)
          reservations_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CustomerReservationListResponse().apply {
      this.reservations = if (reservations_set) reservations else this.reservations
    }
  }

  public override fun toJson(writer: JsonWriter, value: CustomerReservationListResponse?) {
    // A null response is refused with NullPointerException; callers that need null output wrap
    // this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reservations")
    nullableListOfReservationAdapter.toJson(writer, value.reservations)
    writer.endObject()
  }

  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("CustomerReservationListResponse").append(')') }
}
