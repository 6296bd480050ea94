/*
 * Maps StaffMember to and from a JSON object with eleven keys. Non-null adapters handle the
 * boolean, the int and the required strings, and null-tolerant adapters handle bio, phone,
 * phone_formatted and the nested StaffPortrait. toJson writes every key in a fixed order,
 * including nulls. fromJson accepts keys in any order, and a later duplicate overwrites an earlier
 * one. It then applies the values to a fresh StaffMember, so absent keys keep that class's
 * defaults, while a JSON null for a required key raises JsonDataException.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StaffMemberJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StaffMember>() {
    /**
     * The position in this list is the index matched by the when below, for example 9 is
     * sort_order; reordering one without the other assigns values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("active", "bio", "email", "first_name", "id", "last_name", "phone", "phone_formatted", "picture", "sort_order", "title")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java).nonNull()

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java).nullSafe()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java).nonNull()

    private val nullableStaffPortraitAdapter: JsonAdapter<StaffPortrait?> = moshi
        .adapter(StaffPortrait::class.java).nullSafe()

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

    override fun toJson(writer: JsonWriter, value: StaffMember?) {
        // Accepts only non-null values; a caller that may pass null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        booleanAdapter.toJson(writer, value.active)

        writer.name("bio")
        nullableStringAdapter.toJson(writer, value.bio)

        writer.name("email")
        stringAdapter.toJson(writer, value.email)

        writer.name("first_name")
        stringAdapter.toJson(writer, value.first_name)

        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("last_name")
        stringAdapter.toJson(writer, value.last_name)

        writer.name("phone")
        nullableStringAdapter.toJson(writer, value.phone)

        writer.name("phone_formatted")
        nullableStringAdapter.toJson(writer, value.phone_formatted)

        writer.name("picture")
        nullableStaffPortraitAdapter.toJson(writer, value.picture)

        writer.name("sort_order")
        intAdapter.toJson(writer, value.sort_order)

        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): StaffMember {
        // A null local means the key has not been seen yet. The nullable fields need a separate
        // Set flag because null is also a legal value for them.
        var active: Boolean? = null
        var bioSet = false
        var bio: String? = null
        var email: String? = null
        var first_name: String? = null
        var id: String? = null
        var last_name: String? = null
        var phoneSet = false
        var phone: String? = null
        var phone_formattedSet = false
        var phone_formatted: String? = null
        var pictureSet = false
        var picture: StaffPortrait? = null
        var sort_order: Int? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for active fails the parse instead of falling back to the
                    // default true.
                    active = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'active' was null at ${reader.path}")
                }
                1 -> {
                    bio = nullableStringAdapter.fromJson(reader)
                    bioSet = true
                }
                2 -> {
                    email = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'email' was null at ${reader.path}")
                }
                3 -> {
                    first_name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'first_name' was null at ${reader.path}")
                }
                4 -> {
                    id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}")
                }
                5 -> {
                    last_name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'last_name' was null at ${reader.path}")
                }
                6 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    phoneSet = true
                }
                7 -> {
                    phone_formatted = nullableStringAdapter.fromJson(reader)
                    phone_formattedSet = true
                }
                8 -> {
                    // The nested object is parsed by the StaffPortrait adapter that Moshi
                    // supplies, and a JSON null leaves picture null.
                    picture = nullableStaffPortraitAdapter.fromJson(reader)
                    pictureSet = true
                }
                9 -> {
                    // intAdapter rejects JSON null, and Moshi's int reading also rejects a
                    // fractional number such as 2.5.
                    sort_order = intAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'sort_order' was null at ${reader.path}")
                }
                10 -> {
                    title = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'title' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unmatched name is skipped first because selectName leaves it unread;
                    // then its whole value is dropped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"first_name":"Ann","bio":null,"extra":1} yields first_name "Ann" and bio null.
        // active stays true, sort_order stays 0, email, id, last_name and title stay "", and
        // phone, phone_formatted and picture stay null.
        return StaffMember().apply {
            this.active = active ?: this.active
            this.bio = if (bioSet) bio else this.bio
            this.email = email ?: this.email
            this.first_name = first_name ?: this.first_name
            this.id = id ?: this.id
            this.last_name = last_name ?: this.last_name
            this.phone = if (phoneSet) phone else this.phone
            this.phone_formatted = if (phone_formattedSet) phone_formatted else this.phone_formatted
            this.picture = if (pictureSet) picture else this.picture
            this.sort_order = sort_order ?: this.sort_order
            this.title = title ?: this.title
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(${StaffMember::class.java.simpleName})"
}
