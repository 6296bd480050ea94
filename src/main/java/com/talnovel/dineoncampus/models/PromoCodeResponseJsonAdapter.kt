/*
 * Converts PromoCodeResponse to and from JSON with the keys msg, promo_code and status. It pairs a
 * non-null String adapter with a null-safe PromoCode adapter from the same Moshi instance.
 * fromJson collects values into locals and applies them to a new default instance once the object
 * closes, and toJson writes all three keys in alphabetical order.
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
class PromoCodeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PromoCodeResponse>() {
    /**
     * Positions 0, 1 and 2 correspond to msg, promo_code and status in the when below, so
     * reordering only one side maps fields to the wrong properties.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("msg", "promo_code", "status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * nullSafe lets promo_code be read and written as JSON null instead of failing.
     */
    private val nullablePromoCodeAdapter: JsonAdapter<PromoCode?> =
            moshi.adapter(PromoCode::class.java).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(${"PromoCodeResponse"})"

    override fun fromJson(reader: JsonReader): PromoCodeResponse = reader.run {
        var _msg: String? = null
        var _promo_code: PromoCode? = null
        // Tells an explicit "promo_code": null apart from an absent key, since both leave
        // _promo_code null.
        var promo_code_Set: Boolean = false
        var _status: String? = null
        beginObject()

        loop@ while (hasNext()) {
            when (selectName(options)) {
                -1 -> {
                    skipName()
                    skipValue()
                }
                0 -> _msg = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'msg' was null at $path")
                1 -> {
                    _promo_code = nullablePromoCodeAdapter.fromJson(this)
                    promo_code_Set = true
                }
                2 -> _status = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'status' was null at $path")
            }
        }

        endObject()
        PromoCodeResponse().apply {
            msg = _msg ?: this.msg
            // Both cases yield null here because the property defaults to null. The flag still
            // stops a missing key from overwriting the default.
            promo_code = if (promo_code_Set) _promo_code else this.promo_code
            status = _status ?: this.status
        }
    }

    override fun toJson(writer: JsonWriter, value: PromoCodeResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("msg")
            stringAdapter.run { toJson(writer, value.msg) }
            name("promo_code")
            nullablePromoCodeAdapter.run { toJson(writer, value.promo_code) }
            name("status")
            stringAdapter.run { toJson(writer, value.status) }
            endObject()
        }
    }
}
