/*
 * Converts RockbotSong to and from a JSON object with the keys sArtist, sArtwork, idPick and
 * sSong, all non-null strings. fromJson reads the keys in any order, skips unknown ones, and
 * stores each value with a flag. After the object ends, it builds a new RockbotSong and overwrites
 * only the fields whose keys appeared. toJson writes all four keys in a fixed order using one
 * shared string adapter.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class RockbotSongJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RockbotSong>() {
    /**
     * Positions 0 to 3 in this list are the branch numbers in fromJson, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sArtist", "sArtwork", "idPick",
        "sSong")

    /**
     * One adapter serves all four fields; nonNull() makes a JSON null fail rather than reach a
     * non-null property.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()

    public override fun fromJson(reader: JsonReader): RockbotSong {
        var artist: String? = null
        var artworkUrl: String? = null
        var idPick: String? = null
        var song: String? = null
        var artist_set: Boolean = false
        var artworkUrl_set: Boolean = false
        var idPick_set: Boolean = false
        var song_set: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // sArtist
                    artist = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'artist' was null at ${reader.path}")
                    artist_set = true
                }
                1 -> {
                    // sArtwork
                    artworkUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'artworkUrl' was null at ${reader.path}")
                    artworkUrl_set = true
                }
                2 -> {
                    // idPick
                    idPick = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'idPick' was null at ${reader.path}")
                    idPick_set = true
                }
                3 -> {
                    // sSong
                    song = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'song' was null at ${reader.path}")
                    song_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Unset fields keep the constructor defaults, so {"sSong":"X"} yields a song titled X with
        // an empty artist, artwork URL and pick id.
        val result = RockbotSong().apply {
            this.artist = if (artist_set) artist!! else this.artist
            this.artworkUrl = if (artworkUrl_set) artworkUrl!! else this.artworkUrl
            this.idPick = if (idPick_set) idPick!! else this.idPick
            this.song = if (song_set) song!! else this.song
        }
        return result
    }

    public override fun toJson(writer: JsonWriter, value: RockbotSong?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sArtist")
        stringAdapter.toJson(writer, value.artist)
        writer.name("sArtwork")
        stringAdapter.toJson(writer, value.artworkUrl)
        writer.name("idPick")
        stringAdapter.toJson(writer, value.idPick)
        writer.name("sSong")
        stringAdapter.toJson(writer, value.song)
        writer.endObject()
    }

    public override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("RockbotSong").append(')')
    }
}
