/*
 * Mutable model for a reply with one optional Site and a status string defaulting to empty.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class SiteResponse : Serializable {
  @field:Json(name = "site")
  public var site: Site? = null
  @field:Json(name = "status")
  public var status: String = ""
}
