/*
 * Holds one menu item's descriptive and nutrition fields as a Serializable object, with each
 * property bound to the JSON key named in its @Json annotation, and answers label and allergen
 * queries over its filters list. getLabels collects the names of filters whose type is "label" or
 * "allergen", and hasAll checks requested names against that list. hasNoneOf looks only at
 * allergen filters and also matches names with a trailing asterisk.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class MenuworksItem : Serializable {
    @Json(name = "id")
    var id: String = ""
    @Json(name = "rev")
    var rev: String? = null

    @Json(name = "name")
    var name: String = ""
    @Json(name = "desc")
    var desc: String? = null
    @Json(name = "mrn")
    var mrn: String? = null
    @Json(name = "mrn_full")
    var mrn_full: String? = null

    @Json(name = "portion")
    var portion: String? = null
    @Json(name = "ingredients")
    var ingredients: String? = null

    @Json(name = "calories")
    var calories: Int? = null
    @Json(name = "fat_calories")
    var fat_calories: Double? = null

    @Json(name = "total_fat")
    var total_fat: Double? = null
    @Json(name = "saturated_fat")
    var saturated_fat: Double? = null
    @Json(name = "trans_fat")
    var trans_fat: Double? = null

    @Json(name = "cholesterol")
    var cholesterol: Double? = null
    @Json(name = "sodium")
    var sodium: Double? = null

    @Json(name = "total_carb")
    var total_carb: Double? = null
    @Json(name = "dietary_fiber")
    var dietary_fiber: Double? = null
    @Json(name = "sugars")
    var sugars: Double? = null
    @Json(name = "protein")
    var protein: Double? = null

    @Json(name = "vitamin_a")
    var vitamin_a: Double? = null
    @Json(name = "vitamin_c")
    var vitamin_c: Double? = null
    @Json(name = "calcium")
    var calcium: Double? = null
    @Json(name = "iron")
    var iron: Double? = null
    @Json(name = "potassium")
    var potassium: Double? = null

    @Json(name = "webtrition_id")
    var webtrition_id: Long? = null

    @Json(name = "filters")
    var filters: List<MenuworksFilter>? = null

    @Json(name = "nutrients")
    var nutrients: List<MenuworksNutrient>? = null

    /**
     * Returns names in filter order with duplicates kept; a null filters list, or one with no
     * label or allergen entries, gives an empty list.
     */
    fun getLabels(): List<String> {
        val labels: MutableList<String> = mutableListOf()
        this.filters?.let { filters ->
            for (filter: MenuworksFilter in filters) {
                if (filter.type == "label" || filter.type == "allergen") {
                    labels.add(filter.name)
                }
            }
        }

        return labels
    }

    /**
     * True only when every requested name is among getLabels; an empty request list always gives
     * true, since containsAll of nothing holds.
     */
    fun hasAll(filters: List<String>): Boolean {
        return this.getLabels().containsAll(filters)
    }

    fun hasNoneOf(filtersList: List<String>): Boolean {
        val filtersFullList: MutableList<String> = mutableListOf()
        for (f: String in filtersList) {
            // Each requested name is matched both plain and with a trailing asterisk, and "Tree
            // Nuts" is mapped to "Nuts" first, so ["Tree Nuts", "Soy"] becomes ["Nuts", "Nuts*",
            // "Soy", "Soy*"].
            val ff: String = if (f == "Tree Nuts") "Nuts" else f
            filtersFullList.add(ff)
            filtersFullList.add("$ff*")
        }

        val allergens: MutableList<String> = mutableListOf()
        // Label-typed filters are ignored here, so only an allergen match returns false; a null
        // filters list skips this block and returns true.
        this.filters?.let { filters ->
            for (filter: MenuworksFilter in filters) {
                if (filter.type == "allergen") {
                    allergens.add(filter.name)
                }
            }

            for (f: String in filtersFullList) {
                if (allergens.contains(f)) {
                    return false
                }
            }
        }

        return true
    }
}
