/*
 * Keeps a signed-in user session, the allergen alert interval, the moment of the last allergen
 * alert and a geofence list in app-private files, each written with Java object serialization
 * under one of the file-name constants below. Each value has an existence check, a store function
 * that overwrites its file, and a reader. Readers turn a missing file or an InvalidClassException
 * into null or a default. The user reader also enforces expiry and deletes the file once the
 * stored deadline has passed.
 */
package com.talnovel.dineoncampus.util.storage

import android.content.Context
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.util.geofencing.DOCGeofence
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Calendar

const val STORED_LAST_ALLERGEN_GEOFENCE = "last_allergen_geofence_notification"
/**
 * Minutes: 4 * 60 = 240, which is four hours once getAllergenInterval converts it to milliseconds.
 */
const val ALLERGEN_INTERVAL_DEFAULT = 4L * 60
const val STORED_ALLERGEN_INTERVAL = "allergen_interval"
const val STORED_GEOFENCES_PATH = "geofenceReference"
const val STORED_USER = "userWithExpiry"
/**
 * Thirty days in milliseconds: 1000 * 60 * 60 * 24 * 30 = 2,592,000,000.
 */
const val USER_SESSION_DURATION = 1000L * 60L * 60L * 24L * 30L

fun userFileExists(context: Context): Boolean {
    return context.getFileStreamPath(STORED_USER).exists()
}

fun storeUserWithExpiry(context: Context, user: AuthenticatedUser, facebook: Boolean) {
    //Generate user storage token
    Calendar.getInstance().run {
        // Expiry is an absolute epoch-millisecond deadline that getUserOrNull compares against the
        // clock.
        val expiry = timeInMillis + USER_SESSION_DURATION
        UserStorageToken(user, facebook, expiry)
    } .let { token ->
        //Store value
        context.openFileOutput(STORED_USER, Context.MODE_PRIVATE).use {
            val oo = ObjectOutputStream(it)
            oo.writeObject(token)
        }
    }
}

/**
 * Returns the token only while it is unexpired. An expired token deletes the file, so later calls
 * take the no-file branch. An incompatible serialized class yields null and leaves the file in
 * place.
 */
fun getUserOrNull(context: Context): UserStorageToken? {
    return if (userFileExists(context)) {
        val inS = context.openFileInput(STORED_USER)
        val oi = ObjectInputStream(inS)
        //Extract object from stream
        val token = try {
           oi.readObject() as UserStorageToken
        } catch (e: InvalidClassException) {
            null
        }
        //Close streams
        oi.close()
        inS.close()
        //Handle verifying that the token has not expired
        if (token != null) {
            val currentTime = Calendar.getInstance().run { timeInMillis }
            val timeDif = (currentTime - token.expiry)
            // Valid only strictly before expiry: at exactly the deadline timeDif is 0 and the
            // token is discarded.
            if (timeDif < 0) token
            else {
                context.deleteFile(STORED_USER)
                null
            }
        } else null
    } else null
}

fun deleteStoredUser(context: Context) {
    if (userFileExists(context))
        context.deleteFile(STORED_USER)
}

fun allergenIntervalFileExists(context: Context): Boolean {
    return context.getFileStreamPath(STORED_ALLERGEN_INTERVAL).exists()
}

/**
 * A null interval stores the 240-minute default, and the value is written in minutes without
 * conversion.
 */
fun storeAllergenInterval(context: Context, interval: Long?) {
    val l = interval ?: ALLERGEN_INTERVAL_DEFAULT

    context.openFileOutput(STORED_ALLERGEN_INTERVAL, Context.MODE_PRIVATE).use {
        val oo = ObjectOutputStream(it)
        oo.writeObject(l)
    }

}

fun getAllergenInterval(context: Context): Long {
    val inter = if (allergenIntervalFileExists(context)) {
        val inS = context.openFileInput(STORED_ALLERGEN_INTERVAL)
        val oi = ObjectInputStream(inS)
        //Extract object from stream
        val interval = try {
            oi.readObject() as Long
        } catch (e: InvalidClassException) {
            null
        }
        //Close streams
        oi.close()
        inS.close()
        interval ?: ALLERGEN_INTERVAL_DEFAULT
    } else
        ALLERGEN_INTERVAL_DEFAULT
    // Converts minutes to milliseconds, so the default 240 becomes 240 * 60 * 1000 = 14,400,000.
    return inter*60*1000
}

fun lastAllergenAlertFileExists(context: Context): Boolean {
    return context.getFileStreamPath(STORED_LAST_ALLERGEN_GEOFENCE).exists()
}

fun storeLastAllergenAlertMoment(context: Context) {
    val c = Calendar.getInstance()
    val milliTime = c.timeInMillis
    context.openFileOutput(STORED_LAST_ALLERGEN_GEOFENCE, Context.MODE_PRIVATE).use {
        val oo = ObjectOutputStream(it)
        oo.writeObject(milliTime)
    }
}

fun getLastAllergenAlertMoment(context: Context): Long {
    // Fallback when nothing is stored is January 1, 1900 at the current time of day, so an
    // elapsed-time comparison sees the last alert as far in the past.
    val default = Calendar.getInstance().run {
        set(1900, Calendar.JANUARY, 1)
        timeInMillis
    }
    return if (lastAllergenAlertFileExists(context)) {
        val inS = context.openFileInput(STORED_LAST_ALLERGEN_GEOFENCE)
        val oi = ObjectInputStream(inS)
        //Extract object from stream
        val time = try {
            oi.readObject() as Long
        } catch (e: InvalidClassException) {
            null
        }
        //Close streams
        oi.close()
        inS.close()
        time ?: default
    } else
        default
}

fun locationsFileExists(context: Context): Boolean {
    return context.getFileStreamPath(STORED_GEOFENCES_PATH).exists()
}

fun storeGeofenceReference(context: Context, locations: List<DOCGeofence>) {
    if (locationsFileExists(context))
        // Removes the old list before writing, so the file holds just the list passed here.
        context.deleteFile(STORED_GEOFENCES_PATH)

    context.openFileOutput(STORED_GEOFENCES_PATH, Context.MODE_PRIVATE).use {
        val oo = ObjectOutputStream(it)
        oo.writeObject(locations)
    }
}

fun getStoredGeofenceReferenceOrNull(context: Context): List<DOCGeofence>? {
    return if (locationsFileExists(context)) {
        val inS = context.openFileInput(STORED_GEOFENCES_PATH)
        val oi = ObjectInputStream(inS)
        //Extract object from stream
        val locations = try {
            // The cast checks only that the object is a List, because element types are erased and
            // a wrong element type shows up only when an element is used.
            oi.readObject() as List<DOCGeofence>
        } catch (e: InvalidClassException) {
            null
        }
        //Close streams
        oi.close()
        inS.close()
        locations
    } else
        null
}
