/*
 * Holds one song's artist, artwork URL, pick id and title as strings that default to empty;
 * instances are Java-serializable.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class RockbotSong : Serializable {
    @Json(name="sArtist") var artist: String = ""
    @Json(name="sArtwork") var artworkUrl: String = ""
    @Json(name="idPick") var idPick: String = ""
    @Json(name ="sSong" ) var song: String = ""
}
