/*
 * Converts a Site between a flat JSON object of 25 keys and the mutable Site model. The names in
 * options, the local variables in fromJson, the "_set" flags and the write order in toJson all
 * line up by position, so a key has to be added or moved in all four places together. Reading
 * stores each value in a local variable and only copies it onto a fresh Site() once the whole
 * object is consumed. Keys that never appear keep the model's defaults, and unknown keys are
 * skipped. address, brand_color and "reservations?" may be null. A null under any other key fails
 * the read with JsonDataException.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SiteJsonAdapter(moshi: Moshi) : JsonAdapter<Site>() {
  /**
   * The index of each name is the case number in fromJson, for example "id" is 11, "unit_id" is 22
   * and "webtrition_version" is 24. "reservations?" includes the question mark, so only that exact
   * key matches. A plain "reservations" key falls into the unknown branch and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("active", "address", "allergen_card",
      "allergen_filter", "avoiding_gluten", "brand_color", "custom_allergens",
      "display_allergens", "food_insecurity", "howgood_icons", "howgood_icons_new", "id", "live",
      "meal_plan_subscriptions", "mobile_transactions", "name", "recurring_billing",
      "reservations?", "rockbot", "shop_link", "show_staff", "sms", "unit_id", "visa_installments",
      "webtrition_version")

  /**
   * Because of nonNull(), a JSON null read through this adapter raises JsonDataException instead
   * of producing a null Boolean. Writing a null through it also fails.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  /**
   * nullSafe() lets a JSON null pass through as a Kotlin null for address, so that field may be
   * cleared.
   */
  private val nullableAddressAdapter: JsonAdapter<Address?> = moshi.adapter(Address::class.java).nullSafe()

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()

  /**
   * Used for id and name, which may not be null, while nullableStringAdapter serves brand_color.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java).nullSafe()

  /**
   * unit_id is read as a Long and webtrition_version as an Int. A number that does not fit the
   * target type makes the reader throw rather than truncate.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java).nonNull()

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  override fun toString(): String = "GeneratedJsonAdapter(Site)"

  /**
   * The locals start as null, so null alone cannot tell "absent" from "present". The matching
   * "_set" flag records whether the key was read at all.
   */
  override fun fromJson(reader: JsonReader): Site {
    var active: Boolean? = null
    var address: Address? = null
    var allergenCard: Boolean? = null
    var allergenFilter: Boolean? = null
    var avoidingGluten: Boolean? = null
    var brandColor: String? = null
    var customAllergens: Boolean? = null
    var displayAllergens: Boolean? = null
    var foodInsecurity: Boolean? = null
    var howGoodIcons: Boolean? = null
    var howGoodIconsNew: Boolean? = null
    var id: String? = null
    var live: Boolean? = null
    var mealPlanSubscriptions: Boolean? = null
    var mobileTransactions: Boolean? = null
    var name: String? = null
    var recurringBilling: Boolean? = null
    var reservations: Boolean? = null
    var rockbot: Boolean? = null
    var shopLink: Boolean? = null
    var showStaff: Boolean? = null
    var sms: Boolean? = null
    var unitId: Long? = null
    var visaInstallments: Boolean? = null
    var webtritionVersion: Int? = null
    // A flag turns true only after its value has been read successfully. For required keys that
    // means the local is never null once its flag is set.
    var active_set = false
    var address_set = false
    var allergenCard_set = false
    var allergenFilter_set = false
    var avoidingGluten_set = false
    var brandColor_set = false
    var customAllergens_set = false
    var displayAllergens_set = false
    var foodInsecurity_set = false
    var howGoodIcons_set = false
    var howGoodIconsNew_set = false
    var id_set = false
    var live_set = false
    var mealPlanSubscriptions_set = false
    var mobileTransactions_set = false
    var name_set = false
    var recurringBilling_set = false
    var reservations_set = false
    var rockbot_set = false
    var shopLink_set = false
    var showStaff_set = false
    var sms_set = false
    var unitId_set = false
    var visaInstallments_set = false
    var webtritionVersion_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches the next key against options and returns its index. It returns -1 for
      // any key not in the list.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here aborts the whole parse, and the exception message carries the reader
          // path of the bad value.
          active = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'active' was null at ${reader.path}")
          active_set = true
        }
        1 -> {
          // Address is parsed by whichever adapter the Moshi instance supplies for Address.
          address = nullableAddressAdapter.fromJson(reader)
          address_set = true
        }
        2 -> {
          allergenCard = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'allergen_card' was null at ${reader.path}")
          allergenCard_set = true
        }
        3 -> {
          allergenFilter = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'allergen_filter' was null at ${reader.path}")
          allergenFilter_set = true
        }
        4 -> {
          avoidingGluten = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'avoiding_gluten' was null at ${reader.path}")
          avoidingGluten_set = true
        }
        5 -> {
          // A JSON null for brand_color sets the field to null instead of failing.
          brandColor = nullableStringAdapter.fromJson(reader)
          brandColor_set = true
        }
        6 -> {
          customAllergens = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'custom_allergens' was null at ${reader.path}")
          customAllergens_set = true
        }
        7 -> {
          displayAllergens = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'displayAllergens' was null at ${reader.path}")
          displayAllergens_set = true
        }
        8 -> {
          foodInsecurity = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'food_insecurity' was null at ${reader.path}")
          foodInsecurity_set = true
        }
        9 -> {
          howGoodIcons = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'howGoodIcons' was null at ${reader.path}")
          howGoodIcons_set = true
        }
        10 -> {
          howGoodIconsNew = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'howGoodIconsNew' was null at ${reader.path}")
          howGoodIconsNew_set = true
        }
        11 -> {
          // For example, "id":"abc" stores "abc", while "id":null throws.
          id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
          id_set = true
        }
        12 -> {
          live = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'live' was null at ${reader.path}")
          live_set = true
        }
        13 -> {
          mealPlanSubscriptions = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'meal_plan_subscriptions' was null at ${reader.path}")
          mealPlanSubscriptions_set = true
        }
        14 -> {
          mobileTransactions = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'mobile_transactions' was null at ${reader.path}")
          mobileTransactions_set = true
        }
        15 -> {
          name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
          name_set = true
        }
        16 -> {
          recurringBilling = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'recurring_billing' was null at ${reader.path}")
          recurringBilling_set = true
        }
        17 -> {
          // The only Boolean key that accepts null. A JSON null here sets reservations to null on
          // the result.
          reservations = nullableBooleanAdapter.fromJson(reader)
          reservations_set = true
        }
        18 -> {
          rockbot = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'rockbot' was null at ${reader.path}")
          rockbot_set = true
        }
        19 -> {
          shopLink = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shop_link' was null at ${reader.path}")
          shopLink_set = true
        }
        20 -> {
          showStaff = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'showStaff' was null at ${reader.path}")
          showStaff_set = true
        }
        21 -> {
          sms = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'sms' was null at ${reader.path}")
          sms_set = true
        }
        22 -> {
          // For example, "unit_id":42 is stored as 42L.
          unitId = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'unit_id' was null at ${reader.path}")
          unitId_set = true
        }
        23 -> {
          visaInstallments = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'visaInstallments' was null at ${reader.path}")
          visaInstallments_set = true
        }
        24 -> {
          webtritionVersion = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'webtrition_version' was null at ${reader.path}")
          webtritionVersion_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including a nested object or array, so the loop
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    // endObject requires that every key of the object has been consumed, which the loop above
    // ensures.
    reader.endObject()
    // Site() supplies the starting state, so any key missing from the JSON keeps the value set by
    // that constructor.
    val result = Site()
    if (active_set) {
      // The !! cannot fail here, because active_set is true only after a non-null value was
      // stored.
      result.active = active!!
    }
    if (address_set) {
      // Nullable fields are copied as they are, so an explicit null replaces the default.
      result.address = address
    }
    if (allergenCard_set) {
      result.allergen_card = allergenCard!!
    }
    if (allergenFilter_set) {
      result.allergen_filter = allergenFilter!!
    }
    if (avoidingGluten_set) {
      result.avoiding_gluten = avoidingGluten!!
    }
    if (brandColor_set) {
      result.brand_color = brandColor
    }
    if (customAllergens_set) {
      result.custom_allergens = customAllergens!!
    }
    if (displayAllergens_set) {
      result.displayAllergens = displayAllergens!!
    }
    if (foodInsecurity_set) {
      result.food_insecurity = foodInsecurity!!
    }
    if (howGoodIcons_set) {
      result.howGoodIcons = howGoodIcons!!
    }
    if (howGoodIconsNew_set) {
      result.howGoodIconsNew = howGoodIconsNew!!
    }
    if (id_set) {
      result.id = id!!
    }
    if (live_set) {
      result.live = live!!
    }
    if (mealPlanSubscriptions_set) {
      result.meal_plan_subscriptions = mealPlanSubscriptions!!
    }
    if (mobileTransactions_set) {
      result.mobile_transactions = mobileTransactions!!
    }
    if (name_set) {
      result.name = name!!
    }
    if (recurringBilling_set) {
      result.recurring_billing = recurringBilling!!
    }
    if (reservations_set) {
      // With the flag set, null from the JSON is assigned, while an absent key leaves the default
      // in place.
      result.reservations = reservations
    }
    if (rockbot_set) {
      result.rockbot = rockbot!!
    }
    if (shopLink_set) {
      result.shop_link = shopLink!!
    }
    if (showStaff_set) {
      result.showStaff = showStaff!!
    }
    if (sms_set) {
      result.sms = sms!!
    }
    if (unitId_set) {
      result.unit_id = unitId!!
    }
    if (visaInstallments_set) {
      result.visaInstallments = visaInstallments!!
    }
    if (webtritionVersion_set) {
      result.webtrition_version = webtritionVersion!!
    }
    // If a key appears twice, the later value wins, because each branch simply overwrites its
    // local.
    return result
  }

  override
      /**
       * Writes all 25 keys in the same order as options, using the same adapters as reading does.
       * A null in a field written through a nonNull() adapter makes the write throw.
       */
      fun toJson(writer: JsonWriter, value: Site?) {
    // Callers that may pass null must wrap this adapter in nullSafe() first.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("active")
    booleanAdapter.toJson(writer, value.active)
    writer.name("address")
    // A null address is handed to the writer as JSON null, and the writer's serializeNulls setting
    // decides whether that key is emitted.
    nullableAddressAdapter.toJson(writer, value.address)
    writer.name("allergen_card")
    booleanAdapter.toJson(writer, value.allergen_card)
    writer.name("allergen_filter")
    booleanAdapter.toJson(writer, value.allergen_filter)
    writer.name("avoiding_gluten")
    booleanAdapter.toJson(writer, value.avoiding_gluten)
    writer.name("brand_color")
    nullableStringAdapter.toJson(writer, value.brand_color)
    writer.name("custom_allergens")
    booleanAdapter.toJson(writer, value.custom_allergens)
    writer.name("display_allergens")
    booleanAdapter.toJson(writer, value.displayAllergens)
    writer.name("food_insecurity")
    booleanAdapter.toJson(writer, value.food_insecurity)
    writer.name("howgood_icons")
    booleanAdapter.toJson(writer, value.howGoodIcons)
    writer.name("howgood_icons_new")
    booleanAdapter.toJson(writer, value.howGoodIconsNew)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("live")
    booleanAdapter.toJson(writer, value.live)
    writer.name("meal_plan_subscriptions")
    booleanAdapter.toJson(writer, value.meal_plan_subscriptions)
    writer.name("mobile_transactions")
    booleanAdapter.toJson(writer, value.mobile_transactions)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("recurring_billing")
    booleanAdapter.toJson(writer, value.recurring_billing)
    // The written key keeps the question mark, so this output can be read back by fromJson above.
    writer.name("reservations?")
    nullableBooleanAdapter.toJson(writer, value.reservations)
    writer.name("rockbot")
    booleanAdapter.toJson(writer, value.rockbot)
    writer.name("shop_link")
    booleanAdapter.toJson(writer, value.shop_link)
    writer.name("show_staff")
    booleanAdapter.toJson(writer, value.showStaff)
    writer.name("sms")
    booleanAdapter.toJson(writer, value.sms)
    writer.name("unit_id")
    // unit_id is written as a JSON number through the Long adapter.
    longAdapter.toJson(writer, value.unit_id)
    writer.name("visa_installments")
    booleanAdapter.toJson(writer, value.visaInstallments)
    writer.name("webtrition_version")
    intAdapter.toJson(writer, value.webtrition_version)
    // Closing the object is required for the writer to produce valid JSON.
    writer.endObject()
  }
}
