/*
 * Builds geofence records from locations and server-defined custom notifications, then replaces
 * the device's registered geofences with them. Allergen records are added first when enabled; the
 * custom notification fetch runs asynchronously and registration happens only in its completion
 * callback. Registration stores the records, removes everything previously registered through the
 * shared PendingIntent, and adds 50 m enter-only regions whose transitions go to
 * GeofenceTransitionsIntentService.
 */
package com.talnovel.dineoncampus.util.geofencing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.util.storage.storeGeofenceReference
import com.shopify.promises.Promise
import java.util.UUID

fun setUpGeofences(
    context: Context,
    client: GeofencingClient,
    list: List<Location>,
    api: RestAPI,
    siteId: String,
    displayAllergen: Boolean,
    token: String
) {
    val geofences = mutableListOf<DOCGeofence>()

    if (displayAllergen) {
        geofences.addAll(list.map {
            val id = it.id
            // This random UUID becomes the record's id and so its geofence request id, while the
            // location id goes into notification_id; allergen request ids therefore change on
            // every call.
            val notificationId = UUID.randomUUID().toString()
            val message = context.getString(R.string.allergen_geofence_message, it.name)
            // Each location needs an address with both coordinates; a missing one throws
            // NullPointerException from the !! operators.
            val lat = it.address!!.lat!!
            val lon = it.address!!.lon!!

            DOCGeofence(
                siteId,
                id,
                token,
                "allergen_card",
                notificationId,
                message,
                lat,
                lon
            )
        })
    }

    // Registration waits for this fetch; on failure only the allergen records are registered, and
    // a success with null notifications throws. Custom notifications use their own id for both id
    // fields.
    api.getCustomNotification(siteId).whenComplete { result ->
        if (result is Promise.Result.Success) {
            geofences.addAll(result.value.notifications!!.map {
                DOCGeofence(
                    siteId,
                    it.id,
                    token,
                    it.type,
                    it.id,
                    it.message,
                    it.lat,
                    it.lon
                )
            })
        }

        registerGeofences(geofences, context, client)
    }
}

private fun registerGeofences(
    locations: List<DOCGeofence>,
    context: Context,
    geofencingClient: GeofencingClient
) {
    // Records are stored before registration, even when the list is empty.
    storeGeofenceReference(context, locations)

    val geofenceList = createGeofenceList(locations)

    // Clear any existing Geofences
    geofencingClient.removeGeofences(generateGeofenceIntent(context))

    // If no Geofences found, no oping is necessary
    if (geofenceList.isNotEmpty()) {
        val geofencingRequest = getGeofencingRequest(geofenceList)
        try {
            geofencingClient
                .addGeofences(geofencingRequest, generateGeofenceIntent(context))
        } catch (e: SecurityException) {
            // Location permission missing; geofences stay unregistered.
        }
    }
}

/**
 * Create a list of geofences that need to be checked.
 */
private fun createGeofenceList(geofences: List<DOCGeofence>): List<Geofence> {
    return geofences.map {
        // The request id is the record's id, which the transition service hands to
        // createNotification.
        Geofence.Builder()
        .setRequestId(it.id)
        .setCircularRegion(
            it.lat,
            it.lon,
            50f
        )
        .setExpirationDuration(Geofence.NEVER_EXPIRE)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
        .build()
    }
}

/**
 * Create a GeofencingRequest.
 */
private fun getGeofencingRequest(geofenceList: List<Geofence>): GeofencingRequest {
    return GeofencingRequest.Builder().apply {
        // INITIAL_TRIGGER_ENTER fires an enter event right away if the device is already inside a
        // region when it is added.
        setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        addGeofences(geofenceList)
    }.build()
}

/**
 * PendingIntent that delivers geofence transitions to GeofenceTransitionsIntentService.
 */
private fun generateGeofenceIntent(context: Context): PendingIntent {
    val intent = Intent(context, GeofenceTransitionsIntentService::class.java)
    // FLAG_MUTABLE lets Play services attach the transition details that
    // GeofencingEvent.fromIntent reads back.
    return PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_MUTABLE)
}
