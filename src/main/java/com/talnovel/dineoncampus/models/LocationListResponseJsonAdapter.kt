/*
 * Reads and writes LocationListResponse as a JSON object whose only recognized key is "locations",
 * an array of Location. fromJson skips every other key and builds the response only after the
 * object closes. toJson always writes the "locations" key.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LocationListResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LocationListResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("locations")

    /**
     * Each array element is decoded by the Location adapter that Moshi resolves for this
     * parameterized List type.
     */
    private val nullableListOfLocationAdapter: JsonAdapter<List<Location>?> =
            moshi.adapter<List<Location>>(Types.newParameterizedType(List::class.java,
                    Location::class.java)).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(LocationListResponse)"

    override fun fromJson(reader: JsonReader): LocationListResponse {
        var locations: List<Location>? = null
        var locationsSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    locations = nullableListOfLocationAdapter.fromJson(reader)
                    locationsSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = LocationListResponse()
        // A present "locations": null and a missing key give the same result here, a null list,
        // because null is also the default.
        result.locations = if (locationsSet) locations else result.locations
        return result
    }

    override fun toJson(writer: JsonWriter, value: LocationListResponse?) {
        if (value == null) {
            // A null response is refused here rather than written as JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("locations")
        nullableListOfLocationAdapter.toJson(writer, value.locations)
        writer.endObject()
    }
}
