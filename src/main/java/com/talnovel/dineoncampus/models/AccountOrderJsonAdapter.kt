/*
 * Converts AccountOrder to and from a JSON object with Moshi. Reading walks the object key by key,
 * matches each name against the options table and decodes its value with a per-type delegate
 * adapter built once from the Moshi instance. The values collect in local variables and are copied
 * onto a new AccountOrder only after the whole object has been read. Writing emits all nineteen
 * keys in a fixed order through the same delegates. The when-branch indexes in fromJson must stay
 * in step with the order of names in options.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AccountOrderJsonAdapter(moshi: Moshi) : JsonAdapter<AccountOrder>() {
    /**
     * selectName returns the position of the key in this list, so created_at is 0 and type is 18.
     * Inserting or reordering a name shifts every later index, and the when branches in fromJson
     * must be renumbered to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("created_at", "customer", "id",
        "items", "location", "no", "payment_type", "platform", "pnref", "processed", "promo_code",
        "response", "status", "subtotal", "tax", "term", "total", "total_rounded", "type")

    /**
     * Delegate for required strings; nonNull makes a JSON null fail rather than produce a null
     * value.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * nullSafe lets customer be an explicit JSON null, which is read back as a Kotlin null.
     */
    private val nullableAuthenticatedUserAdapter: JsonAdapter<AuthenticatedUser?> =
        moshi.adapter(AuthenticatedUser::class.java).nullSafe()

    /**
     * Types.newParameterizedType builds the List<OrderedItem> type, so Moshi supplies a list
     * adapter that decodes each element as an OrderedItem. nullSafe allows the whole list to be
     * null.
     */
    private val nullableListOfOrderedItemAdapter: JsonAdapter<List<OrderedItem>?> =
        moshi.adapter<List<OrderedItem>>(
            Types.newParameterizedType(List::class.java, OrderedItem::class.java)).nullSafe()

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java).nonNull()

    /**
     * A key that is absent leaves the property at whatever AccountOrder() sets. A required key
     * holding null throws JsonDataException. An optional key holding null overwrites the property
     * with null. If a key appears twice, the last value wins, because each branch simply reassigns
     * its local.
     */
    override fun fromJson(reader: JsonReader): AccountOrder {
        // Each local stays null until its key is seen, which is how fromJson tells a missing
        // required field from a present one.
        var created_at: String? = null
        var customer: AuthenticatedUser? = null
        // Only the nullable fields need these Set flags. For them null is a legal value, so a
        // separate flag records that the key was present.
        var customerSet = false
        var id: String? = null
        var items: List<OrderedItem>? = null
        var itemsSet = false
        var location: String? = null
        var no: Int? = null
        var payment_type: String? = null
        var platform: String? = null
        var pnref: String? = null
        var pnrefSet = false
        var processed: Boolean? = null
        var promo_code: String? = null
        var promo_codeSet = false
        var response: String? = null
        var responseSet = false
        var status: String? = null
        var subtotal: Double? = null
        var tax: Double? = null
        var term: String? = null
        var total: Double? = null
        var total_rounded: Double? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Example: {"id":"a1","pnref":null,"extra":5} takes branch 2 for id and branch 8 for
            // pnref, setting pnrefSet to true. The key extra gives -1 and is skipped.
            when (reader.selectName(options)) {
                0 -> {
                    created_at = stringAdapter.fromJson(reader)
                    if (created_at == null) {
                        // reader.path points at the offending value, for example $.created_at, so
                        // the error locates the bad field.
                        throw JsonDataException("Non-null value 'created_at' was null at " + reader.path)
                    }
                }
                1 -> {
                    customer = nullableAuthenticatedUserAdapter.fromJson(reader)
                    customerSet = true
                }
                2 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                    }
                }
                3 -> {
                    items = nullableListOfOrderedItemAdapter.fromJson(reader)
                    itemsSet = true
                }
                4 -> {
                    location = stringAdapter.fromJson(reader)
                    if (location == null) {
                        throw JsonDataException("Non-null value 'location' was null at " + reader.path)
                    }
                }
                5 -> {
                    val no_ = intAdapter.fromJson(reader)
                    if (no_ == null) {
                        throw JsonDataException("Non-null value 'no' was null at " + reader.path)
                    }
                    no = no_
                }
                6 -> {
                    payment_type = stringAdapter.fromJson(reader)
                    if (payment_type == null) {
                        throw JsonDataException("Non-null value 'payment_type' was null at " + reader.path)
                    }
                }
                7 -> {
                    platform = stringAdapter.fromJson(reader)
                    if (platform == null) {
                        throw JsonDataException("Non-null value 'platform' was null at " + reader.path)
                    }
                }
                8 -> {
                    pnref = nullableStringAdapter.fromJson(reader)
                    pnrefSet = true
                }
                9 -> {
                    val processed_ = booleanAdapter.fromJson(reader)
                    if (processed_ == null) {
                        throw JsonDataException("Non-null value 'processed' was null at " + reader.path)
                    }
                    processed = processed_
                }
                10 -> {
                    promo_code = nullableStringAdapter.fromJson(reader)
                    promo_codeSet = true
                }
                11 -> {
                    response = nullableStringAdapter.fromJson(reader)
                    responseSet = true
                }
                12 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw JsonDataException("Non-null value 'status' was null at " + reader.path)
                    }
                }
                13 -> {
                    val subtotal_ = doubleAdapter.fromJson(reader)
                    if (subtotal_ == null) {
                        throw JsonDataException("Non-null value 'subtotal' was null at " + reader.path)
                    }
                    subtotal = subtotal_
                }
                14 -> {
                    val tax_ = doubleAdapter.fromJson(reader)
                    if (tax_ == null) {
                        throw JsonDataException("Non-null value 'tax' was null at " + reader.path)
                    }
                    tax = tax_
                }
                15 -> {
                    term = stringAdapter.fromJson(reader)
                    if (term == null) {
                        throw JsonDataException("Non-null value 'term' was null at " + reader.path)
                    }
                }
                16 -> {
                    val total_ = doubleAdapter.fromJson(reader)
                    if (total_ == null) {
                        throw JsonDataException("Non-null value 'total' was null at " + reader.path)
                    }
                    total = total_
                }
                17 -> {
                    val total_rounded_ = doubleAdapter.fromJson(reader)
                    if (total_rounded_ == null) {
                        throw JsonDataException("Non-null value 'total_rounded' was null at " + reader.path)
                    }
                    total_rounded = total_rounded_
                }
                18 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw JsonDataException("Non-null value 'type' was null at " + reader.path)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its whole value, including any nested object or array,
                    // must be consumed so that the reader lands on the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so the caller's reader sits just after this object, for
        // example at the next element of an orders array.
        reader.endObject()

        // The fresh AccountOrder supplies the defaults, and each property falls back to its
        // current value when its key was missing. Required fields decide this with the elvis
        // operator and nullable ones with their Set flag. So {"promo_code":null} sets promo_code
        // to null, while an object without promo_code keeps the default.
        return AccountOrder().apply {
            this.created_at = created_at ?: this.created_at
            this.customer = if (customerSet) customer else this.customer
            this.id = id ?: this.id
            this.items = if (itemsSet) items else this.items
            this.location = location ?: this.location
            this.no = no ?: this.no
            this.payment_type = payment_type ?: this.payment_type
            this.platform = platform ?: this.platform
            this.pnref = if (pnrefSet) pnref else this.pnref
            this.processed = processed ?: this.processed
            this.promo_code = if (promo_codeSet) promo_code else this.promo_code
            this.response = if (responseSet) response else this.response
            this.status = status ?: this.status
            this.subtotal = subtotal ?: this.subtotal
            this.tax = tax ?: this.tax
            this.term = term ?: this.term
            this.total = total ?: this.total
            this.total_rounded = total_rounded ?: this.total_rounded
            this.type = type ?: this.type
        }
    }

    /**
     * Writes every key in the same order as options, including nullable ones whose value is null.
     * A null AccountOrder is rejected with NullPointerException; callers that need to write null
     * must use this adapter's nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, value: AccountOrder?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("created_at")
        stringAdapter.toJson(writer, value.created_at)
        writer.name("customer")
        // The nullSafe delegates pass a null customer, items, pnref, promo_code or response to
        // writer.nullValue() instead of the element adapter.
        nullableAuthenticatedUserAdapter.toJson(writer, value.customer)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("items")
        nullableListOfOrderedItemAdapter.toJson(writer, value.items)
        writer.name("location")
        stringAdapter.toJson(writer, value.location)
        writer.name("no")
        intAdapter.toJson(writer, value.no)
        writer.name("payment_type")
        stringAdapter.toJson(writer, value.payment_type)
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("pnref")
        nullableStringAdapter.toJson(writer, value.pnref)
        writer.name("processed")
        booleanAdapter.toJson(writer, value.processed)
        writer.name("promo_code")
        nullableStringAdapter.toJson(writer, value.promo_code)
        writer.name("response")
        nullableStringAdapter.toJson(writer, value.response)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("subtotal")
        doubleAdapter.toJson(writer, value.subtotal)
        writer.name("tax")
        doubleAdapter.toJson(writer, value.tax)
        writer.name("term")
        stringAdapter.toJson(writer, value.term)
        writer.name("total")
        doubleAdapter.toJson(writer, value.total)
        writer.name("total_rounded")
        doubleAdapter.toJson(writer, value.total_rounded)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * Gives the adapter the readable name GeneratedJsonAdapter(AccountOrder) for logs and
     * debugging; 47 is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("AccountOrder").append(')')
    }
}
