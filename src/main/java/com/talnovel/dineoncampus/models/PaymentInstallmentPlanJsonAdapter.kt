/*
 * Converts PaymentInstallmentPlan to and from JSON by hand with Moshi's streaming reader and
 * writer. fromJson matches each key against a fixed option table and decodes its value with a
 * shared nullable String or Double adapter. It also records which keys appeared, and only those
 * overwrite the defaults of a freshly built plan. toJson writes all nine keys in table order. The
 * key strings in options, in toJson and on the model's @Json annotations must stay in agreement.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaymentInstallmentPlanJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PaymentInstallmentPlan>() {
    /**
     * The index of each name here is the branch number selectName returns in fromJson, so
     * reordering or inserting entries means renumbering the when branches to match.
     */
    private val options =
        JsonReader.Options.of(
            "Apr",
            "NumInstallments",
            "monthlyCost",
            "orderId",
            "PlanId",
            "PlanIdRef",
            "tacId",
            "Tac",
            "TotalPlanCost",
        )

    /**
     * nullSafe lets a JSON null read back as null and a null property be written without failing,
     * which the nullable model fields rely on.
     */
    private val nullableStringAdapter = moshi.adapter(String::class.java).nullSafe()

    private val nullableDoubleAdapter = moshi.adapter(Double::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): PaymentInstallmentPlan {
        var apr: String? = null
        var monthlyCost: Double? = null

        reader.beginObject()

        var installmentCount: String? = null
        var orderId: String? = null
        var planId: String? = null
        var planIdRef: String? = null
        var tacId: String? = null
        var tacTerms: String? = null
        var totalCost: String? = null

        // The flags separate a key present with null from an absent key. With {"monthlyCost":null}
        // the result has monthlyCost null, while omitting monthlyCost leaves the model's 0.0
        // default.
        var aprSet = false
        var installmentCountSet = false
        var monthlyCostSet = false
        var orderIdSet = false
        var planIdSet = false
        var planIdRefSet = false
        var tacIdSet = false
        var tacTermsSet = false
        var totalCostSet = false

        while (reader.hasNext()) {
            // selectName gives the option index for a known key and -1 for any other. If a key
            // repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    apr = nullableStringAdapter.fromJson(reader)
                    aprSet = true
                }

                1 -> {
                    installmentCount = nullableStringAdapter.fromJson(reader)
                    installmentCountSet = true
                }

                2 -> {
                    monthlyCost = nullableDoubleAdapter.fromJson(reader)
                    monthlyCostSet = true
                }

                3 -> {
                    orderId = nullableStringAdapter.fromJson(reader)
                    orderIdSet = true
                }

                4 -> {
                    planId = nullableStringAdapter.fromJson(reader)
                    planIdSet = true
                }

                5 -> {
                    planIdRef = nullableStringAdapter.fromJson(reader)
                    planIdRefSet = true
                }

                6 -> {
                    tacId = nullableStringAdapter.fromJson(reader)
                    tacIdSet = true
                }

                7 -> {
                    tacTerms = nullableStringAdapter.fromJson(reader)
                    tacTermsSet = true
                }

                8 -> {
                    totalCost = nullableStringAdapter.fromJson(reader)
                    totalCostSet = true
                }

                -1 -> {
                    // An unmatched name is not consumed by selectName, so it is skipped before its
                    // value. Unknown server fields are therefore ignored instead of causing an
                    // error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // The no-arg constructor is used so that fields whose key never appeared keep the
        // initializers declared in the model.
        val result = PaymentInstallmentPlan()

        result.apr = if (aprSet) apr else result.apr

        result.installmentCount = if (installmentCountSet) installmentCount else result.installmentCount

        result.monthlyCost = if (monthlyCostSet) monthlyCost else result.monthlyCost

        result.orderId = if (orderIdSet) orderId else result.orderId

        result.planId = if (planIdSet) planId else result.planId

        result.planIdRef = if (planIdRefSet) planIdRef else result.planIdRef

        result.tacId = if (tacIdSet) tacId else result.tacId

        result.tacTerms = if (tacTermsSet) tacTerms else result.tacTerms

        result.totalCost = if (totalCostSet) totalCost else result.totalCost

        return result
    }

    override fun toJson(
        writer: JsonWriter,
        value: PaymentInstallmentPlan?,
    ) {
        // Only a non-null plan is accepted here. A null top-level value has to be handled by a
        // nullSafe wrapper around this adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("Apr")

        nullableStringAdapter.toJson(writer, value.apr)

        writer.name("NumInstallments")

        nullableStringAdapter.toJson(writer, value.installmentCount)

        // monthlyCost goes through the Double adapter, so it is written as a JSON number while the
        // other eight fields are written as strings.
        writer.name("monthlyCost")

        nullableDoubleAdapter.toJson(writer, value.monthlyCost)

        writer.name("orderId")

        nullableStringAdapter.toJson(writer, value.orderId)

        writer.name("PlanId")

        nullableStringAdapter.toJson(writer, value.planId)

        writer.name("PlanIdRef")

        nullableStringAdapter.toJson(writer, value.planIdRef)

        writer.name("tacId")

        nullableStringAdapter.toJson(writer, value.tacId)

        writer.name("Tac")

        nullableStringAdapter.toJson(writer, value.tacTerms)

        writer.name("TotalPlanCost")

        nullableStringAdapter.toJson(writer, value.totalCost)

        writer.endObject()
    }

    /**
     * Label shown when the adapter itself is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(PaymentInstallmentPlan)"
}
