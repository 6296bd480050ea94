package com.talnovel.dineoncampus.models

/**
 * Every field is required at construction; lat and lon are not range-checked here.
 */
data class DeviceLocation(
  val platform: String,
  val version: String,
  val lat: Double,
  val lon: Double,
  val site_id: String) {
}
