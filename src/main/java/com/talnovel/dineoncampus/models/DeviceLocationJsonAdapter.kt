/*
 * Converts between a JSON object and DeviceLocation. Both adapters are fetched from Moshi once,
 * when the adapter is built. fromJson collects each field into a nullable local while scanning
 * keys, then builds the object only after the whole object is read. toJson writes all five keys
 * unconditionally.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes [DeviceLocation] for Moshi, in the form moshi-kotlin-codegen generates.
 * Every property is a constructor parameter with no default, so each key is required: a
 * missing key or an explicit JSON null fails with JsonDataException.
 */
class DeviceLocationJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceLocation>() {
    /**
     * In declaration order; selectName returns the index the when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "platform", "version", "lat", "lon", "site_id")

    /**
     * nonNull makes the shared String adapter reject JSON null for platform, version and site_id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * Reads lat and lon as Double. Both are written back as JSON numbers.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    override fun fromJson(reader: JsonReader): DeviceLocation {
        var platform: String? = null
        var version: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var site_id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value overwrites the earlier
            // one.
            when (reader.selectName(options)) {
                0 -> platform = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'platform' was null at ${reader.path}")
                1 -> version = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'version' was null at ${reader.path}")
                2 -> lat = doubleAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'lat' was null at ${reader.path}")
                3 -> lon = doubleAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'lon' was null at ${reader.path}")
                4 -> site_id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'site_id' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it with its value.
                    reader.skipName()
                    // skipValue also skips nested arrays or objects, so extra fields of any shape
                    // are tolerated.
                    reader.skipValue()
                }
            }
        }
        // Required-field checks come after endObject, so a missing key is reported only once the
        // full object has been consumed.
        reader.endObject()
        return DeviceLocation(
            platform = platform ?: throw JsonDataException("Required value 'platform' missing at ${reader.path}"),
            version = version ?: throw JsonDataException("Required value 'version' missing at ${reader.path}"),
            lat = lat ?: throw JsonDataException("Required value 'lat' missing at ${reader.path}"),
            lon = lon ?: throw JsonDataException("Required value 'lon' missing at ${reader.path}"),
            site_id = site_id ?: throw JsonDataException("Required value 'site_id' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: DeviceLocation?) {
        // A null DeviceLocation cannot be written by this adapter itself.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Key order is fixed (platform, version, lat, lon, site_id), whatever order the JSON was
        // read in.
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("lat")
        doubleAdapter.toJson(writer, value.lat)
        writer.name("lon")
        doubleAdapter.toJson(writer, value.lon)
        writer.name("site_id")
        stringAdapter.toJson(writer, value.site_id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DeviceLocation)"
}
