/*
 * Reads and writes PostCartRequestBody with Moshi's streaming API, delegating nested values to
 * adapters for a List of OutPlan, for OutCustomer, for OutPostIdSet and for String. fromJson walks
 * the object once, storing each recognized key's value in a local together with a matching flag
 * and skipping unknown keys. It then copies only the flagged values onto a new body. toJson writes
 * all ten keys in the order listed in options. The jsonAdapter extension exposes this adapter
 * through the body's companion object.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PostCartRequestBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PostCartRequestBody>() {
    private val options =
        JsonReader.Options.of(
            "cart",
            "customer",
            "ids",
            "NumInstallments",
            "order_id",
            "plan_id",
            "plan_id_ref",
            "tac_ver",
            "TotalPlanCost",
            "userPaymentType",
        )

    /**
     * Types.newParameterizedType carries the OutPlan element type, so Moshi resolves an element
     * adapter for OutPlan instead of treating the list as raw.
     */
    private val nullableListOfOutPlanAdapter =
        moshi
            .adapter<List<OutPlan>>(Types.newParameterizedType(List::class.java, OutPlan::class.java))
            .nullSafe()

    /**
     * These lookups run when this adapter is constructed, so OutCustomer and OutPostIdSet must be
     * resolvable by the same Moshi instance at that point.
     */
    private val nullableOutCustomerAdapter = moshi.adapter(OutCustomer::class.java).nullSafe()

    private val nullableOutPostIdSetAdapter = moshi.adapter(OutPostIdSet::class.java).nullSafe()

    private val nullableStringAdapter = moshi.adapter(String::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): PostCartRequestBody {
        var cart: List<OutPlan>? = null
        var customer: OutCustomer? = null
        var ids: OutPostIdSet? = null
        var numInstallments: String? = null

        reader.beginObject()

        var orderId: String? = null
        var planId: String? = null
        var planIdRef: String? = null
        var tacVer: String? = null
        var totalPlanCost: String? = null
        var userPaymentType: String? = null

        // A flag becomes true even when the value read is null. Because every default in the model
        // is null, a missing key and an explicit null currently give the same result. The flags
        // only matter if a default changes.
        var cartSet = false
        var customerSet = false
        var idsSet = false
        var numInstallmentsSet = false
        var orderIdSet = false
        var planIdSet = false
        var planIdRefSet = false
        var tacVerSet = false
        var totalPlanCostSet = false
        var userPaymentTypeSet = false

        while (reader.hasNext()) {
            // Example: for {"plan_id":"P1","extra":1}, selectName returns 5 for plan_id, which
            // fills planId, then -1 for extra, which is skipped.
            when (reader.selectName(options)) {
                0 -> {
                    cart = nullableListOfOutPlanAdapter.fromJson(reader)
                    cartSet = true
                }

                1 -> {
                    customer = nullableOutCustomerAdapter.fromJson(reader)
                    customerSet = true
                }

                2 -> {
                    ids = nullableOutPostIdSetAdapter.fromJson(reader)
                    idsSet = true
                }

                3 -> {
                    numInstallments = nullableStringAdapter.fromJson(reader)
                    numInstallmentsSet = true
                }

                4 -> {
                    orderId = nullableStringAdapter.fromJson(reader)
                    orderIdSet = true
                }

                5 -> {
                    planId = nullableStringAdapter.fromJson(reader)
                    planIdSet = true
                }

                6 -> {
                    planIdRef = nullableStringAdapter.fromJson(reader)
                    planIdRefSet = true
                }

                7 -> {
                    tacVer = nullableStringAdapter.fromJson(reader)
                    tacVerSet = true
                }

                8 -> {
                    totalPlanCost = nullableStringAdapter.fromJson(reader)
                    totalPlanCostSet = true
                }

                9 -> {
                    userPaymentType = nullableStringAdapter.fromJson(reader)
                    userPaymentTypeSet = true
                }

                -1 -> {
                    // skipName consumes the unmatched name, and skipValue then discards the whole
                    // value, including nested objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        val result = PostCartRequestBody()

        result.cart = if (cartSet) cart else result.cart

        result.customer = if (customerSet) customer else result.customer

        result.ids = if (idsSet) ids else result.ids

        result.numInstallments = if (numInstallmentsSet) numInstallments else result.numInstallments

        result.orderId = if (orderIdSet) orderId else result.orderId

        result.planId = if (planIdSet) planId else result.planId

        result.planIdRef = if (planIdRefSet) planIdRef else result.planIdRef

        result.tacVer = if (tacVerSet) tacVer else result.tacVer

        result.totalPlanCost = if (totalPlanCostSet) totalPlanCost else result.totalPlanCost

        result.userPaymentType = if (userPaymentTypeSet) userPaymentType else result.userPaymentType

        return result
    }

    /**
     * Writes every key from the body, handing nested objects and the list to their own adapters.
     */
    override fun toJson(
        writer: JsonWriter,
        value: PostCartRequestBody?,
    ) {
        // Only a non-null body is accepted here. A null body has to go through a nullSafe wrapper
        // around this adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("cart")

        nullableListOfOutPlanAdapter.toJson(writer, value.cart)

        writer.name("customer")

        nullableOutCustomerAdapter.toJson(writer, value.customer)

        writer.name("ids")

        nullableOutPostIdSetAdapter.toJson(writer, value.ids)

        writer.name("NumInstallments")

        nullableStringAdapter.toJson(writer, value.numInstallments)

        writer.name("order_id")

        nullableStringAdapter.toJson(writer, value.orderId)

        writer.name("plan_id")

        nullableStringAdapter.toJson(writer, value.planId)

        writer.name("plan_id_ref")

        nullableStringAdapter.toJson(writer, value.planIdRef)

        writer.name("tac_ver")

        nullableStringAdapter.toJson(writer, value.tacVer)

        writer.name("TotalPlanCost")

        nullableStringAdapter.toJson(writer, value.totalPlanCost)

        writer.name("userPaymentType")

        nullableStringAdapter.toJson(writer, value.userPaymentType)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PostCartRequestBody)"
}

/**
 * Extension on the companion, so callers can write PostCartRequestBody.jsonAdapter(moshi). Each
 * call builds a new adapter and repeats its delegate lookups.
 */
fun PostCartRequestBody.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<PostCartRequestBody> =
    PostCartRequestBodyJsonAdapter(moshi)
