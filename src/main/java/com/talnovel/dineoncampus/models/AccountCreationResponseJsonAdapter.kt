/*
 * Reads and writes AccountCreationResponse JSON with Moshi's streaming API. fromJson matches each
 * key by its index in options, collects the values in local variables, then copies them onto a new
 * instance so that absent keys keep the class defaults. toJson writes all three keys, always in
 * the same order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AccountCreationResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<AccountCreationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("customer", "msg", "status")

    private val nullableAuthenticatedUserAdapter: JsonAdapter<AuthenticatedUser?> =
            moshi.adapter<AuthenticatedUser?>(AuthenticatedUser::class.java).nullSafe()

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java).nonNull()

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("AccountCreationResponse").append(')') }

    override fun fromJson(reader: JsonReader): AccountCreationResponse {
        var customer: AuthenticatedUser? = null
        var msg: String? = null
        var status: String? = null
        // Records whether the customer key appeared, so that an explicit JSON null is assigned as
        // given instead of falling back to the default.
        var customer_set: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options (0 customer, 1 msg, 2 status), or
            // -1 for any other key, which is skipped together with its value.
            when (reader.selectName(options)) {
                0 -> {
                    // customer
                    customer = nullableAuthenticatedUserAdapter.fromJson(reader)
                    customer_set = true
                }
                1 -> {
                    // msg
                    msg = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'msg' was null at ${reader.path}")
                }
                2 -> {
                    // status
                    status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'status' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing msg or status keeps the empty-string default, and one sent as null has already
        // thrown above, so neither field ends up null.
        return AccountCreationResponse().apply {
            this.customer = if (customer_set) customer else this.customer
            this.msg = msg ?: this.msg
            this.status = status ?: this.status
        }
    }

    /**
     * A null customer is written as JSON null through the null-safe adapter, but a null response
     * object is rejected outright.
     */
    override fun toJson(writer: JsonWriter, value: AccountCreationResponse?) {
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
}
