/*
 * Holds one payload's status string, optional current song and optional song queue;
 * RockbotDataJsonAdapter reads and writes it.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RockbotData {
    @Json(name = "iStatus") var venueStatus: String = ""
    @Json(name = "aNowPlaying") var nowPlaying: RockbotSong? = null
    @Json(name = "aQueue") var queue: List<RockbotSong>? = null

    companion object {
        const val STATUS_ONLINE = "online"
    }
}
