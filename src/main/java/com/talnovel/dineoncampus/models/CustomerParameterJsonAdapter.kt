/*
 * Converts CustomerParameter objects to and from JSON objects with Moshi. fromJson reads the
 * object's keys once and matches each one to options by index. It passes each value to the adapter
 * for its type, then copies the results onto a new CustomerParameter(), so a key missing from the
 * JSON leaves that property at its starting value. toJson writes the same seven keys in a fixed
 * order through the same adapters, which are built once from the constructor's Moshi instance and
 * reused on every call.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("UNCHECKED_CAST")
public class CustomerParameterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CustomerParameter>() {
  /**
   * The index order must match the when branches in fromJson: selectName returns 0 for "_type"
   * through 6 for "welcome_message", and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("_type", "apply_tax", "id",
      "meal_plans", "name", "payment_types", "welcome_message")

  /**
   * Used for _type, id and name; a JSON null for those keys ends in JsonDataException instead of a
   * null property.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.java).nullSafe()

  private val nullableListOfInMealPlanAdapter: JsonAdapter<List<InMealPlan>?> =
      moshi.adapter<List<InMealPlan>?>(Types.newParameterizedType(List::class.java,
      InMealPlan::class.java)).nullSafe()

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java,
      String::class.java)).nullSafe()

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  public override fun fromJson(reader: JsonReader): CustomerParameter {
    var _type: String? = null
    var applyTax: Boolean? = null
    // The _set flags tell a missing key apart from an explicit JSON null for the nullable
    // properties: {"apply_tax": null} sets applyTax_set, so apply_tax becomes null, while leaving
    // apply_tax out keeps the value CustomerParameter() starts with.
    var applyTax_set = false
    var id: String? = null
    var mealPlans: List<InMealPlan>? = null
    var mealPlans_set = false
    var name: String? = null
    var paymentTypes: List<String>? = null
    var paymentTypes_set = false
    var welcomeMessage: String? = null
    var welcomeMessage_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> _type = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value '_type' was null at ${reader.path}")
        1 -> {
          applyTax = nullableBooleanAdapter.fromJson(reader)
          applyTax_set = true
        }
        2 -> id = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        3 -> {
          mealPlans = nullableListOfInMealPlanAdapter.fromJson(reader)
          mealPlans_set = true
        }
        4 -> name = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        5 -> {
          paymentTypes = nullableListOfStringAdapter.fromJson(reader)
          paymentTypes_set = true
        }
        6 -> {
          welcomeMessage = nullableStringAdapter.fromJson(reader)
          welcomeMessage_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue must follow skipName, or the unread value would be read as the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CustomerParameter().apply {
      // Required strings need no flag, since a key that is present can only produce a non-null
      // value; null here means the key was missing.
      this._type = _type ?: this._type
      this.apply_tax = if (applyTax_set) applyTax else this.apply_tax
      this.id = id ?: this.id
      this.meal_plans = if (mealPlans_set) mealPlans else this.meal_plans
      this.name = name ?: this.name
      this.payment_types = if (paymentTypes_set) paymentTypes else this.payment_types
      this.welcome_message = if (welcomeMessage_set) welcomeMessage else this.welcome_message
    }
  }

  public override fun toJson(writer: JsonWriter, value: CustomerParameter?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written even when its value is null; whether the null appears in the output
    // depends on the writer's serializeNulls setting.
    writer.name("_type")
    stringAdapter.toJson(writer, value._type)
    writer.name("apply_tax")
    nullableBooleanAdapter.toJson(writer, value.apply_tax)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("meal_plans")
    nullableListOfInMealPlanAdapter.toJson(writer, value.meal_plans)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("payment_types")
    nullableListOfStringAdapter.toJson(writer, value.payment_types)
    writer.name("welcome_message")
    nullableStringAdapter.toJson(writer, value.welcome_message)
    writer.endObject()
  }

  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("CustomerParameter").append(')') }
}
