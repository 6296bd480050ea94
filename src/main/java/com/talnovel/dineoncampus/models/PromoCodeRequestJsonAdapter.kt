/*
 * Converts PromoCodeRequest to and from a JSON object with the keys code and site_id, using one
 * non-null String adapter taken from the Moshi instance at construction. fromJson reads the keys
 * into locals and then copies them onto a new default instance, so absent keys keep their
 * constructor defaults. toJson writes both keys in a fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress(
    "unused",
    "DEPRECATION",
    "UnstableApiUsage",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "ClassName",
    "RemoveRedundantQualifierName",
    "NonAsciiCharacters",
    "REDUNDANT_ELSE_IN_WHEN",
)
class PromoCodeRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PromoCodeRequest>() {
    /**
     * The index order matches the when branches in fromJson: 0 is code and 1 is site_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "site_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun toString(): String = "GeneratedJsonAdapter(${"PromoCodeRequest"})"

    override fun fromJson(reader: JsonReader): PromoCodeRequest = reader.run {
        var _code: String? = null
        var _site_id: String? = null
        beginObject()

        // Unknown keys return -1 and are skipped together with their values. A repeated key
        // overwrites the earlier value, and a JSON null for either key throws JsonDataException.
        loop@ while (hasNext()) {
            when (selectName(options)) {
                -1 -> {
                    skipName()
                    skipValue()
                }
                0 -> _code = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'code' was null at $path")
                1 -> _site_id = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'site_id' was null at $path")
            }
        }

        endObject()
        PromoCodeRequest().apply {
            // For {"code":"X"} this sets code to X and leaves site_id at whatever the no-arg
            // constructor gave it.
            code = _code ?: this.code
            site_id = _site_id ?: this.site_id
        }
    }

    override fun toJson(writer: JsonWriter, value: PromoCodeRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("code")
            stringAdapter.run { toJson(writer, value.code) }
            name("site_id")
            stringAdapter.run { toJson(writer, value.site_id) }
            endObject()
        }
    }
}
