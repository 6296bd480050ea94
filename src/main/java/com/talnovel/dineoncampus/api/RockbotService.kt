/*
 * Declares the kiosk calls that Retrofit turns into HTTP requests; every call sends the key as the
 * api_key query parameter, and the two vote calls send the song id as the pick query parameter
 * even though they are POSTs with no body.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.NowPlayingResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Interface of the Rockbot API.
 */
interface RockbotService {

    @GET("kiosk/get_now_playing")
    fun getNowPlaying(@Query("api_key") apiKey: String): Call<NowPlayingResponse>

    @POST("kiosk/add_up_vote")
    fun addUpVote(@Query("api_key") apiKey: String,
                  @Query("pick") songId: String): Call<NowPlayingResponse>

    @POST("kiosk/add_down_vote")
    fun addDownVote(@Query("api_key") apiKey: String,
                    @Query("pick") songId: String): Call<NowPlayingResponse>
}
