/*
 * Converts between JSON objects and Slot instances for Moshi. fromJson reads keys in any order
 * into nullable locals, then copies only the keys that were present onto a fresh Slot(). toJson
 * writes all nine properties back under the same key names. The options table and the when
 * branches in fromJson must stay in step, because each position in options is the branch number
 * that handles that key.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SlotJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Slot>() {
  /**
   * selectName returns a name's position in this list, so inserting or reordering a name means
   * renumbering every branch in fromJson. Two names, location_max_by_user and taken_by_user, are
   * snake case and are read into camel-case locals.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("beforeOpen",
      "count", "hour", "location_max_by_user", "minutes", "parentGroup", "parentGroupInt",
      "taken", "taken_by_user")

  /**
   * nonNull() makes a JSON null for a boolean key fail with JsonDataException instead of yielding
   * null; the int and string adapters below behave the same way.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.java).nonNull()

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java).nonNull()

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java).nonNull()

  /**
   * Each local stays null until its key is seen, so null here means the key was absent, and a
   * repeated key keeps its last value. Example: {"hour":12,"minutes":30,"x":1} sets hour to 12
   * through branch 2 and minutes to 30 through branch 4, skips x through -1, and leaves the other
   * seven properties at whatever Slot() sets.
   */
  override fun fromJson(reader: JsonReader): Slot {
    var beforeOpen: Boolean? = null
    var count: Int? = null
    var hour: Int? = null
    var locationMaxByUser: Int? = null
    var minutes: Int? = null
    var parentGroup: String? = null
    var parentGroupInt: Int? = null
    var taken: Int? = null
    var takenByUser: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> beforeOpen = booleanAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'beforeOpen' was null at ${reader.path}")
        1 -> count = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'count' was null at ${reader.path}")
        2 -> hour = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'hour' was null at ${reader.path}")
        3 -> locationMaxByUser = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'location_max_by_user' was null at ${reader.path}")
        4 -> minutes = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'minutes' was null at ${reader.path}")
        5 -> parentGroup = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'parentGroup' was null at ${reader.path}")
        6 -> parentGroupInt = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'parentGroupInt' was null at ${reader.path}")
        7 -> taken = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'taken' was null at ${reader.path}")
        8 -> takenByUser = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'taken_by_user' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName does not consume an unmatched name, so the name is skipped first and then
          // its value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys fall back to the property's own initial value from Slot(), so a missing field
    // never becomes null here.
    val result = Slot().apply {
      this.beforeOpen = beforeOpen ?: this.beforeOpen
      this.count = count ?: this.count
      this.hour = hour ?: this.hour
      this.location_max_by_user = locationMaxByUser ?: this.location_max_by_user
      this.minutes = minutes ?: this.minutes
      this.parentGroup = parentGroup ?: this.parentGroup
      this.parentGroupInt = parentGroupInt ?: this.parentGroupInt
      this.taken = taken ?: this.taken
      this.taken_by_user = takenByUser ?: this.taken_by_user
    }
    return result
  }

  /**
   * All nine keys are written every time in a fixed order, so a Slot read from JSON that lacked
   * some keys is written back with its Slot() defaults in their place. A null Slot is rejected, so
   * callers that need null must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: Slot?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("beforeOpen")
    booleanAdapter.toJson(writer, value.beforeOpen)
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.name("hour")
    intAdapter.toJson(writer, value.hour)
    writer.name("location_max_by_user")
    intAdapter.toJson(writer, value.location_max_by_user)
    writer.name("minutes")
    intAdapter.toJson(writer, value.minutes)
    writer.name("parentGroup")
    stringAdapter.toJson(writer, value.parentGroup)
    writer.name("parentGroupInt")
    intAdapter.toJson(writer, value.parentGroupInt)
    writer.name("taken")
    intAdapter.toJson(writer, value.taken)
    writer.name("taken_by_user")
    intAdapter.toJson(writer, value.taken_by_user)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(Slot)"
  }
}
