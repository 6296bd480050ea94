/*
 * Parses and writes LoginAuthenticateResponse as a JSON object with the keys "customer", "msg" and
 * "status". "customer" and "msg" go through null-safe adapters, so JSON null is accepted for them.
 * "status" uses a non-null String adapter that rejects null. Parsed values are held in locals and
 * applied to a new response only after endObject. The seen flags decide whether a nullable key
 * overwrites the default.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoginAuthenticateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginAuthenticateResponse>() {
    /**
     * The indices 0 for "customer", 1 for "msg" and 2 for "status" must stay in step with the when
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customer", "msg", "status")
    private val nullableAuthenticatedUserAdapter: JsonAdapter<AuthenticatedUser?> = moshi.adapter<AuthenticatedUser?>(AuthenticatedUser::class.java).nullSafe()
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java).nullSafe()
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): LoginAuthenticateResponse {
        var customer: AuthenticatedUser? = null
        var msg: String? = null
        var status: String? = null
        // Both seen flags stay false when their key is absent, and then the object keeps its null
        // defaults.
        var seenCustomer = false
        var seenMsg = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    customer = nullableAuthenticatedUserAdapter.fromJson(reader)
                    seenCustomer = true
                }
                1 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                    seenMsg = true
                }
                // For example, {"status": null} throws JsonDataException at $.status, while {}
                // leaves status as "".
                2 -> status = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Assignment happens inside apply after the whole object has been read, so a parse failure
        // never hands back a half-filled response.
        return LoginAuthenticateResponse().apply {
            if (seenCustomer) this.customer = customer
            if (seenMsg) this.msg = msg
            // The local status shadows the property, so the explicit this. is what writes to the
            // object.
            if (status != null) this.status = status
        }
    }

    override fun toJson(writer: JsonWriter, value: LoginAuthenticateResponse?) {
        // This adapter refuses a null response rather than writing JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("customer")
        // A null customer or msg is written as an explicit JSON null, not omitted.
        nullableAuthenticatedUserAdapter.toJson(writer, value.customer)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginAuthenticateResponse)"
}
