/*
 * Wraps a site-detail payload: the nested Site and an allergen notification interval, each null
 * when its key is absent.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
open class SiteDetailResponse : Serializable {

	@field:Json(name = "allergen_notification_interval")
	var allergen_notification_interval: Long? = null

	@field:Json(name = "site")
	var site: Site? = null
}
