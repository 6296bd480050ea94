package com.talnovel.dineoncampus.util

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.Site
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** A Bundle of the pairs, each value put under its key by its type. */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle().apply {
    pairs.forEach { (key, value) ->
        when (value) {
            null -> putString(key, null)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            is Serializable -> putSerializable(key, value)
            else -> putString(key, value.toString())
        }
    }
}

/** 1 when this version is later than the other ("1.10.0" against "1.9.3", piece by piece as numbers), -1 when earlier, else 0. */
fun String.isSemanticFirstGreaterThanSecond(other: String): Int {
    val first = split(".").map { it.toIntOrNull() ?: 0 }
    val second = other.split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(first.size, second.size)) {
        val a = first.getOrElse(i) { 0 }
        val b = second.getOrElse(i) { 0 }
        if (a != b) return a.compareTo(b).coerceIn(-1, 1)
    }
    return 0
}

@Suppress("DEPRECATION")
fun deviceIsConnectedToInternet(context: Context): Boolean =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

fun anActivityCanReceiveIntent(context: Context?, intent: Intent): Boolean =
    context?.let { intent.resolveActivity(it.packageManager) != null } ?: false

/** The location's own coordinates, or its site's where the location has none. */
fun getLatLngForLocation(location: Location, site: Site): LatLng {
    val address = location.address?.takeIf { it.lat != null && it.lon != null } ?: site.address
    return LatLng(address?.lat ?: 0.0, address?.lon ?: 0.0)
}

/** Google Maps directions to the location. */
fun getGoogleMapsDirectionIntent(location: Location, site: Site): Intent {
    val latLng = getLatLngForLocation(location, site)
    return Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${latLng.latitude},${latLng.longitude}"))
        .setPackage("com.google.android.apps.maps")
}

/** The menu's date label, e.g. "Monday, January 5". */
fun Calendar.formatCalendarForMenuDisplay(): String =
    SimpleDateFormat("EEEE, MMMM d", Locale.US).apply { timeZone = this@formatCalendarForMenuDisplay.timeZone }.format(time)

/** A UTC timestamp ("2020-01-15T18:25:43.511Z") as the local date "01/15/2020"; unreadable text stays as it is. */
fun convertUTCSStringToFormattedDate(utc: String): String {
    val parsed = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'").asSequence().mapNotNull {
        try {
            SimpleDateFormat(it, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(utc)
        } catch (e: java.text.ParseException) {
            null
        }
    }.firstOrNull() ?: return utc
    return SimpleDateFormat("MM/dd/yyyy", Locale.US).format(parsed)
}

private val STATES = linkedMapOf(
    "AL" to "Alabama", "AK" to "Alaska", "AZ" to "Arizona", "AR" to "Arkansas", "CA" to "California",
    "CO" to "Colorado", "CT" to "Connecticut", "DE" to "Delaware", "DC" to "District of Columbia",
    "FL" to "Florida", "GA" to "Georgia", "HI" to "Hawaii", "ID" to "Idaho", "IL" to "Illinois",
    "IN" to "Indiana", "IA" to "Iowa", "KS" to "Kansas", "KY" to "Kentucky", "LA" to "Louisiana",
    "ME" to "Maine", "MD" to "Maryland", "MA" to "Massachusetts", "MI" to "Michigan", "MN" to "Minnesota",
    "MS" to "Mississippi", "MO" to "Missouri", "MT" to "Montana", "NE" to "Nebraska", "NV" to "Nevada",
    "NH" to "New Hampshire", "NJ" to "New Jersey", "NM" to "New Mexico", "NY" to "New York",
    "NC" to "North Carolina", "ND" to "North Dakota", "OH" to "Ohio", "OK" to "Oklahoma", "OR" to "Oregon",
    "PA" to "Pennsylvania", "RI" to "Rhode Island", "SC" to "South Carolina", "SD" to "South Dakota",
    "TN" to "Tennessee", "TX" to "Texas", "UT" to "Utah", "VT" to "Vermont", "VA" to "Virginia",
    "WA" to "Washington", "WV" to "West Virginia", "WI" to "Wisconsin", "WY" to "Wyoming"
)

/** "Minnesota" gives "MN"; text that names no state stays as it is. */
fun String.getAbbreviatedState(): String = STATES.entries.firstOrNull { it.value.equals(trim(), true) }?.key ?: this

/** "MN" gives "Minnesota"; text that is no state's code stays as it is. */
fun String.getFullState(): String = STATES[trim().uppercase(Locale.US)] ?: this
