package com.talnovel.dineoncampus.util

import android.content.Context
import android.graphics.Color
import com.talnovel.dineoncampus.models.MenuLabels
import com.talnovel.dineoncampus.models.Site
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

const val STORED_SITE = "site"
const val STORED_MENU_DEFINITIONS = "menuDefinitions"
const val SETTINGS = "settings"
const val FORCE_SCHOOL_SELECTION = "forceSchoolSelection"
const val MAX_FUTURE_RESERVATIONS = "maxFutureReservations"

/**
 * Written to a file of its own and then renamed over the stored one, so a reader on another thread
 * never finds it half written (the menu definitions are stored again on every storedSite read).
 */
private fun storeObject(context: Context, path: String, value: Serializable) {
    val written = File.createTempFile(path, null, context.filesDir)
    FileOutputStream(written).use { ObjectOutputStream(it).writeObject(value) }
    written.renameTo(context.getFileStreamPath(path))
}

/**
 * Null when nothing was stored, or when the stored object no longer reads as a [T].
 */
private inline fun <reified T> storedObjectOrNull(context: Context, path: String): T? {
    if (!context.getFileStreamPath(path).exists()) return null
    return try {
        context.openFileInput(path).use { ObjectInputStream(it).readObject() as? T }
    } catch (e: Exception) {
        null
    }
}

private fun settings(context: Context) = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

/** The school the user picked, kept across launches. */
fun storeSite(context: Context, site: Site) = storeObject(context, STORED_SITE, site)

fun getSite(context: Context): Site? = storedObjectOrNull(context, STORED_SITE)

fun storeMenuDefinitions(context: Context, menuDefinitions: MenuLabels) =
    storeObject(context, STORED_MENU_DEFINITIONS, menuDefinitions)

fun getMenuDefinitions(context: Context): MenuLabels? = storedObjectOrNull(context, STORED_MENU_DEFINITIONS)

/** When set, the next launch opens the school selection even with a stored school. */
fun requireUserToSelectSchoolUponNextLaunch(context: Context, require: Boolean) {
    settings(context).edit().putBoolean(FORCE_SCHOOL_SELECTION, require).apply()
}

fun checkIfSchoolSelectionForced(context: Context): Boolean =
    settings(context).getBoolean(FORCE_SCHOOL_SELECTION, false)

fun storeMaxFutureReservations(context: Context, maxFutureReservations: Int) {
    settings(context).edit().putInt(MAX_FUTURE_RESERVATIONS, maxFutureReservations).apply()
}

/** A Rockbot vote is kept per API key and song pick. */
fun Context.saveVote(apiKey: String, idPick: String, vote: Vote) {
    settings(this).edit().putString("vote_${apiKey}_$idPick", vote.name).apply()
}

fun Context.getSongVote(apiKey: String, idPick: String): Vote? =
    settings(this).getString("vote_${apiKey}_$idPick", null)?.let { Vote.valueOf(it) }

fun getAppVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

/** The site's brand colour, or null when it has none or it doesn't parse. */
fun Site.getBrandColorOrNull(): Int? = try {
    brand_color?.let { Color.parseColor(if (it.startsWith("#")) it else "#$it") }
} catch (e: IllegalArgumentException) {
    null
}
