/*
 * Converts JSON objects holding up to ten menu label and disclaimer strings to and from MenuLabels
 * through Moshi. fromJson matches each key against a fixed options table and reads every value
 * with one null-tolerant string adapter. Only after the whole object is read does it build a
 * MenuLabels, copying in just the keys that appeared. toJson writes the same ten keys back in
 * table order, so unknown keys and the input's key order are not kept.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MenuLabelsJsonAdapter(moshi: Moshi) : JsonAdapter<MenuLabels>() {

  /**
   * Each name's index here is the branch number in fromJson's when, so reordering or inserting a
   * name means renumbering those branches; selectName returns -1 for any name not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("menu_general_disclaimer",
        "menu_label_avoiding_gluten", "menu_label_balanced", "menu_label_climate_friendly",
        "menu_label_pork", "menu_label_protein", "menu_label_sodium", "menu_label_vegan",
        "menu_label_vegetarian", "menu_nutrition_disclaimer")

  /**
   * nullSafe lets a JSON null read as null and a null property write a null token instead of
   * failing; all ten fields share this adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java).nullSafe()

  override fun fromJson(reader: JsonReader): MenuLabels {
    var menuGeneralDisclaimer: String? = null
    var menuLabelAvoidingGluten: String? = null
    var menuLabelBalanced: String? = null
    var menuLabelClimateFriendly: String? = null
    var menuLabelPork: String? = null
    var menuLabelProtein: String? = null
    var menuLabelSodium: String? = null
    var menuLabelVegan: String? = null
    var menuLabelVegetarian: String? = null
    var menuNutritionDisclaimer: String? = null
    // Each seenN flag records that key N was present, even with a null value, so a present null
    // can overwrite a MenuLabels default while an absent key leaves it alone; the value variables
    // alone cannot tell these cases apart.
    var seen0 = false
    var seen1 = false
    var seen2 = false
    var seen3 = false
    var seen4 = false
    var seen5 = false
    var seen6 = false
    var seen7 = false
    var seen8 = false
    var seen9 = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the input is read each time, so its last value wins.
      when (reader.selectName(options)) {
        0 -> {
          menuGeneralDisclaimer = nullableStringAdapter.fromJson(reader)
          seen0 = true
        }
        1 -> {
          menuLabelAvoidingGluten = nullableStringAdapter.fromJson(reader)
          seen1 = true
        }
        2 -> {
          menuLabelBalanced = nullableStringAdapter.fromJson(reader)
          seen2 = true
        }
        3 -> {
          menuLabelClimateFriendly = nullableStringAdapter.fromJson(reader)
          seen3 = true
        }
        4 -> {
          menuLabelPork = nullableStringAdapter.fromJson(reader)
          seen4 = true
        }
        5 -> {
          menuLabelProtein = nullableStringAdapter.fromJson(reader)
          seen5 = true
        }
        6 -> {
          menuLabelSodium = nullableStringAdapter.fromJson(reader)
          seen6 = true
        }
        7 -> {
          menuLabelVegan = nullableStringAdapter.fromJson(reader)
          seen7 = true
        }
        8 -> {
          menuLabelVegetarian = nullableStringAdapter.fromJson(reader)
          seen8 = true
        }
        9 -> {
          menuNutritionDisclaimer = nullableStringAdapter.fromJson(reader)
          seen9 = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects and arrays included, leaving the
          // reader at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"menu_label_pork": null, "x": 1} sets seen4 so menu_label_pork becomes null, skips
    // x, and every other property keeps what a fresh MenuLabels holds.
    return MenuLabels().apply {
      this.menu_general_disclaimer = if (seen0) menuGeneralDisclaimer else this.menu_general_disclaimer
      this.menu_label_avoiding_gluten = if (seen1) menuLabelAvoidingGluten else this.menu_label_avoiding_gluten
      this.menu_label_balanced = if (seen2) menuLabelBalanced else this.menu_label_balanced
      this.menu_label_climate_friendly = if (seen3) 
          menuLabelClimateFriendly 
        else 
          this.menu_label_climate_friendly
      this.menu_label_pork = if (seen4) menuLabelPork else this.menu_label_pork
      this.menu_label_protein = if (seen5) menuLabelProtein else this.menu_label_protein
      this.menu_label_sodium = if (seen6) menuLabelSodium else this.menu_label_sodium
      this.menu_label_vegan = if (seen7) menuLabelVegan else this.menu_label_vegan
      this.menu_label_vegetarian = if (seen8) menuLabelVegetarian else this.menu_label_vegetarian
      this.menu_nutrition_disclaimer = if (seen9) menuNutritionDisclaimer else this.menu_nutrition_disclaimer
    }
  }

  override fun toJson(writer: JsonWriter, value: MenuLabels?) {
    // A null MenuLabels is rejected; writing one needs this adapter's nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All ten names are written on every call, but with Moshi's default of serializeNulls off, a
    // name whose value is null is dropped from the output.
    writer.beginObject()
    writer.name("menu_general_disclaimer")
    nullableStringAdapter.toJson(writer, value.menu_general_disclaimer)
    writer.name("menu_label_avoiding_gluten")
    nullableStringAdapter.toJson(writer, value.menu_label_avoiding_gluten)
    writer.name("menu_label_balanced")
    nullableStringAdapter.toJson(writer, value.menu_label_balanced)
    writer.name("menu_label_climate_friendly")
    nullableStringAdapter.toJson(writer, value.menu_label_climate_friendly)
    writer.name("menu_label_pork")
    nullableStringAdapter.toJson(writer, value.menu_label_pork)
    writer.name("menu_label_protein")
    nullableStringAdapter.toJson(writer, value.menu_label_protein)
    writer.name("menu_label_sodium")
    nullableStringAdapter.toJson(writer, value.menu_label_sodium)
    writer.name("menu_label_vegan")
    nullableStringAdapter.toJson(writer, value.menu_label_vegan)
    writer.name("menu_label_vegetarian")
    nullableStringAdapter.toJson(writer, value.menu_label_vegetarian)
    writer.name("menu_nutrition_disclaimer")
    nullableStringAdapter.toJson(writer, value.menu_nutrition_disclaimer)
    writer.endObject()
  }

  override fun toString(): String = buildString {
    append("GeneratedJsonAdapter(").append("MenuLabels").append(')')
  }
}
