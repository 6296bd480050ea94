/*
 * Mutable, Serializable model for a site entry with no address beyond optional city and state,
 * read from JSON through a Moshi adapter. Each field maps to its JSON key through @Json, and the
 * initial values apply whenever a key is missing: most flags start false, while active, show_staff
 * and live start true.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class SiteWithNoAddress : Serializable {
  @field:Json(name = "id")
  public var id: String = ""
  @field:Json(name = "name")
  public var name: String = ""
  @field:Json(name = "active")
  public var active: Boolean = true
  @field:Json(name = "city")
  public var city: String? = null
  @field:Json(name = "state")
  public var state: String? = null
  @field:Json(name = "show_staff")
  public var showStaff: Boolean = true
  @field:Json(name = "slug")
  public var slug: String? = null
  @field:Json(name = "live")
  public var live: Boolean = true
  @field:Json(name = "unit_id")
  public var unit_id: Long = 0L
  @field:Json(name = "sms")
  public var sms: Boolean = false
  @field:Json(name = "mobile_transactions")
  public var mobile_transactions: Boolean = false
  @field:Json(name = "allergen_card")
  public var allergen_card: Boolean = false
  @field:Json(name = "allergen_filter")
  public var allergen_filter: Boolean = false
  @field:Json(name = "rockbot")
  public var rockbot: Boolean = false
  @field:Json(name = "howgood_icons_new")
  public var howGoodIconsNew: Boolean = false
  @field:Json(name = "custom_allergens")
  public var custom_allergens: Boolean = false
  /**
   * The JSON key ends in a question mark, so the wire name differs from the Kotlin property name
   * by more than case.
   */
  @field:Json(name = "reservations?")
  public var reservations: Boolean = false
  @field:Json(name = "recurring_billing")
  public var recurring_billing: Boolean = false
  @field:Json(name = "webtrition_version")
  public var webtrition_version: Int = 0
  @field:Json(name = "avoiding_gluten")
  public var avoiding_gluten: Boolean = false
  @field:Json(name = "howgood_icons")
  public var howGoodIcons: Boolean = false
  @field:Json(name = "display_allergens")
  public var displayAllergens: Boolean = false
  @field:Json(name = "visa_installments")
  public var visaInstallments: Boolean = false
  @field:Json(name = "brand_color")
  public var brand_color: String? = null

  /**
   * toString yields only the name, so anything that formats these objects as text shows the site
   * name alone.
   */
  override fun toString(): String = name
}
