/*
 * Holds the menu disclaimer and dietary-label texts sent under "menu_definitions". Every property
 * is a nullable String that defaults to null, so any label missing from the JSON simply stays
 * null. Each @Json name matches its property name, so renaming a property in Kotlin keeps the JSON
 * key unchanged.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class MenuLabels : Serializable {
    @Json(name = "menu_general_disclaimer")
    var menu_general_disclaimer: String? = null

    @Json(name = "menu_label_avoiding_gluten")
    var menu_label_avoiding_gluten: String? = null

    @Json(name = "menu_label_balanced")
    var menu_label_balanced: String? = null

    @Json(name = "menu_label_climate_friendly")
    var menu_label_climate_friendly: String? = null

    @Json(name = "menu_label_pork")
    var menu_label_pork: String? = null

    @Json(name = "menu_label_protein")
    var menu_label_protein: String? = null

    @Json(name = "menu_label_sodium")
    var menu_label_sodium: String? = null

    @Json(name = "menu_label_vegan")
    var menu_label_vegan: String? = null

    @Json(name = "menu_label_vegetarian")
    var menu_label_vegetarian: String? = null

    @Json(name = "menu_nutrition_disclaimer")
    var menu_nutrition_disclaimer: String? = null
}
