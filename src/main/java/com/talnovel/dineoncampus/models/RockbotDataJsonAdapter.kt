/*
 * Converts RockbotData to and from a JSON object whose keys are aNowPlaying, aQueue and iStatus.
 * When reading, each key is matched against a fixed options table and its value goes to a
 * per-field adapter built once from the Moshi instance. The adapter also records that the key was
 * seen. At the end it copies only the seen fields onto a fresh RockbotData, so absent keys keep
 * the class defaults. Writing always emits all three keys in the same fixed order.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class RockbotDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RockbotData>() {
    /**
     * The position of each name here is the number selectName returns (0, 1 or 2), which the
     * branches in fromJson depend on. Reordering these names without updating the branches would
     * put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aNowPlaying", "aQueue",
        "iStatus")

    private val nullableRockbotSongAdapter: JsonAdapter<RockbotSong?> =
        moshi.adapter<RockbotSong?>(RockbotSong::class.java).nullSafe()

    private val nullableListOfRockbotSongAdapter: JsonAdapter<List<RockbotSong>?> =
        moshi.adapter<List<RockbotSong>?>(Types.newParameterizedType(List::class.java,
        RockbotSong::class.java)).nullSafe()

    /**
     * nonNull() makes a JSON null for iStatus fail instead of producing null for the non-null
     * venueStatus.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java).nonNull()

    public override fun fromJson(reader: JsonReader): RockbotData {
        var nowPlaying: RockbotSong? = null
        var iStatus: String? = null
        // These flags tell a missing key apart from one that is present with a null value. Only
        // seen keys overwrite the defaults, so a payload without iStatus leaves venueStatus as the
        // empty string.
        var nowPlaying_set: Boolean = false
        var iStatus_set: Boolean = false

        reader.beginObject()
        var queue2: List<RockbotSong>?=null
        var queue2_set: Boolean = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // aNowPlaying
                    nowPlaying = nullableRockbotSongAdapter.fromJson(reader)
                    nowPlaying_set = true
                }
                1 ->{
                    // aQueue
                    queue2 = nullableListOfRockbotSongAdapter.fromJson(reader)
                    queue2_set = true
                }
                2 -> {
                    // iStatus
                    iStatus = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'venueStatus' was null at ${reader.path}")
                    iStatus_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = RockbotData().apply {
            this.nowPlaying = if (nowPlaying_set)  nowPlaying else this.nowPlaying
            this.venueStatus = if (iStatus_set) iStatus!! else this.venueStatus
            this.queue = if(queue2_set) queue2 else this.queue
        }
        return result
    }

    public override fun toJson(writer: JsonWriter, value: RockbotData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("aNowPlaying")
        nullableRockbotSongAdapter.toJson(writer, value.nowPlaying)
        writer.name("aQueue")
        nullableListOfRockbotSongAdapter.toJson(writer, value.queue)
        writer.name("iStatus")
        stringAdapter.toJson(writer, value.venueStatus)
        writer.endObject()
    }

    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RockbotData").append(')')
    }
}
