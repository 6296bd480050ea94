package com.talnovel.dineoncampus.util.extensions

import android.location.Location

/**
 * Get a human-readable String of how far away a [Location] (this) is from another [Location] ([location]).
 *
 * @param location The second location, which will act as the origin when determining the distance.
 *
 * @return A cleaned-up String showing the distance from location to the current location. It will be sorted from shortest unit
 * of distance (feet) to longest (thousands of miles).
 */
fun Location.getDisplayDistanceTo(location: Location): String {
    // distanceTo gives meters, and 3.28084 converts them to feet. For example, 500 m is about 1640
    // ft, which falls into the miles branch as "0.3 mi".
    val bestDisplayDistance = (distanceTo(location) * 3.28084).toFloat()
    return when {
        bestDisplayDistance < 1000 -> {
            // feet
            val formatter = String.format("%.0f", bestDisplayDistance)
            formatter + " ft"
        }
        // 5,280,000 ft is 1000 miles, so up to that distance miles are shown with one decimal. For
        // example, 10560 ft gives "2.0 mi".
        bestDisplayDistance <= 5280000 -> {
            // miles
            val formatter = String.format("%.1f", bestDisplayDistance / 5280)
            "$formatter mi"
        }
        else -> {
            // thousand miles
            val formatter = String.format("%.1f", bestDisplayDistance / 5280000)
            "${formatter}k mi"
        }
    }
}
