/*
 * Reads and writes AccountUpdateResponse as a JSON object with the keys customer, msg and status.
 * fromJson scans keys in any order, skips unknown ones, and then copies the collected values onto
 * a new response. Absent msg or status keep their empty-string defaults, and a JSON null for
 * either raises JsonDataException. customer may be null, and a presence flag makes an explicit
 * null override the default. toJson writes the three keys in the same order as the options list.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AccountUpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AccountUpdateResponse>() {
    /**
     * The keys are listed alphabetically, not in field-declaration order. Branch 1 is msg and
     * branch 2 is status, and they must stay aligned with the when indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customer", "msg", "status")

    private val nullableAuthenticatedUserAdapter: JsonAdapter<AuthenticatedUser?> = moshi.adapter(AuthenticatedUser::class.java).nullSafe()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): AccountUpdateResponse {
        var customer: AuthenticatedUser? = null
        // This flag lets an explicit "customer": null be applied, instead of being treated the
        // same as a missing key.
        var customer_set: Boolean = false
        var msg: String? = null
        var status: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    customer = nullableAuthenticatedUserAdapter.fromJson(reader)
                    customer_set = true
                }
                1 -> {
                    msg = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'msg' was null at ${reader.path}")
                }
                2 -> {
                    status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AccountUpdateResponse().apply {
            // The flag decides whether the parsed customer, which may be null, replaces the
            // constructor default of null.
            this.customer = if (customer_set) customer else this.customer
            this.msg = msg ?: this.msg
            this.status = status ?: this.status
        }
    }

    /**
     * toJson throws rather than writing a null response; nullable writes require wrapping this
     * adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: AccountUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customer")
        nullableAuthenticatedUserAdapter.toJson(writer, value.customer)
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("AccountUpdateResponse").append(')')
        }
}
