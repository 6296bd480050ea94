/*
 * Converts ResetPasswordResponse to and from a JSON object with msg and status, both through one
 * non-null String adapter. fromJson gathers the two values into locals and applies them to a new
 * default instance after endObject, so a missing key keeps its empty-string default. toJson writes
 * msg, then status.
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
class ResetPasswordResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ResetPasswordResponse>() {
    /**
     * Index 0 is msg and index 1 is status, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun toString(): String = "GeneratedJsonAdapter(${"ResetPasswordResponse"})"

    override fun fromJson(reader: JsonReader): ResetPasswordResponse = reader.run {
        var _msg: String? = null
        var _status: String? = null
        beginObject()

        // Other keys are skipped, and a duplicate key keeps its last value. A null for either key
        // throws JsonDataException.
        loop@ while (hasNext()) {
            when (selectName(options)) {
                -1 -> {
                    skipName()
                    skipValue()
                }
                0 -> _msg = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'msg' was null at $path")
                1 -> _status = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'status' was null at $path")
            }
        }

        endObject()
        // For {"status":"ok"} the result has status ok and an empty msg.
        ResetPasswordResponse().apply {
            msg = _msg ?: this.msg
            status = _status ?: this.status
        }
    }

    override fun toJson(writer: JsonWriter, value: ResetPasswordResponse?) {
        // A null response is refused with NullPointerException rather than being written as JSON
        // null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("msg")
            stringAdapter.run { toJson(writer, value.msg) }
            name("status")
            stringAdapter.run { toJson(writer, value.status) }
            endObject()
        }
    }
}
