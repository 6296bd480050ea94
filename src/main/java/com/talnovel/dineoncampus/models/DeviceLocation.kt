/*
 * Immutable device platform, version, coordinates and site id, with a Moshi adapter requested for
 * JSON.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceLocation(
  val platform: String,
  val version: String,
  val lat: Double,
  val lon: Double,
  val site_id: String) {
}
