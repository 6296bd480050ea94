/*
 * Parses and writes FbLoginAuthenticateResponse JSON with Moshi. The customer object is handed to
 * Moshi's AuthenticatedUser adapter, and status is read as a non-null string. Both values land on
 * a fresh instance once the object ends.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FbLoginAuthenticateResponseJsonAdapter(moshi: Moshi)
    : JsonAdapter<FbLoginAuthenticateResponse>() {
    private val options = JsonReader.Options.of("customer", "status")

    /**
     * nullSafe lets "customer": null come through as null rather than reaching the
     * AuthenticatedUser adapter.
     */
    private val nullableAuthenticatedUserAdapter =
            moshi.adapter(AuthenticatedUser::class.java).nullSafe()

    private val stringAdapter = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): FbLoginAuthenticateResponse {
        var customer: AuthenticatedUser? = null
        // The flag is set only when the key appears. So {"customer":null} stores null, while a
        // response with no customer key keeps the constructor's value.
        var customerSet = false
        var status: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    customer = nullableAuthenticatedUserAdapter.fromJson(reader)
                    customerSet = true
                }
                // A JSON null status fails parsing with a JsonDataException, whereas a missing
                // status keeps the default.
                1 -> status = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FbLoginAuthenticateResponse().apply {
            this.customer = if (customerSet) customer else this.customer
            this.status = status ?: this.status
        }
    }

    override fun toJson(writer: JsonWriter, value: FbLoginAuthenticateResponse?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Both keys are emitted on every call, customer first, even when customer is null.
        writer.name("customer")
        nullableAuthenticatedUserAdapter.toJson(writer, value.customer)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(FbLoginAuthenticateResponse)"
}
