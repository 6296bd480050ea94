/*
 * Holds a site's identity, address, brand color and a set of boolean feature switches read from
 * JSON through Moshi's field-name mapping. Most switches default to false, while active, live and
 * showStaff default to true and id and name default to empty strings, so a key missing from the
 * payload falls back to these values. The object is Serializable and prints as its name.
 */
package com.talnovel.dineoncampus.models

import com.talnovel.dineoncampus.util.getBrandColorOrNull
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class Site : Serializable {

	@field:Json(name = "address")
	var address: Address? = null

	@field:Json(name = "allergen_card")
	var allergen_card: Boolean = false

	@field:Json(name = "allergen_filter")
	var allergen_filter: Boolean = false

	@field:Json(name = "avoiding_gluten")
	var avoiding_gluten: Boolean = false

	@field:Json(name = "brand_color")
	var brand_color: String? = null

	@field:Json(name = "custom_allergens")
	var custom_allergens: Boolean = false

	@field:Json(name = "display_allergens")
	var displayAllergens: Boolean = false

	@field:Json(name = "food_insecurity")
	var food_insecurity: Boolean = false

	@field:Json(name = "howgood_icons")
	var howGoodIcons: Boolean = false

	@field:Json(name = "howgood_icons_new")
	var howGoodIconsNew: Boolean = false

	@field:Json(name = "meal_plan_subscriptions")
	var meal_plan_subscriptions: Boolean = false

	@field:Json(name = "mobile_transactions")
	var mobile_transactions: Boolean = false

	@field:Json(name = "recurring_billing")
	var recurring_billing: Boolean = false

	/**
	 * The JSON key itself ends in a question mark. This is the only switch kept nullable, so an
	 * absent key stays null rather than false.
	 */
	@Json(name = "reservations?")
	var reservations: Boolean? = null

	@field:Json(name = "rockbot")
	var rockbot: Boolean = false

	@Json(name = "shop_link")
	var shop_link: Boolean = false

	@field:Json(name = "sms")
	var sms: Boolean = false

	@field:Json(name = "unit_id")
	var unit_id: Long = 0

	@Json(name = "visa_installments")
	var visaInstallments: Boolean = false

	@field:Json(name = "webtrition_version")
	var webtrition_version: Int = 0

	@field:Json(name = "id")
	var id: String = ""

	@field:Json(name = "name")
	var name: String = ""

	@field:Json(name = "active")
	var active: Boolean = true

	@field:Json(name = "live")
	var live: Boolean = true

	@field:Json(name = "show_staff")
	var showStaff: Boolean = true

	/**
	 * Resolved once, on first read, through getBrandColorOrNull, falling back to 0; later changes
	 * to brand_color do not update it.
	 */
	val brandColorOrBlack: Int by lazy { getBrandColorOrNull() ?: 0 }

	override fun toString() = name
}
