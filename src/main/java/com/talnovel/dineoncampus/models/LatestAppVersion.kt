/*
 * Holds an app version's name and version string, both required, for Moshi to decode.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LatestAppVersion(
    val name: String,
    val version: String
)
