/*
 * Builds the local notification for a stored geofence. createNotification looks up the geofence by
 * id among the stored references; when none matches, release builds only log to Crashlytics. For
 * allergen_card geofences, alerts are rate-limited by a stored interval and the last alert moment.
 * Each shown notification is also posted to the REST API as a received event, and tapping it opens
 * SplashActivity with the geofence id.
 */
package com.talnovel.dineoncampus.util

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talnovel.dineoncampus.BuildConfig
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.splash.SplashActivity
import com.talnovel.dineoncampus.util.geofencing.DOCGeofence
import com.talnovel.dineoncampus.util.storage.getAllergenInterval
import com.talnovel.dineoncampus.util.storage.getLastAllergenAlertMoment
import com.talnovel.dineoncampus.util.storage.getStoredGeofenceReferenceOrNull
import com.talnovel.dineoncampus.util.storage.getUserOrNull
import com.talnovel.dineoncampus.util.storage.storeLastAllergenAlertMoment
import java.util.Calendar

fun createNotification(context: Context, geofenceId: String) {
    val reference = getNotificationBasedOnId(context, geofenceId)
    if (reference != null) {
        generateNotification(context, reference)
    } else if (BuildConfig.BUILD_TYPE == "release") {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("Stored locations were null or did not contain location id as prompted by allergen alert.")
    }
}

private fun generateNotification(context: Context, reference: DOCGeofence) {
    if (reference.notification_type == "allergen_card") {
        val interval = getAllergenInterval(context)
        val lastMoment = getLastAllergenAlertMoment(context)
        val currentTime = Calendar.getInstance().timeInMillis
        // With an interval of 3600000 and the last alert 1000000 ms ago, the gap is below the
        // interval, so nothing is reported or shown. Once the gap reaches the interval, the moment
        // is stored before building the notification.
        if (currentTime.minus(lastMoment) < interval) {
            return
        } else {
            storeLastAllergenAlertMoment(context)
        }
    }
    val channelId = context.getString(R.string.default_notification_channel_id)
    val tint = context.resources.getColor(R.color.logoLeafGreen, context.theme)
    val contentIntent = createIntent(context, reference)
    // Channel IDs exist only from Android O, so the channel-less builder is used on older
    // versions.
    val builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(context, channelId)
            } else {
                NotificationCompat.Builder(context)
            }

    val url = context.getString(R.string.DOC_API)
    // Reports the geofence hit as a received event before the notification is shown; a missing
    // user is sent as an empty id.
    RestAPI(url).postNotificationEvent(
            reference.site_id,
            reference.notification_id,
            reference.token,
            reference.notification_type,
            reference.message,
            "android",
            reference.lat,
            reference.lon,
            getAppVersionName(context),
            Build.VERSION.RELEASE,
            "received",
            getUserOrNull(context)?.user?.id ?: ""
    ).whenComplete {
    }
        builder.setSmallIcon(R.drawable.ic_doc_notification)
                .setContentText(reference.message)
                .setStyle(NotificationCompat.BigTextStyle())
                .setColor(tint)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)

    val notificationManager = NotificationManagerCompat.from(context)
    // A fixed notification ID makes each new alert replace the previous one rather than stacking
    // up.
    notificationManager.notify(127773, builder.build())
}

private fun createIntent(context: Context, geofence: DOCGeofence): PendingIntent {
    val goDown = Intent(context, SplashActivity::class.java)
    goDown.putExtra("viaNotification", true)
    goDown.putExtra("geofence_id", geofence.id)
    // SINGLE_TOP lets a SplashActivity already on top take this intent instead of a new copy
    // starting.
    goDown.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, refreshing its extras with
    // the newest geofence id.
    return PendingIntent.getActivity(context, 0, goDown, PendingIntent.FLAG_UPDATE_CURRENT)
}

/**
 * Returns null when nothing is stored or no reference has this id; on duplicate ids the first
 * match wins.
 */
fun getNotificationBasedOnId(context: Context, id: String): DOCGeofence? {
    val storedReferences = getStoredGeofenceReferenceOrNull(context) ?: return null
    return storedReferences.find {
        it.id == id
    }
}
