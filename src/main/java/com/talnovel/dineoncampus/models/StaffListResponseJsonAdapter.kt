/*
 * Converts StaffListResponse to and from a JSON object that has a "staff" list of StaffMember and
 * a "status" string. Each list element is handed to the adapter Moshi supplies for StaffMember.
 * fromJson reads the keys in any order into local variables. It then copies them onto a new
 * StaffListResponse, so a key missing from the input keeps that class's default.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StaffListResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StaffListResponse>() {
    /**
     * The position of a name in this list is the case number that selectName returns below, so
     * keep the two in step when adding keys.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("staff", "status")

    private val nullableListOfStaffMemberAdapter: JsonAdapter<List<StaffMember>?> =
        moshi.adapter<List<StaffMember>?>(Types.newParameterizedType(List::class.java,
            StaffMember::class.java))
            .nullSafe()

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java).nonNull()

    override fun toJson(writer: JsonWriter, value: StaffListResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("staff")
        nullableListOfStaffMemberAdapter.toJson(writer, value.staff)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): StaffListResponse {
        // staffSet separates an explicit JSON null for staff, which is stored, from a missing key,
        // which leaves the default in place.
        var staffSet = false
        var staff: List<StaffMember>? = null
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    staff = nullableListOfStaffMemberAdapter.fromJson(reader)
                    staffSet = true
                }
                1 -> {
                    // A JSON null for status fails the parse with JsonDataException instead of
                    // keeping the default.
                    status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'status' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName does not consume a name it fails to match, so skipName must run
                    // first; this call then drops the value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StaffListResponse().apply {
            this.staff = if (staffSet) staff else this.staff
            this.status = status ?: this.status
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(${StaffListResponse::class.java.simpleName})"
}
