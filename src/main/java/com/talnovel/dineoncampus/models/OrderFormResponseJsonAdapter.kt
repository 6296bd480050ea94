/*
 * Converts OrderFormResponse to and from JSON with Moshi. fromJson matches each key to an index,
 * decodes the value with a per-type adapter built once in the constructor, and records which keys
 * were seen. It then builds a fresh OrderFormResponse and copies over only the seen values, so
 * absent keys keep the class defaults. toJson writes every property back out in the same
 * alphabetical key order. The list and settings adapters accept JSON null, while the string
 * adapter rejects it, which keeps status and site_slug non-null on both paths.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OrderFormResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OrderFormResponse>() {
    /**
     * Keys are listed alphabetically, and selectName returns a key's position in this list, so
     * each index must match its branch in fromJson; for example "mealPlans" is index 6. Reordering
     * this list without renumbering the when branches would assign values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "customMealPlans",
        "customerLocations",
        "customerTerms",
        "customerTypes",
        "customerYears",
        "decliningBalance",
        "mealPlans",
        "orderFormSettings",
        "site_slug",
        "status",
    )

    /**
     * Each adapter is created once per adapter instance; nullSafe makes a JSON null decode to null
     * and makes a null value encode as JSON null.
     */
    private val nullableListOfInCustomMealPlanAdapter: JsonAdapter<List<InCustomMealPlan>?> =
        moshi.adapter<List<InCustomMealPlan>>(
            Types.newParameterizedType(List::class.java, InCustomMealPlan::class.java),
        ).nullSafe()

    /**
     * One adapter serves all four customer fields, since they share the element type
     * CustomerParameter.
     */
    private val nullableListOfCustomerParameterAdapter: JsonAdapter<List<CustomerParameter>?> =
        moshi.adapter<List<CustomerParameter>>(
            Types.newParameterizedType(List::class.java, CustomerParameter::class.java),
        ).nullSafe()

    private val nullableListOfInDecliningBalanceAdapter: JsonAdapter<List<InDecliningBalance>?> =
        moshi.adapter<List<InDecliningBalance>>(
            Types.newParameterizedType(List::class.java, InDecliningBalance::class.java),
        ).nullSafe()

    private val nullableListOfInMealPlanAdapter: JsonAdapter<List<InMealPlan>?> =
        moshi.adapter<List<InMealPlan>>(
            Types.newParameterizedType(List::class.java, InMealPlan::class.java),
        ).nullSafe()

    private val nullableOrderFormAdapter: JsonAdapter<OrderForm?> =
        moshi.adapter(OrderForm::class.java).nullSafe()

    /**
     * nonNull makes this adapter throw JsonDataException on a null rather than pass it through,
     * both when reading and when writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    override fun fromJson(reader: JsonReader): OrderFormResponse {
        var customMealPlans: List<InCustomMealPlan>? = null
        var customerLocations: List<CustomerParameter>? = null
        var customerTerms: List<CustomerParameter>? = null
        var customerTypes: List<CustomerParameter>? = null
        var customerYears: List<CustomerParameter>? = null
        var decliningBalance: List<InDecliningBalance>? = null
        var mealPlans: List<InMealPlan>? = null
        var orderFormSettings: OrderForm? = null
        // The Set and has flags tell a key that was present from one that was absent, because a
        // present key may still carry null for the list and settings fields.
        var site_slugSet = false
        var site_slug: String? = null
        var statusSet = false
        var status: String? = null

        var hasCustomMealPlans = false
        var hasCustomerLocations = false
        var hasCustomerTerms = false
        var hasCustomerTypes = false
        var hasCustomerYears = false
        var hasDecliningBalance = false
        var hasMealPlans = false
        var hasOrderFormSettings = false

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is decoded twice and the later value wins, since each
            // branch simply overwrites its local.
            when (reader.selectName(options)) {
                0 -> {
                    customMealPlans = nullableListOfInCustomMealPlanAdapter.fromJson(reader)
                    hasCustomMealPlans = true
                }
                1 -> {
                    customerLocations = nullableListOfCustomerParameterAdapter.fromJson(reader)
                    hasCustomerLocations = true
                }
                2 -> {
                    customerTerms = nullableListOfCustomerParameterAdapter.fromJson(reader)
                    hasCustomerTerms = true
                }
                3 -> {
                    customerTypes = nullableListOfCustomerParameterAdapter.fromJson(reader)
                    hasCustomerTypes = true
                }
                4 -> {
                    customerYears = nullableListOfCustomerParameterAdapter.fromJson(reader)
                    hasCustomerYears = true
                }
                5 -> {
                    decliningBalance = nullableListOfInDecliningBalanceAdapter.fromJson(reader)
                    hasDecliningBalance = true
                }
                6 -> {
                    mealPlans = nullableListOfInMealPlanAdapter.fromJson(reader)
                    hasMealPlans = true
                }
                7 -> {
                    orderFormSettings = nullableOrderFormAdapter.fromJson(reader)
                    hasOrderFormSettings = true
                }
                8 -> {
                    site_slug = stringAdapter.fromJson(reader)
                    // A JSON null for site_slug fails the whole parse with a JsonDataException
                    // that names the reader's path.
                    if (site_slug == null) {
                        throw JsonDataException("Non-null value 'site_slug' was null at " + reader.path)
                    }
                    site_slugSet = true
                }
                9 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw JsonDataException("Non-null value 'status' was null at " + reader.path)
                    }
                    statusSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and the value must be skipped to keep the reader aligned on
                    // the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The result starts from the no-argument constructor, so each property falls back to that
        // constructor's default: null for the lists and settings, an empty string for the two
        // strings. For example, a body of {"status":"ok"} yields status "ok", site_slug "" and
        // every list null.
        val result = OrderFormResponse()
        // An explicit JSON null is kept as null here, because the flag is set even when the
        // decoded value is null.
        result.customMealPlans = if (hasCustomMealPlans) {
            customMealPlans
        } else {
            result.customMealPlans
        }
        result.customerLocations = if (hasCustomerLocations) {
            customerLocations
        } else {
            result.customerLocations
        }
        result.customerTerms = if (hasCustomerTerms) {
            customerTerms
        } else {
            result.customerTerms
        }
        result.customerTypes = if (hasCustomerTypes) {
            customerTypes
        } else {
            result.customerTypes
        }
        result.customerYears = if (hasCustomerYears) {
            customerYears
        } else {
            result.customerYears
        }
        result.decliningBalance = if (hasDecliningBalance) {
            decliningBalance
        } else {
            result.decliningBalance
        }
        result.mealPlans = if (hasMealPlans) {
            mealPlans
        } else {
            result.mealPlans
        }
        result.orderFormSettings = if (hasOrderFormSettings) {
            orderFormSettings
        } else {
            result.orderFormSettings
        }
        result.site_slug = if (site_slugSet) {
            // The !! cannot fail: site_slugSet is set only after the null check above has passed.
            site_slug!!
        } else {
            result.site_slug
        }
        result.status = if (statusSet) {
            status!!
        } else {
            result.status
        }
        return result
    }

    /**
     * Writing a null object is refused; callers that need that must wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: OrderFormResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is named, even for null lists; whether a null actually appears in the output
        // depends on the writer's serializeNulls setting.
        writer.name("customMealPlans")
        nullableListOfInCustomMealPlanAdapter.toJson(writer, value_.customMealPlans)
        writer.name("customerLocations")
        nullableListOfCustomerParameterAdapter.toJson(writer, value_.customerLocations)
        writer.name("customerTerms")
        nullableListOfCustomerParameterAdapter.toJson(writer, value_.customerTerms)
        writer.name("customerTypes")
        nullableListOfCustomerParameterAdapter.toJson(writer, value_.customerTypes)
        writer.name("customerYears")
        nullableListOfCustomerParameterAdapter.toJson(writer, value_.customerYears)
        writer.name("decliningBalance")
        nullableListOfInDecliningBalanceAdapter.toJson(writer, value_.decliningBalance)
        writer.name("mealPlans")
        nullableListOfInMealPlanAdapter.toJson(writer, value_.mealPlans)
        writer.name("orderFormSettings")
        nullableOrderFormAdapter.toJson(writer, value_.orderFormSettings)
        writer.name("site_slug")
        stringAdapter.toJson(writer, value_.site_slug)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.endObject()
    }

    /**
     * 49 is only the builder's starting capacity for the fixed text it appends.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("OrderFormResponse").append(')')
    }
}
