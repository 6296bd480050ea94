/*
 * Converts JSON objects to SiteWithNoAddress and back using Moshi. fromJson walks the object's
 * keys once, matching each against a fixed name table and parsing its value with a shared per-type
 * adapter into a local variable. It then builds a default SiteWithNoAddress and overwrites only
 * the fields that were read. toJson writes all 24 keys in the same order as the table, each
 * through the same adapter used for reading. The five delegate adapters are created once from the
 * supplied Moshi and reused on every call.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Uses the Moshi instance only to look up the Boolean, String, Long and Int adapters; every field
 * is a val, so one instance can serve repeated calls.
 */
class SiteWithNoAddressJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SiteWithNoAddress>() {
  /**
   * A name's position in this list is the index selectName returns, so the when branches in
   * fromJson depend on this order: inserting or reordering a name shifts every branch after it.
   * The reservations key is matched literally as "reservations?", question mark included, and
   * toJson writes that same string.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("active", "allergen_card",
      "allergen_filter", "avoiding_gluten", "brand_color", "city", "custom_allergens",
      "display_allergens", "howgood_icons", "howgood_icons_new", "id", "live",
      "mobile_transactions", "name", "recurring_billing", "reservations?", "rockbot",
      "show_staff", "slug", "sms", "state", "unit_id", "visa_installments",
      "webtrition_version")

  /**
   * nonNull makes a JSON null for any Boolean field fail with JsonDataException instead of
   * yielding null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java).nonNull()

  /**
   * nullSafe lets brand_color, city, slug and state read and write JSON null as Kotlin null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java).nullSafe()

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java).nonNull()

  /**
   * unit_id is parsed through the Long adapter and webtrition_version through the Int adapter, so
   * a number that does not fit the type makes the delegate throw.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java).nonNull()

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java).nonNull()

  override fun fromJson(reader: JsonReader): SiteWithNoAddress {
    // Each local stays null until its key is seen, so a null here afterwards means the key was
    // absent and the default from SiteWithNoAddress() is kept.
    var active: Boolean? = null
    var allergenCard: Boolean? = null
    var allergenFilter: Boolean? = null
    var avoidingGluten: Boolean? = null
    var brandColor: String? = null
    // The four nullable strings need a separate Set flag because null is a legitimate parsed
    // value. The flag tells an explicit JSON null, which must overwrite the default, apart from a
    // missing key, which must not.
    var brandColorSet = false
    var city: String? = null
    var citySet = false
    var customAllergens: Boolean? = null
    var displayAllergens: Boolean? = null
    var howGoodIcons: Boolean? = null
    var howGoodIconsNew: Boolean? = null
    var id: String? = null
    var live: Boolean? = null
    var mobileTransactions: Boolean? = null
    var name: String? = null
    var recurringBilling: Boolean? = null
    var reservations: Boolean? = null
    var rockbot: Boolean? = null
    var showStaff: Boolean? = null
    var slug: String? = null
    var slugSet = false
    var sms: Boolean? = null
    var state: String? = null
    var stateSet = false
    var unitId: Long? = null
    var visaInstallments: Boolean? = null
    var webtritionVersion: Int? = null
    // Expects the next token to be the start of an object; any other token makes beginObject
    // throw.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key not in the table. If a key
      // repeats, its branch runs again and the later value replaces the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          active = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'active' was null at " + reader.path)
        }
        1 -> {
          allergenCard = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'allergen_card' was null at " + reader.path)
        }
        2 -> {
          allergenFilter = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'allergen_filter' was null at " + reader.path)
        }
        3 -> {
          avoidingGluten = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'avoiding_gluten' was null at " + reader.path)
        }
        4 -> {
          // Example: {"brand_color": null} sets brandColor to null and brandColorSet to true, so
          // result.brand_color becomes null rather than keeping its default.
          brandColor = nullableStringAdapter.fromJson(reader)
          brandColorSet = true
        }
        5 -> {
          city = nullableStringAdapter.fromJson(reader)
          citySet = true
        }
        6 -> {
          customAllergens = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'custom_allergens' was null at " + reader.path)
        }
        7 -> {
          displayAllergens = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'displayAllergens' was null at " + reader.path)
        }
        8 -> {
          howGoodIcons = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'howGoodIcons' was null at " + reader.path)
        }
        9 -> {
          howGoodIconsNew = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'howGoodIconsNew' was null at " + reader.path)
        }
        10 -> {
          id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'id' was null at " + reader.path)
        }
        11 -> {
          live = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'live' was null at " + reader.path)
        }
        12 -> {
          mobileTransactions = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'mobile_transactions' was null at " + reader.path)
        }
        13 -> {
          name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'name' was null at " + reader.path)
        }
        14 -> {
          recurringBilling = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'recurring_billing' was null at " + reader.path)
        }
        15 -> {
          reservations = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'reservations' was null at " + reader.path)
        }
        16 -> {
          rockbot = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'rockbot' was null at " + reader.path)
        }
        17 -> {
          showStaff = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'showStaff' was null at " + reader.path)
        }
        18 -> {
          slug = nullableStringAdapter.fromJson(reader)
          slugSet = true
        }
        19 -> {
          sms = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'sms' was null at " + reader.path)
        }
        20 -> {
          state = nullableStringAdapter.fromJson(reader)
          stateSet = true
        }
        21 -> {
          unitId = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'unit_id' was null at " + reader.path)
        }
        22 -> {
          visaInstallments = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'visaInstallments' was null at " + reader.path)
        }
        23 -> {
          webtritionVersion = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'webtrition_version' was null at " + reader.path)
        }
        -1 -> {
          // On -1 the name has not been consumed yet, so it is skipped before its value. Unknown
          // keys and their whole values, nested or not, are ignored rather than causing a failure.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Built with the no-argument constructor so that absent keys keep its property defaults; each
    // property assigned below must therefore be mutable.
    val result = SiteWithNoAddress()
    result.active = active ?: result.active
    result.allergen_card = allergenCard ?: result.allergen_card
    result.allergen_filter = allergenFilter ?: result.allergen_filter
    result.avoiding_gluten = avoidingGluten ?: result.avoiding_gluten
    // Trace for {"id":"7","city":null}: id becomes "7", and city is set to null because citySet is
    // true. brand_color, slug and state keep their defaults because their flags stayed false.
    result.brand_color = if (brandColorSet) brandColor else result.brand_color
    result.city = if (citySet) city else result.city
    result.custom_allergens = customAllergens ?: result.custom_allergens
    result.displayAllergens = displayAllergens ?: result.displayAllergens
    result.howGoodIcons = howGoodIcons ?: result.howGoodIcons
    result.howGoodIconsNew = howGoodIconsNew ?: result.howGoodIconsNew
    result.id = id ?: result.id
    result.live = live ?: result.live
    result.mobile_transactions = mobileTransactions ?: result.mobile_transactions
    result.name = name ?: result.name
    result.recurring_billing = recurringBilling ?: result.recurring_billing
    result.reservations = reservations ?: result.reservations
    result.rockbot = rockbot ?: result.rockbot
    result.showStaff = showStaff ?: result.showStaff
    result.slug = if (slugSet) slug else result.slug
    result.sms = sms ?: result.sms
    result.state = if (stateSet) state else result.state
    result.unit_id = unitId ?: result.unit_id
    result.visaInstallments = visaInstallments ?: result.visaInstallments
    result.webtrition_version = webtritionVersion ?: result.webtrition_version
    return result
  }

  override fun toJson(writer: JsonWriter, value: SiteWithNoAddress?) {
    // Throws rather than writing JSON null; callers must wrap this adapter with nullSafe to allow
    // a null SiteWithNoAddress.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written unconditionally in options order. A key missing on input is therefore
    // written out with its default value, so reading and then writing does not preserve which keys
    // were present.
    writer.beginObject()
    writer.name("active")
    booleanAdapter.toJson(writer, value.active)
    writer.name("allergen_card")
    booleanAdapter.toJson(writer, value.allergen_card)
    writer.name("allergen_filter")
    booleanAdapter.toJson(writer, value.allergen_filter)
    writer.name("avoiding_gluten")
    booleanAdapter.toJson(writer, value.avoiding_gluten)
    writer.name("brand_color")
    nullableStringAdapter.toJson(writer, value.brand_color)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value.city)
    writer.name("custom_allergens")
    booleanAdapter.toJson(writer, value.custom_allergens)
    writer.name("display_allergens")
    booleanAdapter.toJson(writer, value.displayAllergens)
    writer.name("howgood_icons")
    booleanAdapter.toJson(writer, value.howGoodIcons)
    writer.name("howgood_icons_new")
    booleanAdapter.toJson(writer, value.howGoodIconsNew)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("live")
    booleanAdapter.toJson(writer, value.live)
    writer.name("mobile_transactions")
    booleanAdapter.toJson(writer, value.mobile_transactions)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("recurring_billing")
    booleanAdapter.toJson(writer, value.recurring_billing)
    writer.name("reservations?")
    booleanAdapter.toJson(writer, value.reservations)
    writer.name("rockbot")
    booleanAdapter.toJson(writer, value.rockbot)
    writer.name("show_staff")
    booleanAdapter.toJson(writer, value.showStaff)
    writer.name("slug")
    nullableStringAdapter.toJson(writer, value.slug)
    writer.name("sms")
    booleanAdapter.toJson(writer, value.sms)
    writer.name("state")
    nullableStringAdapter.toJson(writer, value.state)
    writer.name("unit_id")
    longAdapter.toJson(writer, value.unit_id)
    writer.name("visa_installments")
    booleanAdapter.toJson(writer, value.visaInstallments)
    writer.name("webtrition_version")
    intAdapter.toJson(writer, value.webtrition_version)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SiteWithNoAddress)"
}
