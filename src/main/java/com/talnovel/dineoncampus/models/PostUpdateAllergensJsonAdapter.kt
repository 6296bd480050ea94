/*
 * Converts the allergen-update body between a JSON object and PostUpdateAllergens for Moshi. Each
 * field goes through one of three non-null adapters picked by its type: string, list of strings or
 * boolean. fromJson reads the names once, fills a local slot per known key, skips unknown ones and
 * builds the object after endObject. toJson writes the six keys in a fixed order through the same
 * adapters.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Reads and writes [PostUpdateAllergens] for Moshi, in the form moshi-kotlin-codegen generates.
 * Every property is a constructor parameter with no default, so each key is required: a
 * missing key or an explicit JSON null fails with JsonDataException.
 */
class PostUpdateAllergensJsonAdapter(moshi: Moshi) : JsonAdapter<PostUpdateAllergens>() {
    /**
     * In declaration order; selectName returns the index the when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "customer_id", "site_id", "allergens", "contact_name", "contact_number",
            "carries_epinephrine")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * Types.newParameterizedType keeps the String element type that a bare List::class.java would
     * lose. nonNull() applies to the list as a whole and not to its elements.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java)).nonNull()

    /**
     * Reads only a JSON true or false. A quoted "true" or a number such as 1 fails with
     * JsonDataException.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    override fun fromJson(reader: JsonReader): PostUpdateAllergens {
        var customer_id: String? = null
        var site_id: String? = null
        var allergens: List<String>? = null
        var contact_name: String? = null
        var contact_number: String? = null
        var carries_epinephrine: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> customer_id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'customer_id' was null at ${reader.path}")
                1 -> site_id = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'site_id' was null at ${reader.path}")
                // An empty array [] is accepted and gives an empty list; only a null or an absent
                // key fails.
                2 -> allergens = listOfStringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'allergens' was null at ${reader.path}")
                3 -> contact_name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'contact_name' was null at ${reader.path}")
                4 -> contact_number = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'contact_number' was null at ${reader.path}")
                // The key must be present even when the answer is false, because a missing Boolean
                // is not defaulted.
                5 -> carries_epinephrine = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'carries_epinephrine' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Checked before any missing key is reported, so a malformed object fails here first.
        reader.endObject()
        // Missing keys are reported in parameter order, so an object without site_id and allergens
        // fails on site_id.
        return PostUpdateAllergens(
            customer_id = customer_id ?: throw JsonDataException("Required value 'customer_id' missing at ${reader.path}"),
            site_id = site_id ?: throw JsonDataException("Required value 'site_id' missing at ${reader.path}"),
            allergens = allergens ?: throw JsonDataException("Required value 'allergens' missing at ${reader.path}"),
            contact_name = contact_name ?: throw JsonDataException("Required value 'contact_name' missing at ${reader.path}"),
            contact_number = contact_number ?: throw JsonDataException("Required value 'contact_number' missing at ${reader.path}"),
            carries_epinephrine = carries_epinephrine ?: throw JsonDataException("Required value 'carries_epinephrine' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: PostUpdateAllergens?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customer_id")
        stringAdapter.toJson(writer, value.customer_id)
        writer.name("site_id")
        stringAdapter.toJson(writer, value.site_id)
        writer.name("allergens")
        // Written as a JSON array that keeps the list's order, [] when the list is empty.
        listOfStringAdapter.toJson(writer, value.allergens)
        writer.name("contact_name")
        stringAdapter.toJson(writer, value.contact_name)
        writer.name("contact_number")
        stringAdapter.toJson(writer, value.contact_number)
        writer.name("carries_epinephrine")
        booleanAdapter.toJson(writer, value.carries_epinephrine)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PostUpdateAllergens)"
}
