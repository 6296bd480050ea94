/*
 * Maps InMealPlan to and from JSON with Moshi using eleven keys. fromJson walks the object key by
 * key and decodes each value through one of eight adapters built from the Moshi instance in the
 * constructor, holding the results in locals. After endObject it creates an InMealPlan and copies
 * in only the values that appeared, so omitted keys keep the defaults declared on InMealPlan.
 * toJson writes all eleven keys back in one fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InMealPlanJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InMealPlan>() {
  /**
   * Each index here equals a branch number in fromJson, for example "sort_order" is 6, so the list
   * and the branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apply_tax",
      "desc", "id", "name", "payment_types", "price", "sort_order",
      "subscription", "subscription_end", "subscription_schedule",
      "subscription_start")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.java).nullSafe()

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java).nonNull()

  /**
   * The parameterized type makes Moshi decode each array element as a String; a JSON null for the
   * whole list yields null.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(
          Types.newParameterizedType(List::class.java, String::class.java)
      ).nullSafe()

  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter<Float?>(Float::class.java).nullSafe()

  /**
   * sort_order and subscription use non-null adapters, so a JSON null for either fails with
   * JsonDataException.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java).nonNull()

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.java).nonNull()

  /**
   * Nested schedule objects are delegated to whatever adapter Moshi resolves for
   * InMealPlanSubscriptionSchedule.
   */
  private val nullableInMealPlanSubscriptionScheduleAdapter: JsonAdapter<InMealPlanSubscriptionSchedule?> =
      moshi.adapter<InMealPlanSubscriptionSchedule?>(InMealPlanSubscriptionSchedule::class.java).nullSafe()

  override fun toString(): String = "GeneratedJsonAdapter(InMealPlan)"

  /**
   * Duplicate keys are all decoded in turn, so the last occurrence decides the field.
   */
  override fun fromJson(reader: JsonReader): InMealPlan {
    var apply_tax: Boolean? = null
    var desc: String? = null
    var id: String? = null
    var name: String? = null
    var payment_types: List<String>? = null
    var price: Float? = null
    var sort_order: Int? = null
    var subscription: Boolean? = null
    var subscription_end: String? = null
    var subscription_schedule: InMealPlanSubscriptionSchedule? = null
    var subscription_start: String? = null
    // Flags exist only for nullable fields, where a null local alone cannot show whether the key
    // was present. For example {"desc": null} clears desc, while an absent "desc" keeps it.
    var apply_tax_set = false
    var desc_set = false
    var payment_types_set = false
    var price_set = false
    var subscription_end_set = false
    var subscription_schedule_set = false
    var subscription_start_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          apply_tax = nullableBooleanAdapter.fromJson(reader)
          apply_tax_set = true
        }
        1 -> {
          desc = nullableStringAdapter.fromJson(reader)
          desc_set = true
        }
        // id and name reject JSON null, while an absent key keeps the empty-string default.
        2 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        3 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        4 -> {
          payment_types = nullableListOfStringAdapter.fromJson(reader)
          payment_types_set = true
        }
        5 -> {
          price = nullableFloatAdapter.fromJson(reader)
          price_set = true
        }
        6 -> sort_order = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'sort_order' was null at ${reader.path}")
        // subscription has no set flag, since its local can only be null when the key is missing.
        7 -> {
          subscription = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'subscription' was null at ${reader.path}")
        }
        8 -> {
          subscription_end = nullableStringAdapter.fromJson(reader)
          subscription_end_set = true
        }
        9 -> {
          subscription_schedule = nullableInMealPlanSubscriptionScheduleAdapter.fromJson(
              reader)
          subscription_schedule_set = true
        }
        10 -> {
          subscription_start = nullableStringAdapter.fromJson(reader)
          subscription_start_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys, reported as -1, are skipped with their values so later keys still parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Worked case: {"id":"a","price":null} gives id "a" and price null, because its flag is set.
    // sort_order 0 and subscription false come from the defaults.
    return InMealPlan().apply {
      this.apply_tax = if (apply_tax_set) apply_tax else this.apply_tax
      this.desc = if (desc_set) desc else this.desc
      this.id = id ?: this.id
      this.name = name ?: this.name
      this.payment_types = if (payment_types_set) payment_types else this.payment_types
      this.price = if (price_set) price else this.price
      this.sort_order = sort_order ?: this.sort_order
      this.subscription = subscription ?: this.subscription
      this.subscription_end = if (subscription_end_set) subscription_end else this.subscription_end
      this.subscription_schedule = if (subscription_schedule_set) subscription_schedule else this.subscription_schedule
      this.subscription_start = if (subscription_start_set) subscription_start else this.subscription_start
    }
  }

  /**
   * Passing null throws NullPointerException, so nullable call sites must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: InMealPlan?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All eleven keys are written every time, and the nullable fields are passed to their
    // null-safe adapters.
    writer.beginObject()
    writer.name("apply_tax")
    nullableBooleanAdapter.toJson(writer, value.apply_tax)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value.desc)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("payment_types")
    nullableListOfStringAdapter.toJson(writer, value.payment_types)
    writer.name("price")
    nullableFloatAdapter.toJson(writer, value.price)
    writer.name("sort_order")
    intAdapter.toJson(writer, value.sort_order)
    writer.name("subscription")
    booleanAdapter.toJson(writer, value.subscription)
    writer.name( "subscription_end")
    nullableStringAdapter.toJson(writer, value.subscription_end)
    writer.name("subscription_schedule")
    nullableInMealPlanSubscriptionScheduleAdapter.toJson(writer,
        value.subscription_schedule)
    writer.name("subscription_start")
    nullableStringAdapter.toJson(writer, value.subscription_start)
    writer.endObject()
  }
}
