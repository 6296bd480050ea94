package com.talnovel.dineoncampus.models

/**
 * Both name and version must be given and are non-null.
 */
data class LatestAppVersion(
    val name: String,
    val version: String
)
