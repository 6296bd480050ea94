package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes [LatestAppVersion] for Moshi, in the form moshi-kotlin-codegen generates.
 * Every property is a constructor parameter with no default, so each key is required: a
 * missing key or an explicit JSON null fails with JsonDataException.
 */
class LatestAppVersionJsonAdapter(moshi: Moshi) : JsonAdapter<LatestAppVersion>() {
    /**
     * In declaration order; selectName returns the index the when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "version")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): LatestAppVersion {
        var name: String? = null
        var version: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> version = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'version' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LatestAppVersion(
            name = name ?: throw JsonDataException("Required value 'name' missing at ${reader.path}"),
            version = version ?: throw JsonDataException("Required value 'version' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LatestAppVersion?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LatestAppVersion)"
}
