/*
 * Serializable geofence record pairing a notification's identity, type and message with its center
 * coordinates.
 */
package com.talnovel.dineoncampus.util.geofencing

import java.io.Serializable

data class DOCGeofence(
    val site_id: String,
    val notification_id: String,
    val token: String,
    val notification_type: String,
    val id: String,
    val message: String,
    val lat: Double,
    val lon: Double
) : Serializable
