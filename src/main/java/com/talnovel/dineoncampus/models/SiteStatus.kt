/*
 * Mutable model for a status label, message and color; each string starts empty so missing keys
 * stay blank.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class SiteStatus : Serializable {
  @field:Json(name = "label")
  public var label: String = ""
  @field:Json(name = "message")
  public var message: String = ""
  @field:Json(name = "color")
  public var color: String = ""
}
