/*
 * Turns the Rockbot now-playing response into UI calls on the owning queue fragment, posting them
 * through the fragment's main-looper handler; failures go to the fragment's retry path.
 */
package com.talnovel.dineoncampus.rockbot

import com.talnovel.dineoncampus.models.NowPlayingResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RockbotQueueCallback(
    private val queueFragment: RockbotQueueFragment
) : Callback<NowPlayingResponse> {

    override fun onResponse(call: Call<NowPlayingResponse>?, response: Response<NowPlayingResponse>?) {
        val data = response?.body()?.data
        // The offline text is the default, so a failed, empty or non-online response shows it.
        var message = "This location is currently offline."

        if (data != null && response?.isSuccessful == true && (data.venueStatus == "online")) {
            message = if (data.queue?.isEmpty() == true) {
                "There are no songs in the queue."
            } else {
                ""
            }
        }

        queueFragment.mHandler.post(object : Runnable {
            override fun run() {
                queueFragment.showLoader(false)
                // An empty message means an online venue with songs, so nothing is shown; for
                // example, an online venue with a null queue also leaves the message empty and
                // hides the list.
                if (message.length > 1) {
                    queueFragment.showMessage(message)
                }
                queueFragment.showList(data != null && data.queue?.isNotEmpty() == true)
                if (data != null && data.queue?.isNotEmpty() == true) {
                    queueFragment.showQueue(data.queue!!)
                }
            }
        })
    }

    override fun onFailure(call: Call<NowPlayingResponse>?, t: Throwable?) {
        t?.printStackTrace()
        queueFragment.handleFailure()
    }
}
