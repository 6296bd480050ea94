/*
 * Converts OutPlan objects to and from JSON objects with Moshi. Reading starts from a fresh
 * OutPlan and matches each key against a fixed name table. It hands the value to one of six
 * delegate adapters, chosen by type and nullability, and stores the result in the matching
 * property; unknown keys are skipped. Four fields, displayPrice, planType, tax and totalPrice, go
 * through non-null adapters, so an explicit JSON null for any of them aborts parsing with
 * JsonDataException. Writing emits all 25 fields in the table's order, and the adapter keeps no
 * state between calls beyond the table and the delegates built once in the constructor.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * The Moshi instance is used only in the constructor to look up delegate adapters and is not kept
 * afterwards.
 */
class OutPlanJsonAdapter(moshi: Moshi) : JsonAdapter<OutPlan>() {
    /**
     * A name's position in this table is the index selectName returns, and each when branch in
     * fromJson is keyed by that index, for example "dbPrice" is 4. Inserting or reordering a name
     * therefore means renumbering the branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amount", "count", "date", "dbID",
            "dbPrice", "dbValue", "decliningBalance", "displayPrice", "mealPlanDesc", "mealPlanID",
            "mealPlanName", "mealPlanPrice", "message", "planType", "promoID", "start_date",
            "subscription", "subscription_end", "subscription_frequency", "subscription_start",
            "swipeID", "swipePrice", "swipeValue", "tax", "totalPrice")

    /**
     * The nullSafe wrappers turn a JSON null into a Kotlin null on read and write a JSON null for
     * a null property, so optional fields accept both an absent key and an explicit null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nullSafe()

    private val nullableIntAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nullSafe()

    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nullSafe()

    /**
     * The nonNull wrappers refuse a JSON null with JsonDataException; only the four required
     * fields use them.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(OutPlan)"

    override fun fromJson(reader: JsonReader): OutPlan {
        // Fields absent from the JSON keep the defaults of a fresh OutPlan.
        val result = OutPlan()

        reader.beginObject()
        // Each pass consumes one name and its value, and hasNext turns false at the closing brace.
        // A repeated key is read again, and its later value overwrites the earlier one.
        loop@while (reader.hasNext()) {
            // selectName yields the key's index in options, or -1 when the key is not in the
            // table.
            when (reader.selectName(options)) {
                0 -> {
                    // For {"amount": 12.5, "count": null}, index 0 stores 12.5 here, and index 1
                    // then stores null in count.
                    result.amount = nullableDoubleAdapter.fromJson(reader)
                }
                1 -> {
                    result.count = nullableIntAdapter.fromJson(reader)
                }
                2 -> {
                    result.date = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    result.dbID = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    result.dbPrice = nullableDoubleAdapter.fromJson(reader)
                }
                5 -> {
                    result.dbValue = nullableDoubleAdapter.fromJson(reader)
                }
                6 -> {
                    result.decliningBalance = nullableDoubleAdapter.fromJson(reader)
                }
                7 -> {
                    // Only an explicit null is rejected; if displayPrice is absent, the value from
                    // OutPlan() stays. The same holds for planType, tax and totalPrice below.
                    val value = doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'displayPrice' was null at ${reader.path}")
                    result.displayPrice = value
                }
                8 -> {
                    result.mealPlanDesc = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    result.mealPlanID = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    result.mealPlanName = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    result.mealPlanPrice = nullableDoubleAdapter.fromJson(reader)
                }
                12 -> {
                    result.message = nullableStringAdapter.fromJson(reader)
                }
                13 -> {
                    // For {"amount": 1.0, "planType": null}, amount is set first, then index 13
                    // throws here, and the partly filled result is never returned.
                    val value = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'planType' was null at ${reader.path}")
                    result.planType = value
                }
                14 -> {
                    result.promoID = nullableStringAdapter.fromJson(reader)
                }
                15 -> {
                    result.start_date = nullableStringAdapter.fromJson(reader)
                }
                16 -> {
                    result.subscription = nullableBooleanAdapter.fromJson(reader)
                }
                17 -> {
                    result.subscription_end = nullableStringAdapter.fromJson(reader)
                }
                18 -> {
                    result.subscription_frequency = nullableStringAdapter.fromJson(reader)
                }
                19 -> {
                    result.subscription_start = nullableStringAdapter.fromJson(reader)
                }
                20 -> {
                    result.swipeID = nullableStringAdapter.fromJson(reader)
                }
                21 -> {
                    result.swipePrice = nullableDoubleAdapter.fromJson(reader)
                }
                22 -> {
                    result.swipeValue = nullableIntAdapter.fromJson(reader)
                }
                23 -> {
                    val value = doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'tax' was null at ${reader.path}")
                    result.tax = value
                }
                24 -> {
                    val value = doubleAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'totalPrice' was null at ${reader.path}")
                    result.totalPrice = value
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // On -1, selectName leaves the name unread, so skipName consumes it and
                    // skipValue then discards the whole value, nested objects and arrays included.
                    // Leaving out either call would misalign the next selectName.
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace, which leaves the reader positioned just after this
        // object for whatever the caller reads next, such as another array element.
        reader.endObject()
        return result
    }

    override fun toJson(writer: JsonWriter, value: OutPlan?) {
        // A null plan throws here instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written in the same order as the options table, whether or not it holds
        // null. Null optional values go through the nullSafe delegates, which write JSON null, and
        // the writer's serializeNulls setting decides whether such pairs appear in the output.
        writer.beginObject()
        writer.name("amount")
        nullableDoubleAdapter.toJson(writer, value.amount)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value.count)
        writer.name("date")
        nullableStringAdapter.toJson(writer, value.date)
        writer.name("dbID")
        nullableStringAdapter.toJson(writer, value.dbID)
        writer.name("dbPrice")
        nullableDoubleAdapter.toJson(writer, value.dbPrice)
        writer.name("dbValue")
        nullableDoubleAdapter.toJson(writer, value.dbValue)
        writer.name("decliningBalance")
        nullableDoubleAdapter.toJson(writer, value.decliningBalance)
        writer.name("displayPrice")
        // displayPrice, planType, tax and totalPrice use the non-null delegates, which matches the
        // checks in fromJson.
        doubleAdapter.toJson(writer, value.displayPrice)
        writer.name("mealPlanDesc")
        nullableStringAdapter.toJson(writer, value.mealPlanDesc)
        writer.name("mealPlanID")
        nullableStringAdapter.toJson(writer, value.mealPlanID)
        writer.name("mealPlanName")
        nullableStringAdapter.toJson(writer, value.mealPlanName)
        writer.name("mealPlanPrice")
        nullableDoubleAdapter.toJson(writer, value.mealPlanPrice)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("planType")
        stringAdapter.toJson(writer, value.planType)
        writer.name("promoID")
        nullableStringAdapter.toJson(writer, value.promoID)
        writer.name("start_date")
        nullableStringAdapter.toJson(writer, value.start_date)
        writer.name("subscription")
        nullableBooleanAdapter.toJson(writer, value.subscription)
        writer.name("subscription_end")
        nullableStringAdapter.toJson(writer, value.subscription_end)
        writer.name("subscription_frequency")
        nullableStringAdapter.toJson(writer, value.subscription_frequency)
        writer.name("subscription_start")
        nullableStringAdapter.toJson(writer, value.subscription_start)
        writer.name("swipeID")
        nullableStringAdapter.toJson(writer, value.swipeID)
        writer.name("swipePrice")
        nullableDoubleAdapter.toJson(writer, value.swipePrice)
        writer.name("swipeValue")
        nullableIntAdapter.toJson(writer, value.swipeValue)
        writer.name("tax")
        doubleAdapter.toJson(writer, value.tax)
        writer.name("totalPrice")
        doubleAdapter.toJson(writer, value.totalPrice)
        writer.endObject()
    }
}

/**
 * Each call constructs a new adapter and so repeats the six delegate lookups on the given Moshi;
 * keep the result if it is needed more than once.
 */
fun OutPlan.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<OutPlan> = OutPlanJsonAdapter(moshi)
