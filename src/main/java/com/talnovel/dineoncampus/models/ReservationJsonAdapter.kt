/*
 * Converts Reservation to and from a flat JSON object of ten string fields. It uses a non-null
 * String adapter for seven fields and a null-safe one for customer_id, friends and location_id.
 * fromJson reads each known key into a local and tracks whether each nullable key appeared. Only
 * after endObject does it build a default Reservation and overlay the collected values. toJson
 * rejects a null Reservation and writes all ten keys in alphabetical order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress(
    "unused",
    "DEPRECATION",
    "UnstableApiUsage",
    "UNCHECKED_CAST",
    "RedundantVisibilityModifier",
    "ClassName",
    "RemoveRedundantQualifierName",
    "NonAsciiCharacters",
    "REDUNDANT_ELSE_IN_WHEN",
)
class ReservationJsonAdapter(moshi: Moshi) : JsonAdapter<Reservation>() {
    /**
     * Alphabetical key list in which each position is the case number in fromJson, so inserting a
     * key means renumbering every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "created_at", "customer_id", "date", "friends", "hour", "id",
            "location_id", "location_name", "location_reservation_notes", "minute"
          )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * A separate adapter is needed because nullSafe accepts JSON null, whereas stringAdapter
     * rejects it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(${"Reservation"})"

    /**
     * Reads one JSON object from the reader's current position, so the next token must begin an
     * object or beginObject throws.
     */
    override fun fromJson(reader: JsonReader): Reservation = reader.run {
        // Locals stay null until their key is read, which lets the build step tell missing keys
        // apart from parsed values.
        var _created_at: String? = null
        var _customer_id: String? = null
        // Set flags exist only for the nullable fields, where a null local cannot show whether the
        // key was present.
        var customer_id_Set: Boolean = false
        var _date: String? = null
        var _friends: String? = null
        var friends_Set: Boolean = false
        var _hour: String? = null
        var _id: String? = null
        var _location_id: String? = null
        var location_id_Set: Boolean = false
        var _location_name: String? = null
        var _location_reservation_notes: String? = null
        var _minute: String? = null
        beginObject()

        // Keys not in options, such as an extra "status", return -1, and their name and value are
        // skipped however deeply the value is nested.
        loop@ while (hasNext()) {
            when (selectName(options)) {
                -1 -> {
                    skipName()
                    skipValue()
                }
                // A JSON null for any non-null field ends parsing with JsonDataException, which
                // names the reader path.
                0 -> _created_at = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'created_at' was null at $path")
                1 -> {
                    _customer_id = nullableStringAdapter.fromJson(this)
                    customer_id_Set = true
                }
                2 -> _date = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'date' was null at $path")
                3 -> {
                    _friends = nullableStringAdapter.fromJson(this)
                    friends_Set = true
                }
                4 -> _hour = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'hour' was null at $path")
                5 -> _id = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'id' was null at $path")
                6 -> {
                    _location_id = nullableStringAdapter.fromJson(this)
                    location_id_Set = true
                }
                7 -> _location_name = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'location_name' was null at $path")
                8 -> _location_reservation_notes = stringAdapter.fromJson(this)
                        ?: throw JsonDataException(
                        "Non-null value 'location_reservation_notes' was null at $path")
                9 -> _minute = stringAdapter.fromJson(this)
                        ?: throw JsonDataException("Non-null value 'minute' was null at $path")
            }
        }

        endObject()
        // Example: {"id":"7","friends":null} yields id 7 and friends null. Every other field keeps
        // its default: empty for the non-null strings and null for customer_id and location_id.
        Reservation().apply {
            created_at = _created_at ?: this.created_at
            // An absent key keeps the default, while a present key overrides it even when its
            // value is JSON null.
            customer_id = if (customer_id_Set) _customer_id else this.customer_id
            date = _date ?: this.date
            friends = if (friends_Set) _friends else this.friends
            hour = _hour ?: this.hour
            id = _id ?: this.id
            location_id = if (location_id_Set) _location_id else this.location_id
            location_name = _location_name ?: this.location_name
            location_reservation_notes = _location_reservation_notes ?:
                    this.location_reservation_notes
            minute = _minute ?: this.minute
        }
    }

    override fun toJson(writer: JsonWriter, value: Reservation?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("created_at")
            stringAdapter.run { toJson(writer, value.created_at) }
            name("customer_id")
            nullableStringAdapter.run { toJson(writer, value.customer_id) }
            name("date")
            stringAdapter.run { toJson(writer, value.date) }
            name("friends")
            nullableStringAdapter.run { toJson(writer, value.friends) }
            name("hour")
            stringAdapter.run { toJson(writer, value.hour) }
            name("id")
            stringAdapter.run { toJson(writer, value.id) }
            name("location_id")
            nullableStringAdapter.run { toJson(writer, value.location_id) }
            name("location_name")
            stringAdapter.run { toJson(writer, value.location_name) }
            name("location_reservation_notes")
            stringAdapter.run { toJson(writer, value.location_reservation_notes) }
            name("minute")
            stringAdapter.run { toJson(writer, value.minute) }
            endObject()
        }
    }
}
