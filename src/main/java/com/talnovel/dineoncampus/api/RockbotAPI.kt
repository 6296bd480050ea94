/*
 * Wraps the Rockbot kiosk endpoints in a Retrofit client that is built once per instance from a
 * base URL read from the activity's string resources. Each public method enqueues one asynchronous
 * call through the generated service and returns at once. The caller's callback receives the
 * result on a single background thread shared by all instances, not on the main thread.
 */
package com.talnovel.dineoncampus.api

import android.app.Activity
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.NowPlayingResponse
import com.squareup.moshi.Moshi
import java.util.concurrent.Executors
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Client for the Rockbot API. See [RockbotService]
 */
class RockbotAPI(private val activity: Activity) {
    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so this resource value must
     * end with one for the relative kiosk paths to resolve.
     */
    private val baseUrl = activity.getString(R.string.ROCKBOT_API)
    private val rockbotService: RockbotService

    init {
        Moshi.Builder().build()
        val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create())
                .callbackExecutor(callbackExecutor)
                .build()

        rockbotService = retrofit.create(RockbotService::class.java)
    }

    fun getSongs(apiKey: String, callback : Callback<NowPlayingResponse>) {
        rockbotService.getNowPlaying(apiKey).enqueue(callback)
    }

    fun upvoteSong(apiKey: String, songId: String, callback : Callback<NowPlayingResponse>) {
        rockbotService.addUpVote(apiKey, songId).enqueue(callback)
    }

    fun downvoteSong(apiKey: String, songId: String, callback : Callback<NowPlayingResponse>) {
        rockbotService.addDownVote(apiKey, songId).enqueue(callback)
    }

    private companion object {
        // One background thread shared by every client instance.
        val callbackExecutor = Executors.newSingleThreadExecutor()
    }

}
