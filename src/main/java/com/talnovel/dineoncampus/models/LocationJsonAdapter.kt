/*
 * Converts Location objects to and from JSON objects with Moshi, using one JSON key per Location
 * property. The constructor resolves each child adapter once from the supplied Moshi and reuses it
 * for every call. fromJson matches each incoming key against a fixed name table and reads the
 * value into a local variable. Only after the whole object has been consumed does it copy those
 * locals onto a fresh Location(), so absent keys keep the defaults that Location() sets. toJson
 * writes the same properties in the same key order, and unknown keys are dropped on read and never
 * written back.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * fromJson depends on Location having a no-argument constructor and properties that can be
 * assigned after construction.
 */
class LocationJsonAdapter(moshi: Moshi) : JsonAdapter<Location>() {
    /**
     * Key table for selectName, where each name's position is the index fromJson switches on:
     * "_type" is 0, "address" is 1 and "webtrition_version" is 29. Inserting or reordering a name
     * without renumbering the when branches sends values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("_type",
            "address", "allergen_filter", "allow_guest_friends", "chattback_slug",
            "guest_friend_limit", "id", "limit_reservation_visits", "max_future_reservations",
            "name", "occupancy", "reservation_capacity", "reservation_cutoff",
            "reservation_interval", "reservation_lead_time", "reservation_max",
            "reservation_max_visits", "reservation_notes", "rockbot_id", "same_day_reservations",
            "schedules", "show_hours", "sms_number", "sort_order", "status",
            "type", "use_reservation_cutoff", "use_reservation_hours",
            "use_reservations", "webtrition_version")

    /**
     * Shared by _type, id and name. Because it is non-null, a JSON null for any of these keys
     * makes the read fail with JsonDataException instead of yielding null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

    /**
     * The nullSafe adapters below read a JSON null as Kotlin null instead of failing. That lets a
     * key such as "address" explicitly set its property to null.
     */
    private val nullableAddressAdapter: JsonAdapter<Address?> =
            moshi.adapter(Address::class.java).nullSafe()

