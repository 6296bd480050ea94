/*
 * Converts one subscription entry between a JSON object and SubscriptionItem for Moshi, using
 * string, double and boolean non-null adapters. Its keys mix camelCase and snake_case, and
 * selectName compares them exactly and case-sensitively. So "mealplanname" or "subscriptionStart"
 * counts as an unknown key and is skipped, and the matching required field is then reported
 * missing.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads and writes [SubscriptionItem] for Moshi, in the form moshi-kotlin-codegen generates.
 * Every property is a constructor parameter with no default, so each key is required: a
 * missing key or an explicit JSON null fails with JsonDataException.
 */
class SubscriptionItemJsonAdapter(moshi: Moshi) : JsonAdapter<SubscriptionItem>() {
    /**
     * In declaration order; selectName returns the index the when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "mealPlanName", "mealPlanPrice", "subscription", "subscription_start",
            "subscription_end")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * A whole number such as 12 reads as 12.0.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    override fun fromJson(reader: JsonReader): SubscriptionItem {
        var mealPlanName: String? = null
        var mealPlanPrice: Double? = null
        var subscription: Boolean? = null
        // The start and end are kept as raw text; nothing here parses them as dates, so any string
        // format passes.
        var subscription_start: String? = null
        var subscription_end: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> mealPlanName = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'mealPlanName' was null at ${reader.path}")
                1 -> mealPlanPrice = doubleAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'mealPlanPrice' was null at ${reader.path}")
                // The subscription flag must be a JSON boolean; a string or a number fails.
                2 -> subscription = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'subscription' was null at ${reader.path}")
                3 -> subscription_start = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'subscription_start' was null at ${reader.path}")
                4 -> subscription_end = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'subscription_end' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every one of the five keys must have been read by now, otherwise the first missing one
        // in parameter order throws.
        return SubscriptionItem(
            mealPlanName = mealPlanName ?: throw JsonDataException("Required value 'mealPlanName' missing at ${reader.path}"),
            mealPlanPrice = mealPlanPrice ?: throw JsonDataException("Required value 'mealPlanPrice' missing at ${reader.path}"),
            subscription = subscription ?: throw JsonDataException("Required value 'subscription' missing at ${reader.path}"),
            subscription_start = subscription_start ?: throw JsonDataException("Required value 'subscription_start' missing at ${reader.path}"),
            subscription_end = subscription_end ?: throw JsonDataException("Required value 'subscription_end' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: SubscriptionItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mealPlanName")
        stringAdapter.toJson(writer, value.mealPlanName)
        writer.name("mealPlanPrice")
        // Written as a JSON number, so 12.0 stays 12.0. A non-lenient writer throws on NaN or an
        // infinite price.
        doubleAdapter.toJson(writer, value.mealPlanPrice)
        writer.name("subscription")
        booleanAdapter.toJson(writer, value.subscription)
        writer.name("subscription_start")
        stringAdapter.toJson(writer, value.subscription_start)
        writer.name("subscription_end")
        stringAdapter.toJson(writer, value.subscription_end)
        // Closes the object after exactly five keys, whatever extra keys the input held when it
        // was read.
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SubscriptionItem)"
}
