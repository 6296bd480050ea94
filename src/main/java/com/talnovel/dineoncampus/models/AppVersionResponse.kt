/*
 * Holds the app version reply. The two strings start empty, and max_future_reservations and
 * version start null until the adapter assigns them.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class AppVersionResponse {
    @Json(name="android_updates")
    var android_updates: String = ""

    @Json(name="max_future_reservations")
    var max_future_reservations: Int? = null

    @Json(name="status")
    var status: String = ""

    @Json(name="version")
    var version: LatestAppVersion? = null

}