    /**
     * Shared by every Boolean key, so a JSON null for any Boolean key is rejected.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java).nonNull()

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java).nullSafe()

    /**
     * Used only for guest_friend_limit and webtrition_version, the two Int keys that may not be
     * null.
     */
    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java).nonNull()

    /**
     * Covers the six optional Int keys, such as reservation_capacity and sort_order.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.java).nullSafe()

    /**
     * reservation_interval is the only key read as a Double, so unlike the Int keys it can hold a
     * fractional number.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.java).nullSafe()

    /**
     * List<Schedule> has to be described with Types.newParameterizedType because the element type
     * is erased at runtime. Moshi then applies its Schedule adapter to each array element.
     */
    private val nullableListOfScheduleAdapter: JsonAdapter<List<Schedule>?> =
            moshi.adapter<List<Schedule>>(Types.newParameterizedType(List::class.java,
                    Schedule::class.java)).nullSafe()

    private val nullableSiteStatusAdapter: JsonAdapter<SiteStatus?> =
            moshi.adapter(SiteStatus::class.java).nullSafe()

    override fun toString(): String = "GeneratedJsonAdapter(Location)"

    /**
     * Reads one JSON object into a new Location. It throws JsonDataException when a required key
     * holds null, and any error a child adapter raises for a value of the wrong shape propagates
     * unchanged.
     */
    override fun fromJson(reader: JsonReader): Location {
        // Each property gets a nullable local so the code can tell which keys appeared. Optional
        // properties also get a Set flag, because for them null is a legal value and cannot by
        // itself mean the key was absent.
        var _type: String? = null
        var address: Address? = null
        var addressSet = false
        var allergen_filter: Boolean? = null
        var allow_guest_friends: Boolean? = null
        var chattback_slug: String? = null
        var chattback_slugSet = false
        var guest_friend_limit: Int? = null
        var id: String? = null
        var limit_reservation_visits: Boolean? = null
        var max_future_reservations: Int? = null
        var max_future_reservationsSet = false
        var name: String? = null
        var occupancy: String? = null
        var occupancySet = false
        var reservation_capacity: Int? = null
        var reservation_capacitySet = false
        var reservation_cutoff: String? = null
        var reservation_cutoffSet = false
        var reservation_interval: Double? = null
        var reservation_intervalSet = false
        var reservation_lead_time: Int? = null
        var reservation_lead_timeSet = false
        var reservation_max: Int? = null
        var reservation_maxSet = false
        var reservation_max_visits: Int? = null
        var reservation_max_visitsSet = false
        var reservation_notes: String? = null
        var reservation_notesSet = false
        var rockbot_id: String? = null
        var rockbot_idSet = false
        var same_day_reservations: Boolean? = null
        var schedules: List<Schedule>? = null
        var schedulesSet = false
        var show_hours: Boolean? = null
        var sms_number: String? = null
        var sms_numberSet = false
        var sort_order: Int? = null
        var sort_orderSet = false
        var status: SiteStatus? = null
        var statusSet = false
        var type: String? = null
        var typeSet = false
        var use_reservation_cutoff: Boolean? = null
        var use_reservation_hours: Boolean? = null
        var use_reservations: Boolean? = null
        var webtrition_version: Int? = null
        // The reader must be positioned at the start of a JSON object. This call is paired with
        // endObject after the loop.
        reader.beginObject()
        // Keys are handled in whatever order they arrive. A key that appears twice is read twice
        // and the later value wins, because each branch simply overwrites its local.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _type = stringAdapter.fromJson(reader)
                    // A present but null _type is an error, and the message includes the reader
                    // path, for example $._type.
                    if (_type == null) {
                        throw JsonDataException("Non-null value '_type' was null at ${reader.path}")
                    }
                }
                1 -> {
                    address = nullableAddressAdapter.fromJson(reader)
                    // The flag is set even when the value read is null. So "address": null
                    // overwrites the default, whereas a missing key leaves it alone.
                    addressSet = true
                }
                2 -> {
                    // Boolean keys follow the same rule as _type: when present, they must carry a
                    // non-null value.
                    allergen_filter = booleanAdapter.fromJson(reader)
                    if (allergen_filter == null) {
                        throw JsonDataException("Non-null value 'allergen_filter' was null at ${reader.path}")
                    }
                }
                3 -> {
                    allow_guest_friends = booleanAdapter.fromJson(reader)
                    if (allow_guest_friends == null) {
                        throw JsonDataException("Non-null value 'allow_guest_friends' was null at ${reader.path}")
                    }
                }
                4 -> {
                    chattback_slug = nullableStringAdapter.fromJson(reader)
                    // Like address, the flag records that the key was present, so that a JSON null
                    // is kept as null rather than treated as absent.
                    chattback_slugSet = true
                }
                5 -> {
                    guest_friend_limit = intAdapter.fromJson(reader)
                    if (guest_friend_limit == null) {
                        throw JsonDataException("Non-null value 'guest_friend_limit' was null at ${reader.path}")
                    }
                }
                6 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                    }
                }
                7 -> {
                    limit_reservation_visits = booleanAdapter.fromJson(reader)
                    if (limit_reservation_visits == null) {
                        throw JsonDataException("Non-null value 'limit_reservation_visits' was null at ${reader.path}")
                    }
                }
                8 -> {
                    max_future_reservations = nullableIntAdapter.fromJson(reader)
                    max_future_reservationsSet = true
                }
                9 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                    }
                }
                10 -> {
                    occupancy = nullableStringAdapter.fromJson(reader)
                    occupancySet = true
                }
                11 -> {
                    reservation_capacity = nullableIntAdapter.fromJson(reader)
                    reservation_capacitySet = true
                }
                12 -> {
                    reservation_cutoff = nullableStringAdapter.fromJson(reader)
                    reservation_cutoffSet = true
                }
                13 -> {
                    reservation_interval = nullableDoubleAdapter.fromJson(reader)
                    reservation_intervalSet = true
                }
                14 -> {
                    reservation_lead_time = nullableIntAdapter.fromJson(reader)
                    reservation_lead_timeSet = true
                }
                15 -> {
                    reservation_max = nullableIntAdapter.fromJson(reader)
                    reservation_maxSet = true
                }
                16 -> {
                    reservation_max_visits = nullableIntAdapter.fromJson(reader)
                    reservation_max_visitsSet = true
                }
                17 -> {
                    reservation_notes = nullableStringAdapter.fromJson(reader)
                    reservation_notesSet = true
                }
                18 -> {
                    rockbot_id = nullableStringAdapter.fromJson(reader)
                    rockbot_idSet = true
                }
                19 -> {
                    same_day_reservations = booleanAdapter.fromJson(reader)
                    if (same_day_reservations == null) {
                        throw JsonDataException("Non-null value 'same_day_reservations' was null at ${reader.path}")
                    }
                }
                20 -> {
                    // A JSON null for schedules stores null, while an empty array yields an empty
                    // list; both are kept because schedulesSet becomes true.
                    schedules = nullableListOfScheduleAdapter.fromJson(reader)
                    schedulesSet = true
                }
                21 -> {
                    show_hours = booleanAdapter.fromJson(reader)
                    if (show_hours == null) {
                        throw JsonDataException("Non-null value 'show_hours' was null at ${reader.path}")
                    }
                }
                22 -> {
                    sms_number = nullableStringAdapter.fromJson(reader)
                    sms_numberSet = true
                }
                23 -> {
                    sort_order = nullableIntAdapter.fromJson(reader)
                    sort_orderSet = true
                }
                24 -> {
                    // status is decoded by whatever SiteStatus adapter Moshi supplies, so how its
                    // JSON values are matched is decided there.
                    status = nullableSiteStatusAdapter.fromJson(reader)
                    statusSet = true
                }
                25 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    typeSet = true
                }
                26 -> {
                    use_reservation_cutoff = booleanAdapter.fromJson(reader)
                    if (use_reservation_cutoff == null) {
                        throw JsonDataException("Non-null value 'use_reservation_cutoff' was null at ${reader.path}")
                    }
                }
                27 -> {
                    use_reservation_hours = booleanAdapter.fromJson(reader)
                    if (use_reservation_hours == null) {
                        throw JsonDataException("Non-null value 'use_reservation_hours' was null at ${reader.path}")
                    }
                }
                28 -> {
                    use_reservations = booleanAdapter.fromJson(reader)
                    if (use_reservations == null) {
                        throw JsonDataException("Non-null value 'use_reservations' was null at ${reader.path}")
                    }
                }
                29 -> {
                    webtrition_version = intAdapter.fromJson(reader)
                    if (webtrition_version == null) {
                        throw JsonDataException("Non-null value 'webtrition_version' was null at ${reader.path}")
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // an unrecognized key never leaves the reader in the middle of that value.
                    reader.skipValue()
                }
            }
        }
        // The result is built only after this call, so a read that fails partway through throws
        // instead of returning a partly filled Location.
        reader.endObject()
        // Properties that were absent from the JSON keep their default values.
        val result = Location()
        // Required properties use ?: because their locals can be null only when the key was
        // missing. For example, JSON without "name" leaves result.name at whatever Location()
        // assigned.
        result._type = _type ?: result._type
        // Optional properties check the Set flag instead. With {"address": null}, addressSet is
        // true and address is null, so result.address becomes null; omitting the key keeps the
        // default.
        result.address = if (addressSet) address else result.address
        result.allergen_filter = allergen_filter ?: result.allergen_filter
        result.allow_guest_friends = allow_guest_friends ?: result.allow_guest_friends
        result.chattback_slug = if (chattback_slugSet) chattback_slug else result.chattback_slug
        result.guest_friend_limit = guest_friend_limit ?: result.guest_friend_limit
        result.id = id ?: result.id
        result.limit_reservation_visits = limit_reservation_visits ?: result.limit_reservation_visits
        result.max_future_reservations = if (max_future_reservationsSet) max_future_reservations else result.max_future_reservations
        result.name = name ?: result.name
        result.occupancy = if (occupancySet) occupancy else result.occupancy
        result.reservation_capacity = if (reservation_capacitySet) reservation_capacity else result.reservation_capacity
        result.reservation_cutoff = if (reservation_cutoffSet) reservation_cutoff else result.reservation_cutoff
        result.reservation_interval = if (reservation_intervalSet) reservation_interval else result.reservation_interval
        result.reservation_lead_time = if (reservation_lead_timeSet) reservation_lead_time else result.reservation_lead_time
        result.reservation_max = if (reservation_maxSet) reservation_max else result.reservation_max
        result.reservation_max_visits = if (reservation_max_visitsSet) reservation_max_visits else result.reservation_max_visits
        result.reservation_notes = if (reservation_notesSet) reservation_notes else result.reservation_notes
        result.rockbot_id = if (rockbot_idSet) rockbot_id else result.rockbot_id
        result.same_day_reservations = same_day_reservations ?: result.same_day_reservations
        result.schedules = if (schedulesSet) schedules else result.schedules
        result.show_hours = show_hours ?: result.show_hours
        result.sms_number = if (sms_numberSet) sms_number else result.sms_number
        result.sort_order = if (sort_orderSet) sort_order else result.sort_order
        result.status = if (statusSet) status else result.status
        result.type = if (typeSet) type else result.type
        result.use_reservation_cutoff = use_reservation_cutoff ?: result.use_reservation_cutoff
        result.use_reservation_hours = use_reservation_hours ?: result.use_reservation_hours
        result.use_reservations = use_reservations ?: result.use_reservations
        result.webtrition_version = webtrition_version ?: result.webtrition_version
        return result
    }

    /**
     * Writes all thirty properties, including those still at their defaults, in the same key order
     * as the options table.
     */
    override fun toJson(writer: JsonWriter, value: Location?) {
        // A null Location is refused with NullPointerException rather than being written as JSON
        // null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name call must come directly before its value. For nullable properties the nullSafe
        // adapters emit JSON null, and whether the key then appears in the output depends on the
        // writer's serializeNulls setting.
        writer.name("_type")
        stringAdapter.toJson(writer, value._type)
        writer.name("address")
        nullableAddressAdapter.toJson(writer, value.address)
        writer.name("allergen_filter")
        booleanAdapter.toJson(writer, value.allergen_filter)
        writer.name("allow_guest_friends")
        booleanAdapter.toJson(writer, value.allow_guest_friends)
        writer.name("chattback_slug")
        nullableStringAdapter.toJson(writer, value.chattback_slug)
        writer.name("guest_friend_limit")
        intAdapter.toJson(writer, value.guest_friend_limit)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("limit_reservation_visits")
        booleanAdapter.toJson(writer, value.limit_reservation_visits)
        writer.name("max_future_reservations")
        nullableIntAdapter.toJson(writer, value.max_future_reservations)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("occupancy")
        nullableStringAdapter.toJson(writer, value.occupancy)
        writer.name("reservation_capacity")
        nullableIntAdapter.toJson(writer, value.reservation_capacity)
        writer.name("reservation_cutoff")
        nullableStringAdapter.toJson(writer, value.reservation_cutoff)
        writer.name("reservation_interval")
        nullableDoubleAdapter.toJson(writer, value.reservation_interval)
        writer.name("reservation_lead_time")
        nullableIntAdapter.toJson(writer, value.reservation_lead_time)
        writer.name("reservation_max")
        nullableIntAdapter.toJson(writer, value.reservation_max)
        writer.name("reservation_max_visits")
        nullableIntAdapter.toJson(writer, value.reservation_max_visits)
        writer.name("reservation_notes")
        nullableStringAdapter.toJson(writer, value.reservation_notes)
        writer.name("rockbot_id")
        nullableStringAdapter.toJson(writer, value.rockbot_id)
        writer.name("same_day_reservations")
        booleanAdapter.toJson(writer, value.same_day_reservations)
        writer.name("schedules")
        nullableListOfScheduleAdapter.toJson(writer, value.schedules)
        writer.name("show_hours")
        booleanAdapter.toJson(writer, value.show_hours)
        writer.name("sms_number")
        nullableStringAdapter.toJson(writer, value.sms_number)
        writer.name("sort_order")
        nullableIntAdapter.toJson(writer, value.sort_order)
        writer.name("status")
        nullableSiteStatusAdapter.toJson(writer, value.status)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("use_reservation_cutoff")
        booleanAdapter.toJson(writer, value.use_reservation_cutoff)
        writer.name("use_reservation_hours")
        booleanAdapter.toJson(writer, value.use_reservation_hours)
        writer.name("use_reservations")
        booleanAdapter.toJson(writer, value.use_reservations)
        writer.name("webtrition_version")
        intAdapter.toJson(writer, value.webtrition_version)
        // Closes the object opened by beginObject. Without it the writer would be left inside an
        // unterminated object.
        writer.endObject()
    }
}
