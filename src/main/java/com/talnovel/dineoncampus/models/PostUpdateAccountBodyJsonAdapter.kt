/*
 * Maps a JSON object of ten string fields to and from PostUpdateAccountBody. One String adapter
 * serves every field. fromJson scans keys in any order and stores each value in a nullable local.
 * After the closing brace it builds the body, throwing for the first field still unset in
 * constructor order. toJson emits the same ten keys in the order of the options list.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes [PostUpdateAccountBody] for Moshi, in the form moshi-kotlin-codegen generates.
 * Every property is a constructor parameter with no default, so each key is required: a
 * missing key or an explicit JSON null fails with JsonDataException.
 */
class PostUpdateAccountBodyJsonAdapter(moshi: Moshi) : JsonAdapter<PostUpdateAccountBody>() {
    /**
     * In declaration order; selectName returns the index the when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "customer_id", "first_name", "last_name", "email", "phone", "address", "city", "state",
            "zip", "student_id")

    /**
     * The single nonNull String adapter handles all ten fields, so every field follows the same
     * null rule.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): PostUpdateAccountBody {
        // Each local stays null until its key is seen, so null marks a key as absent when the body
        // is built.
        var customer_id: String? = null
        var first_name: String? = null
        var last_name: String? = null
        var email: String? = null
        var phone: String? = null
        var address: String? = null
        var city: String? = null
        var state: String? = null
        var zip: String? = null
        var student_id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON number under a string key is read as its text, so "zip": 2139 yields "2139",
            // and writing it back produces a quoted string.
            when (reader.selectName(options)) {
                0 -> customer_id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'customer_id' was null at ${reader.path}")
                1 -> first_name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'first_name' was null at ${reader.path}")
                2 -> last_name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'last_name' was null at ${reader.path}")
                3 -> email = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'email' was null at ${reader.path}")
                4 -> phone = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'phone' was null at ${reader.path}")
                5 -> address = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'address' was null at ${reader.path}")
                6 -> city = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'city' was null at ${reader.path}")
                7 -> state = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'state' was null at ${reader.path}")
                8 -> zip = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'zip' was null at ${reader.path}")
                9 -> student_id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'student_id' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it with its value.
                    reader.skipName()
                    // Skipping the name and then the value keeps the reader positioned on the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        // The whole object is consumed before any required-value check runs.
        reader.endObject()
        // Checks run in argument order, so with customer_id and email both missing only
        // customer_id is reported.
        return PostUpdateAccountBody(
            customer_id = customer_id ?: throw JsonDataException("Required value 'customer_id' missing at ${reader.path}"),
            first_name = first_name ?: throw JsonDataException("Required value 'first_name' missing at ${reader.path}"),
            last_name = last_name ?: throw JsonDataException("Required value 'last_name' missing at ${reader.path}"),
            email = email ?: throw JsonDataException("Required value 'email' missing at ${reader.path}"),
            phone = phone ?: throw JsonDataException("Required value 'phone' missing at ${reader.path}"),
            address = address ?: throw JsonDataException("Required value 'address' missing at ${reader.path}"),
            city = city ?: throw JsonDataException("Required value 'city' missing at ${reader.path}"),
            state = state ?: throw JsonDataException("Required value 'state' missing at ${reader.path}"),
            zip = zip ?: throw JsonDataException("Required value 'zip' missing at ${reader.path}"),
            student_id = student_id ?: throw JsonDataException("Required value 'student_id' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: PostUpdateAccountBody?) {
        // Null bodies are refused here; only a nullSafe wrapper writes null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every field is written even when its value is empty, since each property is a non-null
        // String.
        writer.name("customer_id")
        stringAdapter.toJson(writer, value.customer_id)
        writer.name("first_name")
        stringAdapter.toJson(writer, value.first_name)
        writer.name("last_name")
        stringAdapter.toJson(writer, value.last_name)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("phone")
        stringAdapter.toJson(writer, value.phone)
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.name("zip")
        stringAdapter.toJson(writer, value.zip)
        writer.name("student_id")
        stringAdapter.toJson(writer, value.student_id)
        writer.endObject()
    }

    /**
     * Names the target type in debug output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(PostUpdateAccountBody)"
}
