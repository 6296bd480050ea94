/*
 * Converts AccountRecurringPayment objects to and from a JSON object with the keys amount, count,
 * id, item, profile_id and start, using adapters taken from the Moshi instance. fromJson reads
 * keys in any order into local variables. It then copies each one onto a new
 * AccountRecurringPayment, and the object's own default stays for any key the JSON lacked. Every
 * field except item rejects a JSON null with JsonDataException. item accepts null and uses a
 * presence flag, so an explicit null replaces the default. toJson always writes all six keys in
 * one fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AccountRecurringPaymentJsonAdapter(moshi: Moshi) : JsonAdapter<AccountRecurringPayment>() {
    /**
     * selectName returns the position of a matched key in this list, so the order here must match
     * the indices 0 to 5 in the when branches of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amount", "count", "id", "item", "profile_id", "start")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * Wrapping the adapter with nullSafe lets a JSON null read as a Kotlin null and a Kotlin null
     * write as a JSON null, instead of reaching the SubscriptionItem adapter.
     */
    private val nullableSubscriptionItemAdapter: JsonAdapter<SubscriptionItem?> = moshi.adapter(SubscriptionItem::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): AccountRecurringPayment {
        var amount: Double? = null
        var count: Int? = null
        var id: String? = null
        var item: SubscriptionItem? = null
        // A null in item cannot tell "key absent" from "key present with null", so this flag
        // records that the key was seen.
        var item_set: Boolean = false
        var profile_id: String? = null
        var start: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, and the -1 branch below skips both
            // the name and its whole value, including nested objects or arrays.
            when (reader.selectName(options)) {
                0 -> {
                    amount = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'amount' was null at ${reader.path}")
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'count' was null at ${reader.path}")
                }
                2 -> {
                    id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                }
                3 -> {
                    item = nullableSubscriptionItemAdapter.fromJson(reader)
                    item_set = true
                }
                4 -> {
                    profile_id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'profile_id' was null at ${reader.path}")
                }
                5 -> {
                    start = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'start' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A null local means the key never appeared, so the property keeps whatever the
        // no-argument constructor gave it. For example, JSON holding only {"count": 3} changes
        // count and leaves the other five fields at their defaults.
        return AccountRecurringPayment().apply {
            this.amount = amount ?: this.amount
            this.count = count ?: this.count
            this.id = id ?: this.id
            // Here the flag decides instead of a null check: {"item": null} sets item to null,
            // while a missing item key keeps the default.
            this.item = if (item_set) item else this.item
            this.profile_id = profile_id ?: this.profile_id
            this.start = start ?: this.start
        }
    }

    /**
     * Only the top-level value must be non-null here; callers that need to write a null object
     * have to wrap this adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: AccountRecurringPayment?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amount")
        doubleAdapter.toJson(writer, value.amount)
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("item")
        nullableSubscriptionItemAdapter.toJson(writer, value.item)
        writer.name("profile_id")
        stringAdapter.toJson(writer, value.profile_id)
        writer.name("start")
        stringAdapter.toJson(writer, value.start)
        writer.endObject()
    }

    /**
     * The capacity of 48 only sizes the builder for the fixed text
     * "GeneratedJsonAdapter(AccountRecurringPayment)".
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("AccountRecurringPayment").append(')')
        }
}
