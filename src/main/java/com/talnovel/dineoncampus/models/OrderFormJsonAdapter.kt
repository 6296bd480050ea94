/*
 * Converts OrderForm objects to and from JSON objects with Moshi, using snake_case keys that match
 * the OrderForm property names. Reading fills local variables from the stream and then copies them
 * onto a fresh OrderForm(). A bitmask tells apart nullable keys that were sent as null from keys
 * that were absent, so absent keys keep the value OrderForm() starts with. Non-null keys fail on
 * an explicit null, and an absent one also keeps the starting value. Writing emits every property
 * in a fixed order, through the same per-type delegate adapters built once in the constructor.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Takes the Moshi instance only to look up delegate adapters for String, Boolean, Float and the
 * two list types. Nothing is stored per call, so one instance can serve every read and write.
 */
class OrderFormJsonAdapter(moshi: Moshi) : JsonAdapter<OrderForm>() {

    /**
     * The position of each name here is the index that selectName returns, and each branch in
     * fromJson and each bit in the mask is tied to that index. Inserting or reordering a name
     * without renumbering both would send values into the wrong fields. Names not listed here are
     * skipped when read.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "custom_meal_plan_as", "custom_meal_plan_msg", "custom_meal_plan_payment_types",
        "custom_plan_customer_types", "declining_balance_customer_types", "declining_balance_msg",
        "declining_balance_payment_types", "email_domain", "email_label",
        "enable_faculty_email_validator", "faculty_email_msg", "first_name_label", "id",
        "last_name_label", "meal_plan_customer_types", "meal_plan_label", "meal_plan_msg",
        "meal_plan_price_label", "payment_types", "promotional_code_label", "quick_add",
        "require_student_id", "student_id_label", "student_id_pattern", "subscription_terms",
        "tax_custom_meal_plans", "tax_declining_balance", "tax_meal_plans", "tax_rate", "term_label",
        "use_customer_location", "use_customer_term", "use_customer_type", "use_customer_year",
        "where_label", "who_label", "year_label")

    /**
     * nullSafe() lets a JSON null come back as Kotlin null instead of being passed to the String
     * adapter. The list and Boolean/Float variants below use it the same way.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        )
    ).nullSafe()
    /**
     * MutableList::class.java and List::class.java are both java.util.List at runtime, so this
     * builds the same List<CustomerTypeRef> shape as the string list adapter above.
     */
    private val nullableListOfCustomerTypeRefAdapter: JsonAdapter<List<com.talnovel.dineoncampus.models.CustomerTypeRef>?> =
        moshi.adapter<List<com.talnovel.dineoncampus.models.CustomerTypeRef>>(Types.newParameterizedType(MutableList::class.java,
            com.talnovel.dineoncampus.models.CustomerTypeRef::class.java)
        ).nullSafe()
    /**
     * nonNull() makes the delegate raise JsonDataException on a JSON null, both when reading and
     * when writing. Fields read with it, and with booleanAdapter below, can therefore never end up
     * holding null from the JSON.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.java).nullSafe()
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.java).nullSafe()

    /**
     * Reads one JSON object in a single pass, with no look-ahead. Any key order is accepted. If a
     * key appears twice, the later value wins, because each branch simply reassigns its local.
     */
    override fun fromJson(reader: JsonReader): OrderForm {
        // Every local starts as null, meaning "not seen yet". The mask records separately whether
        // a nullable key was present, since null alone cannot tell an explicit null from an absent
        // key.
        var customMealPlanAs: String? = null
        var customMealPlanMsg: String? = null
        var customMealPlanPaymentTypes: List<String>? = null
        var customPlanCustomerTypes: List<CustomerTypeRef>? = null
        var decliningBalanceCustomerTypes: List<CustomerTypeRef>? = null
        var decliningBalanceMsg: String? = null
        var decliningBalancePaymentTypes: List<String>? = null
        var emailDomain: String? = null
        var emailLabel: String? = null
        var enableFacultyEmailValidator: Boolean? = null
        var facultyEmailMsg: String? = null
        var firstNameLabel: String? = null
        var id: String? = null
        var lastNameLabel: String? = null
        var mealPlanCustomerTypes: List<CustomerTypeRef>? = null
        var mealPlanLabel: String? = null
        var mealPlanMsg: String? = null
        var mealPlanPriceLabel: String? = null
        var paymentTypes: List<String>? = null
        var promotionalCodeLabel: String? = null
        var quickAdd: Boolean? = null
        var requireStudentId: Boolean? = null
        var studentIdLabel: String? = null
        var studentIdPattern: String? = null
        var subscriptionTerms: String? = null
        var taxCustomMealPlans: Boolean? = null
        var taxDecliningBalance: Boolean? = null
        var taxMealPlans: Boolean? = null
        var taxRate: Float? = null
        var termLabel: String? = null
        var useCustomerLocation: Boolean? = null
        var useCustomerTerm: Boolean? = null
        var useCustomerType: Boolean? = null
        var useCustomerYear: Boolean? = null
        var whereLabel: String? = null
        var whoLabel: String? = null
        var yearLabel: String? = null
        // One bit per option index, set when a nullable field was present in the JSON
        var mask0 = 0b0

        // Throws if the next token is not the start of an object; a top-level array or a bare
        // value is rejected here.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next name against options without building a String for known
            // keys. It returns that name's index, or -1 when the name is not in the list.
            when (reader.selectName(options)) {
                // Each nullable branch sets bit n before reading. For example,
                // "custom_meal_plan_as": null sets bit 0 and leaves the local null, so the copy
                // step writes null over the starting value.
                0 -> {
                    mask0 = mask0 or (0b1 shl 0)
                    customMealPlanAs = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    mask0 = mask0 or (0b1 shl 1)
                    customMealPlanMsg = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    mask0 = mask0 or (0b1 shl 2)
                    customMealPlanPaymentTypes = nullableListOfStringAdapter.fromJson(reader)
                }
                3 -> {
                    mask0 = mask0 or (0b1 shl 3)
                    customPlanCustomerTypes = nullableListOfCustomerTypeRefAdapter.fromJson(reader)
                }
                4 -> {
                    mask0 = mask0 or (0b1 shl 4)
                    decliningBalanceCustomerTypes =
                        nullableListOfCustomerTypeRefAdapter.fromJson(reader)
                }
                5 -> {
                    mask0 = mask0 or (0b1 shl 5)
                    decliningBalanceMsg = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    mask0 = mask0 or (0b1 shl 6)
                    decliningBalancePaymentTypes = nullableListOfStringAdapter.fromJson(reader)
                }
                7 -> {
                    mask0 = mask0 or (0b1 shl 7)
                    emailDomain = nullableStringAdapter.fromJson(reader)
                }
                // No mask bit is set for the non-null keys, such as this one and the other label,
                // id and use_customer_* keys. Their locals can only become non-null, so a later
                // null check is enough to tell whether the key was present.
                8 -> {
                    emailLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'email_label' was null at ${reader.path}")
                }
                9 -> {
                    mask0 = mask0 or (0b1 shl 9)
                    enableFacultyEmailValidator = nullableBooleanAdapter.fromJson(reader)
                }
                10 -> {
                    mask0 = mask0 or (0b1 shl 10)
                    facultyEmailMsg = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    firstNameLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'first_name_label' was null at ${reader.path}"
                    )
                }
                12 -> {
                    id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}"
                    )
                }
                13 -> {
                    lastNameLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'last_name_label' was null at ${reader.path}"
                    )
                }
                14 -> {
                    mask0 = mask0 or (0b1 shl 14)
                    mealPlanCustomerTypes = nullableListOfCustomerTypeRefAdapter.fromJson(reader)
                }
                15 -> {
                    mealPlanLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'meal_plan_label' was null at ${reader.path}"
                    )
                }
                16 -> {
                    mask0 = mask0 or (0b1 shl 16)
                    mealPlanMsg = nullableStringAdapter.fromJson(reader)
                }
                17 -> {
                    mealPlanPriceLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'meal_plan_price_label' was null at ${reader.path}"
                    )
                }
                18 -> {
                    mask0 = mask0 or (0b1 shl 18)
                    paymentTypes = nullableListOfStringAdapter.fromJson(reader)
                }
                19 -> {
                    promotionalCodeLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'promotional_code_label' was null at ${reader.path}"
                    )
                }
                20 -> {
                    mask0 = mask0 or (0b1 shl 20)
                    quickAdd = nullableBooleanAdapter.fromJson(reader)
                }
                21 -> {
                    // A boolean key that is present but null stops parsing with JsonDataException,
                    // and the message includes the reader path. A missing key leaves the local
                    // null, and the copy step keeps OrderForm()'s own value.
                    requireStudentId = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'require_student_id' was null at ${reader.path}")
                }
                22 -> {
                    studentIdLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'student_id_label' was null at ${reader.path}"
                    )
                }
                23 -> {
                    mask0 = mask0 or (0b1 shl 23)
                    studentIdPattern = nullableStringAdapter.fromJson(reader)
                }
                24 -> {
                    mask0 = mask0 or (0b1 shl 24)
                    subscriptionTerms = nullableStringAdapter.fromJson(reader)
                }
                25 -> {
                    mask0 = mask0 or (0b1 shl 25)
                    taxCustomMealPlans = nullableBooleanAdapter.fromJson(reader)
                }
                26 -> {
                    mask0 = mask0 or (0b1 shl 26)
                    taxDecliningBalance = nullableBooleanAdapter.fromJson(reader)
                }
                27 -> {
                    mask0 = mask0 or (0b1 shl 27)
                    taxMealPlans = nullableBooleanAdapter.fromJson(reader)
                }
                // The highest bit used is bit 28, giving the mask value 0b1 shl 28 = 268435456.
                // All 29 flag positions (0 to 28) fit in the 32-bit Int mask, even though not
                // every position is set.
                28 -> {
                    mask0 = mask0 or (0b1 shl 28)
                    taxRate = nullableFloatAdapter.fromJson(reader)
                }
                29 -> {
                    termLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'term_label' was null at ${reader.path}"
                    )
                }
                30 -> {
                    useCustomerLocation = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'use_customer_location' was null at ${reader.path}"
                    )
                }
                31 -> {
                    useCustomerTerm = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'use_customer_term' was null at ${reader.path}"
                    )
                }
                32 -> {
                    useCustomerType = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'use_customer_type' was null at ${reader.path}"
                    )
                }
                33 -> {
                    useCustomerYear = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'use_customer_year' was null at ${reader.path}"
                    )
                }
                34 -> {
                    whereLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'where_label' was null at ${reader.path}"
                    )
                }
                35 -> {
                    whoLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'who_label' was null at ${reader.path}"
                    )
                }
                36 -> {
                    yearLabel = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'year_label' was null at ${reader.path}"
                    )
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName does not consume an unmatched name, so skipName must come first.
                    // skipValue then discards the whole value, including any nested object or
                    // array, which leaves the reader at the next name.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. If the object ends early or has stray tokens, the reader
        // throws here or in the loop above.
        reader.endObject()
        // The object is built with OrderForm() and its properties are then overwritten, so
        // anything the JSON leaves out keeps the value the no-argument constructor gives it.
        return OrderForm().apply {
            // If bit 0 is clear (the key was absent), the property is reassigned its own current
            // value. If the bit is set, the parsed value is used even when it is null. For
            // example, a mask of 0b1 gives customMealPlanAs, and a mask of 0 keeps the default.
            this.custom_meal_plan_as = if (mask0 and (0b1 shl 0) == 0) this.custom_meal_plan_as else customMealPlanAs
            this.custom_meal_plan_msg = if (mask0 and (0b1 shl 1) == 0) this.custom_meal_plan_msg else customMealPlanMsg
            this.custom_meal_plan_payment_types = if (mask0 and (0b1 shl 2) == 0) this.custom_meal_plan_payment_types else customMealPlanPaymentTypes
            this.custom_plan_customer_types = if (mask0 and (0b1 shl 3) == 0) this.custom_plan_customer_types else customPlanCustomerTypes
            this.declining_balance_customer_types = if (mask0 and (0b1 shl 4) == 0) this.declining_balance_customer_types else decliningBalanceCustomerTypes
            this.declining_balance_msg = if (mask0 and (0b1 shl 5) == 0) this.declining_balance_msg else decliningBalanceMsg
            this.declining_balance_payment_types = if (mask0 and (0b1 shl 6) == 0) this.declining_balance_payment_types else decliningBalancePaymentTypes
            this.email_domain = if (mask0 and (0b1 shl 7) == 0) this.email_domain else emailDomain
            // Elvis is used for the non-null fields: a non-null local means the key was present,
            // because the read would have thrown on a JSON null. A null local means absent, so the
            // current value is kept.
            this.email_label = emailLabel ?: this.email_label
            this.enable_faculty_email_validator = if (mask0 and (0b1 shl 9) == 0) this.enable_faculty_email_validator else enableFacultyEmailValidator
            this.faculty_email_msg = if (mask0 and (0b1 shl 10) == 0) this.faculty_email_msg else facultyEmailMsg
            this.first_name_label = firstNameLabel ?: this.first_name_label
            this.id = id ?: this.id
            this.last_name_label = lastNameLabel ?: this.last_name_label
            this.meal_plan_customer_types = if (mask0 and (0b1 shl 14) == 0) this.meal_plan_customer_types else mealPlanCustomerTypes
            this.meal_plan_label = mealPlanLabel ?: this.meal_plan_label
            this.meal_plan_msg = if (mask0 and (0b1 shl 16) == 0) this.meal_plan_msg else mealPlanMsg
            this.meal_plan_price_label = mealPlanPriceLabel ?: this.meal_plan_price_label
            this.payment_types = if (mask0 and (0b1 shl 18) == 0) this.payment_types else paymentTypes
            this.promotional_code_label = promotionalCodeLabel ?: this.promotional_code_label
            this.quick_add = if (mask0 and (0b1 shl 20) == 0) this.quick_add else quickAdd
            this.require_student_id = requireStudentId ?: this.require_student_id
            this.student_id_label = studentIdLabel ?: this.student_id_label
            this.student_id_pattern = if (mask0 and (0b1 shl 23) == 0) this.student_id_pattern else studentIdPattern
            this.subscription_terms = if (mask0 and (0b1 shl 24) == 0) this.subscription_terms else subscriptionTerms
            this.tax_custom_meal_plans = if (mask0 and (0b1 shl 25) == 0) this.tax_custom_meal_plans else taxCustomMealPlans
            this.tax_declining_balance = if (mask0 and (0b1 shl 26) == 0) this.tax_declining_balance else taxDecliningBalance
            this.tax_meal_plans = if (mask0 and (0b1 shl 27) == 0) this.tax_meal_plans else taxMealPlans
            // tax_rate follows the masked rule. "tax_rate": 0.08 stores 0.08f, "tax_rate": null
            // stores null, and leaving the key out keeps the starting value.
            this.tax_rate = if (mask0 and (0b1 shl 28) == 0) this.tax_rate else taxRate
            this.term_label = termLabel ?: this.term_label
            this.use_customer_location = useCustomerLocation ?: this.use_customer_location
            this.use_customer_term = useCustomerTerm ?: this.use_customer_term
            this.use_customer_type = useCustomerType ?: this.use_customer_type
            this.use_customer_year = useCustomerYear ?: this.use_customer_year
            this.where_label = whereLabel ?: this.where_label
            this.who_label = whoLabel ?: this.who_label
            this.year_label = yearLabel ?: this.year_label
        }
    }

    /**
     * Writes the keys in the same order as options, with the same delegates used for reading.
     * Parsing the output with fromJson therefore sets every field that was written.
     */
    override fun toJson(writer: JsonWriter, value: com.talnovel.dineoncampus.models.OrderForm?) {
        // A null OrderForm is rejected outright. To emit JSON null for a missing form, callers
        // have to use this adapter wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written unconditionally. Nullable ones go through nullSafe delegates,
        // and whether a null then appears as a name with null or is dropped depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("custom_meal_plan_as")
        // Each writer.name call must be followed by exactly one value. A delegate that wrote
        // nothing or wrote twice would leave the writer in an invalid state.
        nullableStringAdapter.toJson(writer, value.custom_meal_plan_as)
        writer.name("custom_meal_plan_msg")
        nullableStringAdapter.toJson(writer, value.custom_meal_plan_msg)
        writer.name("custom_meal_plan_payment_types")
        nullableListOfStringAdapter.toJson(writer, value.custom_meal_plan_payment_types)
        writer.name("custom_plan_customer_types")
        nullableListOfCustomerTypeRefAdapter.toJson(writer, value.custom_plan_customer_types)
        writer.name("declining_balance_customer_types")
        nullableListOfCustomerTypeRefAdapter.toJson(writer, value.declining_balance_customer_types)
        writer.name("declining_balance_msg")
        nullableStringAdapter.toJson(writer, value.declining_balance_msg)
        writer.name("declining_balance_payment_types")
        nullableListOfStringAdapter.toJson(writer, value.declining_balance_payment_types)
        writer.name("email_domain")
        nullableStringAdapter.toJson(writer, value.email_domain)
        writer.name("email_label")
        // Goes through the nonNull string adapter, so a null email_label raises JsonDataException
        // while writing, and the output written before it stays half-finished. The same holds for
        // every stringAdapter and booleanAdapter write below.
        stringAdapter.toJson(writer, value.email_label)
        writer.name("enable_faculty_email_validator")
        nullableBooleanAdapter.toJson(writer, value.enable_faculty_email_validator)
        writer.name("faculty_email_msg")
        nullableStringAdapter.toJson(writer, value.faculty_email_msg)
        writer.name("first_name_label")
        stringAdapter.toJson(writer, value.first_name_label)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("last_name_label")
        stringAdapter.toJson(writer, value.last_name_label)
        writer.name("meal_plan_customer_types")
        nullableListOfCustomerTypeRefAdapter.toJson(writer, value.meal_plan_customer_types)
        writer.name("meal_plan_label")
        stringAdapter.toJson(writer, value.meal_plan_label)
        writer.name("meal_plan_msg")
        nullableStringAdapter.toJson(writer, value.meal_plan_msg)
        writer.name("meal_plan_price_label")
        stringAdapter.toJson(writer, value.meal_plan_price_label)
        writer.name("payment_types")
        nullableListOfStringAdapter.toJson(writer, value.payment_types)
        writer.name("promotional_code_label")
        stringAdapter.toJson(writer, value.promotional_code_label)
        writer.name("quick_add")
        nullableBooleanAdapter.toJson(writer, value.quick_add)
        writer.name("require_student_id")
        booleanAdapter.toJson(writer, value.require_student_id)
        writer.name("student_id_label")
        stringAdapter.toJson(writer, value.student_id_label)
        writer.name("student_id_pattern")
        nullableStringAdapter.toJson(writer, value.student_id_pattern)
        writer.name("subscription_terms")
        nullableStringAdapter.toJson(writer, value.subscription_terms)
        writer.name("tax_custom_meal_plans")
        nullableBooleanAdapter.toJson(writer, value.tax_custom_meal_plans)
        writer.name("tax_declining_balance")
        nullableBooleanAdapter.toJson(writer, value.tax_declining_balance)
        writer.name("tax_meal_plans")
        nullableBooleanAdapter.toJson(writer, value.tax_meal_plans)
        writer.name("tax_rate")
        // The Float is written as a JSON number through Moshi's float adapter. A null tax_rate
        // follows the same serializeNulls rule as the other nullable fields.
        nullableFloatAdapter.toJson(writer, value.tax_rate)
        writer.name("term_label")
        stringAdapter.toJson(writer, value.term_label)
        writer.name("use_customer_location")
        booleanAdapter.toJson(writer, value.use_customer_location)
        writer.name("use_customer_term")
        booleanAdapter.toJson(writer, value.use_customer_term)
        writer.name("use_customer_type")
        booleanAdapter.toJson(writer, value.use_customer_type)
        writer.name("use_customer_year")
        booleanAdapter.toJson(writer, value.use_customer_year)
        writer.name("where_label")
        stringAdapter.toJson(writer, value.where_label)
        writer.name("who_label")
        stringAdapter.toJson(writer, value.who_label)
        writer.name("year_label")
        stringAdapter.toJson(writer, value.year_label)
        // Closes the object opened by beginObject. It must run after the last name and value pair,
        // or the writer reports an unclosed object.
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the target type, so the adapter can be recognized when it is
     * printed, for example in logs or in a debugger.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(OrderForm)"
    }
}
