/*
 * Receives geofence transitions delivered by the PendingIntent built in GeofenceHelperKt and turns
 * them into notifications. Errors are logged to Crashlytics in release builds only, then dropped;
 * for an enter transition, one notification is created per triggering geofence, keyed by its
 * request id.
 */
package com.talnovel.dineoncampus.util.geofencing

import android.app.IntentService
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talnovel.dineoncampus.BuildConfig
import com.talnovel.dineoncampus.util.createNotification

class GeofenceTransitionsIntentService : IntentService("GeofenceTransitionsIntentService") {
    override fun onHandleIntent(intent: Intent?) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        if (geofencingEvent.hasError()) {
            FirebaseCrashlytics.getInstance().apply {
                // In other build types the error is ignored silently before returning.
                if (BuildConfig.BUILD_TYPE == "release")
                    log("geofencingEvent.hasError: ${geofencingEvent.errorCode}")
            }
            return
        }

        // Only enter transitions are registered, so other transition types are ignored.
        if (geofencingEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            val geofencesTriggered = geofencingEvent.triggeringGeofences

            for (geofence in geofencesTriggered) {
                sendNotification(geofence.requestId)
            }
        }
    }

    private fun sendNotification(geofenceId: String) {
        createNotification(this, geofenceId)
    }
}
