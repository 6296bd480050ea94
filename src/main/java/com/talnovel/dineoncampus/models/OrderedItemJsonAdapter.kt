/*
 * Reads and writes OrderedItem as a JSON object for Moshi, using a fixed list of seventeen key
 * names. fromJson walks the object's keys and matches each one by position against the options
 * table. It decodes each value with a delegate adapter for that value's type and records whether
 * the key appeared. It then builds a default OrderedItem and overwrites only the properties whose
 * keys were present. toJson writes every property under the same names through the same delegate
 * adapters.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Delegate adapters are looked up once from the given Moshi instance at construction and reused by
 * every fromJson and toJson call.
 */
class OrderedItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OrderedItem>() {
  /**
   * selectName returns a key's position in this list, so the order here must match the branch
   * numbers 0 to 16 in fromJson. Reordering or inserting a name without renumbering would send
   * values to the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cyp",
      "cyp_db", "cyp_db_price", "cyp_swipe_price", "cyp_swipes", "db", "db_amount", "id", "plan",
      "plan_desc", "plan_name", "plan_price", "promo_adj", "promo_code", "promo_id", "promo_type",
      "promo_value")

  /**
   * The nullSafe wrappers let a JSON null decode to a Kotlin null and let a null property be
   * written as JSON null instead of failing.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.java).nullSafe()

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.java).nullSafe()

  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter(Float::class.java).nullSafe()

  /**
   * nonNull makes a JSON null for id fail with JsonDataException rather than produce a null
   * String.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java).nullSafe()

  private val nullableOrderItemPromoIdAdapter: JsonAdapter<OrderItemPromoId?> =
      moshi.adapter(OrderItemPromoId::class.java).nullSafe()

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): OrderedItem? {
    // Locals start as null, so a null here cannot by itself tell an absent key from an explicit
    // JSON null; the _set flags below record that difference.
    var cyp: Boolean? = null
    var cyp_db: Double? = null
    var cyp_db_price: Double? = null
    var cyp_swipe_price: Double? = null
    var cyp_swipes: Float? = null
    var db: Boolean? = null
    var db_amount: Double? = null
    var id: String? = null
    var plan: Boolean? = null
    var plan_desc: String? = null
    var plan_name: String? = null
    var plan_price: Double? = null
    var promo_adj: String? = null
    var promo_code: String? = null
    var promo_id: OrderItemPromoId? = null
    var promo_type: String? = null
    var promo_value: Int? = null
    reader.beginObject()
    // Each flag turns true once its key is read, even if the value was null. For example, {"plan":
    // null} sets plan_set and later overwrites OrderedItem's default plan with null, whereas
    // omitting plan keeps the default. id has no flag because a successful read never leaves it
    // null.
    var cyp_set = false
    var cyp_db_set = false
    var cyp_db_price_set = false
    var cyp_swipe_price_set = false
    var cyp_swipes_set = false
    var db_set = false
    var db_amount_set = false
    var plan_set = false
    var plan_desc_set = false
    var plan_name_set = false
    var plan_price_set = false
    var promo_adj_set = false
    var promo_code_set = false
    var promo_id_set = false
    var promo_type_set = false
    var promo_value_set = false
    while (reader.hasNext()) {
      // A result of -1 means the key is not in options.
      when (reader.selectName(options)) {
        0 -> {
          cyp = nullableBooleanAdapter.fromJson(reader)
          cyp_set = true
        }
        1 -> {
          cyp_db = nullableDoubleAdapter.fromJson(reader)
          cyp_db_set = true
        }
        2 -> {
          cyp_db_price = nullableDoubleAdapter.fromJson(reader)
          cyp_db_price_set = true
        }
        3 -> {
          cyp_swipe_price = nullableDoubleAdapter.fromJson(reader)
          cyp_swipe_price_set = true
        }
        4 -> {
          cyp_swipes = nullableFloatAdapter.fromJson(reader)
          cyp_swipes_set = true
        }
        5 -> {
          db = nullableBooleanAdapter.fromJson(reader)
          db_set = true
        }
        6 -> {
          db_amount = nullableDoubleAdapter.fromJson(reader)
          db_amount_set = true
        }
        7 -> {
          id = stringAdapter.fromJson(reader)
          // This guard narrows the type for Kotlin, and a null id ends the parse with the reader's
          // path in the message.
          if (id == null) {
            throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
          }
        }
        8 -> {
          plan = nullableBooleanAdapter.fromJson(reader)
          plan_set = true
        }
        9 -> {
          plan_desc = nullableStringAdapter.fromJson(reader)
          plan_desc_set = true
        }
        10 -> {
          plan_name = nullableStringAdapter.fromJson(reader)
          plan_name_set = true
        }
        11 -> {
          plan_price = nullableDoubleAdapter.fromJson(reader)
          plan_price_set = true
        }
        12 -> {
          promo_adj = nullableStringAdapter.fromJson(reader)
          promo_adj_set = true
        }
        13 -> {
          promo_code = nullableStringAdapter.fromJson(reader)
          promo_code_set = true
        }
        14 -> {
          promo_id = nullableOrderItemPromoIdAdapter.fromJson(reader)
          promo_id_set = true
        }
        15 -> {
          promo_type = nullableStringAdapter.fromJson(reader)
          promo_type_set = true
        }
        16 -> {
          promo_value = nullableIntAdapter.fromJson(reader)
          promo_value_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed. skipName consumes the key and skipValue consumes its whole
          // value, including nested objects or arrays, so the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    // endObject expects every member to be consumed, and the loop above guarantees that.
    reader.endObject()
    // Property defaults from OrderedItem's no-argument constructor act as the fallbacks for keys
    // missing from the JSON.
    val result = OrderedItem().apply {
      this.cyp = if (cyp_set) cyp else this.cyp
      this.cyp_db = if (cyp_db_set) cyp_db else this.cyp_db
      this.cyp_db_price = if (cyp_db_price_set) cyp_db_price else this.cyp_db_price
      this.cyp_swipe_price = if (cyp_swipe_price_set) cyp_swipe_price else this.cyp_swipe_price
      this.cyp_swipes = if (cyp_swipes_set) cyp_swipes else this.cyp_swipes
      this.db = if (db_set) db else this.db
      this.db_amount = if (db_amount_set) db_amount else this.db_amount
      // An absent id leaves the default in place; because a read id is never null, the elvis
      // operator stands in for a flag.
      this.id = id ?: this.id
      this.plan = if (plan_set) plan else this.plan
      this.plan_desc = if (plan_desc_set) plan_desc else this.plan_desc
      this.plan_name = if (plan_name_set) plan_name else this.plan_name
      this.plan_price = if (plan_price_set) plan_price else this.plan_price
      this.promo_adj = if (promo_adj_set) promo_adj else this.promo_adj
      this.promo_code = if (promo_code_set) promo_code else this.promo_code
      this.promo_id = if (promo_id_set) promo_id else this.promo_id
      this.promo_type = if (promo_type_set) promo_type else this.promo_type
      this.promo_value = if (promo_value_set) promo_value else this.promo_value
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value: OrderedItem?) {
    // This adapter rejects a null value itself, so callers that may pass null need the nullSafe
    // wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Properties are written in the same order as the options list. Null values go through the
    // nullable delegates, and whether their names appear in the output depends on the writer's
    // serializeNulls setting.
    writer.name("cyp")
    nullableBooleanAdapter.toJson(writer, value.cyp)
    writer.name("cyp_db")
    nullableDoubleAdapter.toJson(writer, value.cyp_db)
    writer.name("cyp_db_price")
    nullableDoubleAdapter.toJson(writer, value.cyp_db_price)
    writer.name("cyp_swipe_price")
    nullableDoubleAdapter.toJson(writer, value.cyp_swipe_price)
    writer.name("cyp_swipes")
    nullableFloatAdapter.toJson(writer, value.cyp_swipes)
    writer.name("db")
    nullableBooleanAdapter.toJson(writer, value.db)
    writer.name("db_amount")
    nullableDoubleAdapter.toJson(writer, value.db_amount)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("plan")
    nullableBooleanAdapter.toJson(writer, value.plan)
    writer.name("plan_desc")
    nullableStringAdapter.toJson(writer, value.plan_desc)
    writer.name("plan_name")
    nullableStringAdapter.toJson(writer, value.plan_name)
    writer.name("plan_price")
    nullableDoubleAdapter.toJson(writer, value.plan_price)
    writer.name("promo_adj")
    nullableStringAdapter.toJson(writer, value.promo_adj)
    writer.name("promo_code")
    nullableStringAdapter.toJson(writer, value.promo_code)
    writer.name("promo_id")
    nullableOrderItemPromoIdAdapter.toJson(writer, value.promo_id)
    writer.name("promo_type")
    nullableStringAdapter.toJson(writer, value.promo_type)
    writer.name("promo_value")
    nullableIntAdapter.toJson(writer, value.promo_value)
    writer.endObject()
  }

  /**
   * Moshi uses this label when it describes the adapter, for example in debugging output.
   */
  override fun toString(): String = "GeneratedJsonAdapter(OrderedItem)"
}
