/*
 * Reads and writes AccountOrdersResponse as a JSON object with the keys orders, records and
 * status. fromJson gathers values into locals, matching names by their index in options. It then
 * copies them onto a new AccountOrdersResponse, so missing keys keep its defaults of null, 0 and
 * "". Unknown keys are skipped, and toJson writes all three keys in a fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AccountOrdersResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AccountOrdersResponse>() {
    /**
     * Indexes 0, 1 and 2 here are the branch numbers used in fromJson, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orders", "records", "status")

    private val nullableListOfAccountOrderAdapter: JsonAdapter<List<AccountOrder>?> =
        moshi.adapter<List<AccountOrder>>(
            Types.newParameterizedType(List::class.java, AccountOrder::class.java)).nullSafe()

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): AccountOrdersResponse {
        var orders: List<AccountOrder>? = null
        // orders may legitimately be null, so ordersSet records whether the key was present at
        // all.
        var ordersSet = false
        var records: Int? = null
        var status: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    orders = nullableListOfAccountOrderAdapter.fromJson(reader)
                    ordersSet = true
                }
                1 -> {
                    val records_ = intAdapter.fromJson(reader)
                    if (records_ == null) {
                        throw JsonDataException("Non-null value 'records' was null at " + reader.path)
                    }
                    records = records_
                }
                2 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw JsonDataException("Non-null value 'status' was null at " + reader.path)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the whole value keeps the reader aligned even when an unknown key
                    // holds a nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"records":3} yields orders null, records 3 and status "". {"status":null}
        // throws JsonDataException, and {"orders":null} sets orders to null.
        return AccountOrdersResponse().apply {
            this.orders = if (ordersSet) orders else this.orders
            this.records = records ?: this.records
            this.status = status ?: this.status
        }
    }

    /**
     * Always writes all three keys. A null response object throws NullPointerException rather than
     * being written as null.
     */
    override fun toJson(writer: JsonWriter, value: AccountOrdersResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("orders")
        nullableListOfAccountOrderAdapter.toJson(writer, value.orders)
        writer.name("records")
        intAdapter.toJson(writer, value.records)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("AccountOrdersResponse").append(')')
    }
}
