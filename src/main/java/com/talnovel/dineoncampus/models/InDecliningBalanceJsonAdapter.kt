/*
 * Converts InDecliningBalance objects to and from JSON objects with Moshi, using seventeen keys.
 * fromJson reads the object once. Each key is matched through the options table to a branch that
 * decodes its value with one of five field adapters, and the result is kept in a local variable.
 * Those adapters are built from the Moshi instance at construction and reused on every call. Only
 * after endObject does it create a fresh InDecliningBalance and copy the locals in, so a key the
 * JSON omits leaves the object's own default. toJson writes all seventeen keys in one fixed order
 * with the same adapters.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InDecliningBalanceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InDecliningBalance>() {
  /**
   * Position in this list is the number selectName returns, so "bonus" is 0 and "rule_type" is 16.
   * The branches in fromJson depend on this order, so adding or moving a name means renumbering
   * them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bonus",
      "discount", "grad_bonus", "grad_bonus_interval", "grad_discount",
      "grad_discount_interval", "id", "is_bonus", "is_discount", "is_grad_bonus",
      "is_grad_discount", "max_grad_bonus", "max_grad_discount",
      "minimum_purchase", "name", "requires_plan", "rule_type")

  /**
   * Nullable adapters accept a JSON null and return null instead of failing; they serve the fields
   * where null is a legal value.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.java).nullSafe()

  /**
   * Non-null adapters reject a JSON null; fromJson also turns a null result into a
   * JsonDataException naming the field and the reader path.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java).nonNull()

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.java).nullSafe()

  /**
   * minimum_purchase alone is decoded as Float; every other numeric key in this adapter goes
   * through the Double adapter.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter<Float?>(Float::class.java).nullSafe()

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.java).nonNull()

  override fun toString(): String = "GeneratedJsonAdapter(InDecliningBalance)"

  /**
   * Reads exactly one JSON object and leaves the reader after its closing brace. It fails with
   * JsonDataException when id, name, requires_plan or rule_type is JSON null.
   */
  override fun fromJson(reader: JsonReader): InDecliningBalance {
    var bonus: Double? = null
    var discount: Double? = null
    var grad_bonus: Double? = null
    var grad_bonus_interval: Double? = null
    var grad_discount: Double? = null
    var grad_discount_interval: Double? = null
    var id: String? = null
    var is_bonus: Boolean? = null
    var is_discount: Boolean? = null
    var is_grad_bonus: Boolean? = null
    var is_grad_discount: Boolean? = null
    var max_grad_bonus: Double? = null
    var max_grad_discount: Double? = null
    var minimum_purchase: Float? = null
    var name: String? = null
    // One flag per nullable field records that its key appeared. This is the only way to tell an
    // explicit null from an absent key, since both leave the local null.
    var bonusSet = false
    var discountSet = false
    var grad_bonus_set = false
    var grad_bonus_interval_set = false
    var grad_discount_set = false
    var grad_discount_interval_set = false
    var is_bonus_set = false
    var is_discount_set = false
    var is_grad_bonus_set = false
    var is_grad_discount_set = false
    var max_grad_bonus_set = false
    var max_grad_discount_set = false
    var minimum_purchase_set = false
    // requires_plan and rule_type need no flag: their locals can only stay null when the key was
    // absent, because a JSON null throws.
    var requires_plan: Boolean? = null
    var rule_type: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, each occurrence is decoded and the later value wins.
      when (reader.selectName(options)) {
        0 -> {
          bonus = nullableDoubleAdapter.fromJson(reader)
          bonusSet = true
        }
        1 -> {
          discount = nullableDoubleAdapter.fromJson(reader)
          discountSet = true
        }
        2 -> {
          grad_bonus = nullableDoubleAdapter.fromJson(reader)
          grad_bonus_set = true
        }
        3 -> {
          grad_bonus_interval = nullableDoubleAdapter.fromJson(reader)
          grad_bonus_interval_set = true
        }
        4 -> {
          grad_discount = nullableDoubleAdapter.fromJson(reader)
          grad_discount_set = true
        }
        5 -> {
          grad_discount_interval = nullableDoubleAdapter.fromJson(reader)
          grad_discount_interval_set = true
        }
        // For example {"id": null} stops here with a message containing the path $.id, while a
        // missing "id" key keeps the constructed default.
        6 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        7 -> {
          is_bonus = nullableBooleanAdapter.fromJson(reader)
          is_bonus_set = true
        }
        8 -> {
          is_discount = nullableBooleanAdapter.fromJson(reader)
          is_discount_set = true
        }
        9 -> {
          is_grad_bonus = nullableBooleanAdapter.fromJson(reader)
          is_grad_bonus_set = true
        }
        10 -> {
          is_grad_discount = nullableBooleanAdapter.fromJson(reader)
          is_grad_discount_set = true
        }
        11 -> {
          max_grad_bonus = nullableDoubleAdapter.fromJson(reader)
          max_grad_bonus_set = true
        }
        12 -> {
          max_grad_discount = nullableDoubleAdapter.fromJson(reader)
          max_grad_discount_set = true
        }
        13 -> {
          minimum_purchase = nullableFloatAdapter.fromJson(reader)
          minimum_purchase_set = true
        }
        14 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        15 -> requires_plan = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'requires_plan' was null at ${reader.path}")
        16 -> rule_type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'rule_type' was null at ${reader.path}")
        -1 -> {
          // Unknown keys come back as -1. Both the name and its whole value, nested objects
          // included, are skipped so the loop stays aligned on the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Defaults come from the no-argument constructor, and each field is overwritten only when its
    // key was seen. Worked case: {"bonus": null} sets bonusSet, so bonus becomes null, while {}
    // leaves bonus as constructed.
    return InDecliningBalance().apply {
      this.bonus = if (bonusSet) bonus else this.bonus
      this.discount = if (discountSet) discount else this.discount
      this.grad_bonus = if (grad_bonus_set) grad_bonus else this.grad_bonus
      this.grad_bonus_interval = if (grad_bonus_interval_set) grad_bonus_interval else this.grad_bonus_interval
      this.grad_discount = if (grad_discount_set) grad_discount else this.grad_discount
      this.grad_discount_interval = if (grad_discount_interval_set) grad_discount_interval else this.grad_discount_interval
      // Non-null fields fall back with the elvis operator instead of a flag, because a null local
      // here always means the key was missing.
      this.id = id ?: this.id
      this.is_bonus = if (is_bonus_set) is_bonus else this.is_bonus
      this.is_discount = if (is_discount_set) is_discount else this.is_discount
      this.is_grad_bonus = if (is_grad_bonus_set) is_grad_bonus else this.is_grad_bonus
      this.is_grad_discount = if (is_grad_discount_set) is_grad_discount else this.is_grad_discount
      this.max_grad_bonus = if (max_grad_bonus_set) max_grad_bonus else this.max_grad_bonus
      this.max_grad_discount = if (max_grad_discount_set) max_grad_discount else this.max_grad_discount
      this.minimum_purchase = if (minimum_purchase_set) minimum_purchase else this.minimum_purchase
      this.name = name ?: this.name
      this.requires_plan = requires_plan ?: this.requires_plan
      this.rule_type = rule_type ?: this.rule_type
    }
  }

  /**
   * A null value throws NullPointerException instead of writing JSON null. Callers that may pass
   * null must use this adapter's nullSafe() wrapper.
   */
  override fun toJson(writer: JsonWriter, value: InDecliningBalance?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on every call, in the order of the options table and with the same
    // adapter the reader uses for it. As a result, output read back through fromJson lands in the
    // same fields.
    writer.beginObject()
    writer.name("bonus")
    nullableDoubleAdapter.toJson(writer, value.bonus)
    writer.name("discount")
    nullableDoubleAdapter.toJson(writer, value.discount)
    writer.name("grad_bonus")
    nullableDoubleAdapter.toJson(writer, value.grad_bonus)
    writer.name("grad_bonus_interval")
    nullableDoubleAdapter.toJson(writer, value.grad_bonus_interval)
    writer.name("grad_discount")
    nullableDoubleAdapter.toJson(writer, value.grad_discount)
    writer.name("grad_discount_interval")
    nullableDoubleAdapter.toJson(writer, value.grad_discount_interval)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("is_bonus")
    nullableBooleanAdapter.toJson(writer, value.is_bonus)
    writer.name("is_discount")
    nullableBooleanAdapter.toJson(writer, value.is_discount)
    writer.name("is_grad_bonus")
    nullableBooleanAdapter.toJson(writer, value.is_grad_bonus)
    writer.name("is_grad_discount")
    nullableBooleanAdapter.toJson(writer, value.is_grad_discount)
    writer.name("max_grad_bonus")
    nullableDoubleAdapter.toJson(writer, value.max_grad_bonus)
    writer.name("max_grad_discount")
    nullableDoubleAdapter.toJson(writer, value.max_grad_discount)
    writer.name("minimum_purchase")
    nullableFloatAdapter.toJson(writer, value.minimum_purchase)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("requires_plan")
    booleanAdapter.toJson(writer, value.requires_plan)
    writer.name("rule_type")
    stringAdapter.toJson(writer, value.rule_type)
    writer.endObject()
  }
}
