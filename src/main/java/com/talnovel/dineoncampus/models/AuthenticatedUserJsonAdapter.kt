/*
 * Converts AuthenticatedUser to and from JSON objects with Moshi's streaming reader and writer.
 * The constructor fetches one delegate adapter per value type from the Moshi instance, and both
 * directions reuse them. fromJson collects each known key into a local variable and skips unknown
 * ones. Only after the whole object is consumed does it copy the locals onto a freshly constructed
 * user, keeping the class defaults for keys that never appeared. toJson writes all twenty keys in
 * alphabetical order, and the adapter holds no mutable state of its own.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AuthenticatedUserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthenticatedUser>() {
    /**
     * selectName returns a matched key's position in this list, so the when branches in fromJson
     * and the mask bit each nullable key sets depend on this exact order; inserting a name shifts
     * every later index. Example: "city" is at position 5, so it is branch 5 and sets bit 0x20 (1
     * shl 5).
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "address", "allergen_alerts", "allergen_card", "allergens", "carries_epinephrine", "city",
        "contact_name", "contact_number", "email", "facebook_id", "first_name", "food_insecurity", "id",
        "last_name", "phone", "phone_formatted", "recurring_payments", "state", "student_id", "zip"
    )

    /**
     * One nullable String adapter is shared by all ten optional text keys; nullSafe lets it read
     * and write JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java).nullSafe()
    /**
     * nonNull makes a JSON null for a flag fail with JsonDataException rather than yield a null
     * Boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java).nonNull()
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java)).nullSafe()
    /**
     * Used for the four keys declared as non-null Strings: email, first_name, id and last_name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()
    /**
     * Element type Any lets recurring_payments hold arbitrary JSON values, which Moshi's built-in
     * object adapter turns into maps, lists, strings, booleans or Doubles.
     */
    private val nullableListOfAnyAdapter: JsonAdapter<List<Any>?> = moshi.adapter<List<Any>?>(Types.newParameterizedType(List::class.java, Any::class.java)).nullSafe()

    /**
     * Boolean and required String locals start as null, which here can only mean the key was
     * absent, because a JSON null for them throws; so they need no mask bit. The result is never
     * null, and input that is not an object fails in beginObject.
     */
    override fun fromJson(reader: JsonReader): AuthenticatedUser? {
        var address: String? = null
        var allergenAlerts: Boolean? = null
        var allergenCard: Boolean? = null
        var allergens: List<String>? = null
        var carriesEpinephrine: Boolean? = null
        var city: String? = null
        var contactName: String? = null
        var contactNumber: String? = null
        var email: String? = null
        var facebookId: String? = null
        var firstName: String? = null
        var foodInsecurity: Boolean? = null
        var id: String? = null
        var lastName: String? = null
        var phone: String? = null
        var phoneFormatted: String? = null
        var recurringPayments: List<Any>? = null
        var state: String? = null
        var studentId: String? = null
        var zip: String? = null
        // Bits mark which nullable fields were present in the JSON
        var mask0 = 0
        // mask0 covers option indices 0 to 13 and mask1 indices 14 to 19, each bit being 1 shl the
        // index (minus 14 for mask1); zip, index 19, sets mask1 bit 0x20.
        var mask1 = 0

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value overwrites the local.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested arrays or objects included, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }

                0 -> {
                    address = nullableStringAdapter.fromJson(reader)
                    // The bit is set even when the value read is null, which is how an explicit
                    // "address": null is told apart from a missing key.
                    mask0 = mask0 or 0x00000001
                }

                1 -> {
                    // A missing flag leaves this local null and the class default false is kept
                    // later; only a present null fails.
                    allergenAlerts = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'allergen_alerts' was null at ${reader.path}"
                    )
                }

                2 -> {
                    allergenCard = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'allergen_card' was null at ${reader.path}"
                    )
                }

                3 -> {
                    allergens = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 or 0x00000008
                }

                4 -> {
                    carriesEpinephrine = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'carries_epinephrine' was null at ${reader.path}"
                    )
                }

                5 -> {
                    city = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 or 0x00000020
                }

                6 -> {
                    contactName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 or 0x00000040
                }

                7 -> {
                    contactNumber = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 or 0x00000080
                }

                8 -> {
                    email = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'email' was null at ${reader.path}"
                    )
                }

                9 -> {
                    facebookId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 or 0x00000200
                }

                10 -> {
                    firstName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'first_name' was null at ${reader.path}"
                    )
                }

                11 -> {
                    foodInsecurity = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'food_insecurity' was null at ${reader.path}"
                    )
                }

                12 -> {
                    id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}"
                    )
                }

                13 -> {
                    lastName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'last_name' was null at ${reader.path}"
                    )
                }

                14 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 or 0x00000001
                }

                15 -> {
                    phoneFormatted = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 or 0x00000002
                }

                16 -> {
                    recurringPayments = nullableListOfAnyAdapter.fromJson(reader)
                    mask1 = mask1 or 0x00000004
                }

                17 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 or 0x00000008
                }

                18 -> {
                    studentId = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 or 0x00000010
                }

                19 -> {
                    zip = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 or 0x00000020
                }
            }
        }
        // The loop ends only once hasNext reports no more names, so the reader stands at the
        // closing brace that endObject expects.
        reader.endObject()

        // The user is built with its no-argument constructor and then assigned, so any field not
        // taken from the JSON keeps the default set in AuthenticatedUser.
        return AuthenticatedUser().apply {
            // For nullable fields the mask bit, not the value, decides. For {"address": null}, bit
            // 0x1 is set and address becomes null; for {}, the bit is 0 and the default stays.
            this.address = if ((mask0 and 0x00000001) != 0) address else this.address
            this.allergen_alerts = allergenAlerts ?: this.allergen_alerts
            this.allergen_card = allergenCard ?: this.allergen_card
            this.allergens = if ((mask0 and 0x00000008) != 0) allergens else this.allergens
            this.carries_epinephrine = carriesEpinephrine ?: this.carries_epinephrine
            this.city = if ((mask0 and 0x00000020) != 0) city else this.city
            this.contact_name = if ((mask0 and 0x00000040) != 0) contactName else this.contact_name
            this.contact_number = if ((mask0 and 0x00000080) != 0) contactNumber else this.contact_number
            // Here a null local means the key was absent, so the default is kept: {} gives email
            // "" rather than an error.
            this.email = email ?: this.email
            this.facebook_id = if ((mask0 and 0x00000200) != 0) facebookId else this.facebook_id
            this.first_name = firstName ?: this.first_name
            this.food_insecurity = foodInsecurity ?: this.food_insecurity
            this.id = id ?: this.id
            this.last_name = lastName ?: this.last_name
            this.phone = if ((mask1 and 0x00000001) != 0) phone else this.phone
            this.phone_formatted = if ((mask1 and 0x00000002) != 0) phoneFormatted else this.phone_formatted
            this.recurring_payments = if ((mask1 and 0x00000004) != 0) recurringPayments else this.recurring_payments
            this.state = if ((mask1 and 0x00000008) != 0) state else this.state
            this.student_id = if ((mask1 and 0x00000010) != 0) studentId else this.student_id
            this.zip = if ((mask1 and 0x00000020) != 0) zip else this.zip
        }
    }

    /**
     * Keys are emitted in the same alphabetical order as options, not in the class's declaration
     * order.
     */
    override fun toJson(writer: JsonWriter, value: AuthenticatedUser?) {
        if (value == null) {
            // A null user is rejected; to write it as JSON null, the adapter must be wrapped with
            // nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("address")
        // For a null field the nullSafe adapter writes JSON null; whether the writer keeps or
        // drops the pair depends on its serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.address)

        writer.name("allergen_alerts")
        booleanAdapter.toJson(writer, value.allergen_alerts)

        writer.name("allergen_card")
        booleanAdapter.toJson(writer, value.allergen_card)

        writer.name("allergens")
        nullableListOfStringAdapter.toJson(writer, value.allergens)

        writer.name("carries_epinephrine")
        booleanAdapter.toJson(writer, value.carries_epinephrine)

        writer.name("city")
        nullableStringAdapter.toJson(writer, value.city)

        writer.name("contact_name")
        nullableStringAdapter.toJson(writer, value.contact_name)

        writer.name("contact_number")
        nullableStringAdapter.toJson(writer, value.contact_number)

        writer.name("email")
        stringAdapter.toJson(writer, value.email)

        writer.name("facebook_id")
        nullableStringAdapter.toJson(writer, value.facebook_id)

        writer.name("first_name")
        stringAdapter.toJson(writer, value.first_name)

        writer.name("food_insecurity")
        booleanAdapter.toJson(writer, value.food_insecurity)

        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("last_name")
        stringAdapter.toJson(writer, value.last_name)

        writer.name("phone")
        nullableStringAdapter.toJson(writer, value.phone)

        writer.name("phone_formatted")
        nullableStringAdapter.toJson(writer, value.phone_formatted)

        writer.name("recurring_payments")
        nullableListOfAnyAdapter.toJson(writer, value.recurring_payments)

        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)

        writer.name("student_id")
        nullableStringAdapter.toJson(writer, value.student_id)

        writer.name("zip")
        nullableStringAdapter.toJson(writer, value.zip)

        writer.endObject()
    }

    /**
     * Labels the adapter in debugging output; it plays no part in reading or writing.
     */
    override fun toString(): String = "GeneratedJsonAdapter(AuthenticatedUser)"
}
