/*
 * Shows one song, either the one now playing or a queued one, with its title, artist and album
 * art, and lets the user upvote or downvote it. newInstance packs the song, key, mode and location
 * into the arguments, and lazy properties read them back on first use. onAttach loads any stored
 * vote, and onCreateView paints it. A click sets vote optimistically, keeps the old one in
 * priorVote, shows a spinner and sends the request. The callbacks then either save the vote or
 * restore priorVote and show a snack bar.
 */
package com.talnovel.dineoncampus.rockbot

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RockbotAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.NowPlayingResponse
import com.talnovel.dineoncampus.models.RockbotSong
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.Vote
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.getSongVote
import com.talnovel.dineoncampus.util.saveVote
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Must be built through newInstance, because the lazy properties below force-unwrap arguments and
 * throw if a key is missing.
 */
class RockbotSongFragment : Fragment() {
    /**
     * Requires the host activity to be MainActivity, and is read only once the fragment is
     * attached.
     */
    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }
    /**
     * onCreateView treats 0 as no brand color and then skips all header and up-next tinting.
     */
    private val mPrimaryColor by lazy {
        mSite.brandColorOrBlack
    }
    private val mPrimaryColorSL by lazy {
        ColorStateList.valueOf(mPrimaryColor)
    }
    /**
     * Forces context, so its first read must happen while the fragment is attached.
     */
    private val mGrayColor by lazy {
        context!!.getColor(R.color.ms_bottomNavigationButtonTextColor)
    }
    internal val data: RockbotSong by lazy {
        // Fails with a cast error if the song was not put in the arguments.
        arguments!!.getSerializable(ARGUMENT_SONG) as RockbotSong
    }
    internal val apiKey: String by lazy {
        arguments!!.getString(ARGUMENT_API_KEY)!!
    }
    /**
     * getBoolean yields false for a missing key, so a bundle without the flag falls back to the
     * queued-song mode.
     */
    private val isNowPlaying: Boolean by lazy {
        arguments!!.getBoolean(ARGUMENT_IS_NOW_PLAYING)
    }
    private val mLocation: Location by lazy {
        arguments!!.getSerializable(ARGUMENT_LOCATION) as Location;
    }
    /**
     * The vote the screen currently shows, where null means none. It is loaded in onAttach, set
     * before each request and reset to priorVote when the request fails.
     */
    private var vote: Vote? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * failure handling posts its view work here.
     */
    internal val mHandler: Handler = Handler()

    private val rockbotApi: RockbotAPI by lazy {
        RockbotAPI(activity!!)
    }

    private val tracker by lazy {
        (activity as MainActivity).tracker
    }

    /**
     * One name serves both for screen tracking and as the screen of every event, so the two modes
     * stay apart in analytics.
     */
    private val mScreenName: String by lazy {
        if (isNowPlaying) "Now playing" else "Now playing: queued song"
    }

    /**
     * Snapshot of vote taken just before a request. For example, with no vote, an upvote click
     * stores null here; if the request fails, vote goes back to null.
     */
    private var priorVote: Vote? = null

    companion object {
        // Fully transparent white (alpha 0)
        private val whiteColorDrawable = ColorDrawable(0x00FFFFFF)
        const val ARGUMENT_SONG = "song"
        const val ARGUMENT_API_KEY = "apikey"
        const val TITLE_NOW_PLAYING = "Now Playing"
        const val TITLE_UP_NEXT = "Coming Up Next"
        const val ARGUMENT_IS_NOW_PLAYING = "nowplaying"
        const val ARGUMENT_LOCATION = "location"

        /**
         * The mode is stored as a boolean: only NOW_PLAYING gives true, and any other mode is
         * treated as a queued song.
         */
        fun newInstance(song: RockbotSong, apiKey: String, mode: RockbotSongMode, location: Location): RockbotSongFragment {
            val bundle = Bundle()
            bundle.putSerializable(ARGUMENT_SONG, song)
            bundle.putString(ARGUMENT_API_KEY, apiKey)
            bundle.putBoolean(ARGUMENT_IS_NOW_PLAYING, mode == RockbotSongMode.NOW_PLAYING)
            bundle.putSerializable(ARGUMENT_LOCATION, location)
            val fragment = RockbotSongFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * On success, showVote is called directly and switches to the UI thread itself. The vote is
     * saved only if the fragment still has a context.
     */
    private val upvoteCallback = object : Callback<NowPlayingResponse> {
        override fun onResponse(call: Call<NowPlayingResponse>, response: Response<NowPlayingResponse>?) {
            // A null response is handled like an unsuccessful one.
            if (response != null && response.isSuccessful) {
                showVote("upvote", true)
                trackVote("upvote", true)
                if (context != null) {
                    context!!.saveVote(apiKey, data.idPick, Vote.UPVOTE)
                }
            } else {
                trackVote("upvote", false)
                mHandler.post(object : Runnable {
                    override fun run() {
                        showVote("upvote", false)
                        // Must follow showVote: showVote returns early when vote is null, so
                        // restoring a null priorVote first would leave the spinner showing.
                        vote = priorVote
                        // The snack bar appears only while this screen is resumed, so a late
                        // failure after leaving the screen stays silent.
                        if (activity != null && isResumed) {
                            (activity as MainActivity)
                                    .longSnackBar(getString(R.string.voteFailed))
                        }
                    }
                })
            }
        }

        override fun onFailure(call: Call<NowPlayingResponse>, t: Throwable?) {
            // Reached on network or conversion errors. The rollback is the same as for an
            // unsuccessful response.
            t?.printStackTrace()
            trackVote("upvote", false)
            mHandler.post(object : Runnable {
                override fun run() {
                    showVote("upvote", false)
                    vote = priorVote
                    if (activity != null && isResumed) {
                        (activity as? MainActivity)?.longSnackBar(getString(R.string.voteFailed))
                    }
                }
            })
        }

    }

    /**
     * Mirrors upvoteCallback for the downvote button and Vote.DOWNVOTE.
     */
    private val downvoteCallback = object : Callback<NowPlayingResponse> {
        override fun onResponse(call: Call<NowPlayingResponse>, response: Response<NowPlayingResponse>?) {
            if (response != null && response.isSuccessful) {
                trackVote("downvote", true)
                showVote("downvote", true)
                if (context != null) {
                    context!!.saveVote(apiKey, data.idPick, Vote.DOWNVOTE)
                }
            } else {
                trackVote("downvote", false)
                mHandler.post(object : Runnable {
                    override fun run() {
                        showVote("downvote", false)
                        vote = priorVote
                        if (activity != null && isResumed) {
                            (activity as? MainActivity)?.longSnackBar(getString(R.string.voteFailed))
                        }
                    }
                })
            }
        }

        override fun onFailure(call: Call<NowPlayingResponse>?, t: Throwable?) {
            t?.printStackTrace()
            trackVote("downvote", false)
            mHandler.post(object : Runnable {
                override fun run() {
                    showVote("downvote", false)
                    vote = priorVote
                    if (activity != null && isResumed) {
                        (activity as? MainActivity)?.longSnackBar(getString(R.string.voteFailed))
                    }
                }
            })
        }
    }

    /**
     * Logs one vote event with the location and the song. The last field reads, for example,
     * "playing:true,successfulVote:false".
     */
    internal fun trackVote(vote: String, submittedSuccessfully: Boolean) {
        tracker.trackEvent(mScreenName, Analytics.Events.ROCKBOT_VOTE_CAST,
                bundleOf(
                        Analytics.Params.ITEM_NAME to mLocation.name,
                        Analytics.Params.ITEM_ID to mLocation.id,
                        Analytics.Params.ITEM_OPTIONAL to "rockbot_id:${mLocation.rockbot_id}",
                        Analytics.Params.VALUE to vote,
                        Analytics.Params.SECONDARY_ITEM_ID to data.idPick,
                        Analytics.Params.SECONDARY_ITEM_NAME to "${data.song} by ${data.artist}",
                        Analytics.Params.SECONDARY_ITEM_OPTIONAL to "playing:${isNowPlaying},successfulVote:${submittedSuccessfully}"
                )
        )
    }

    override fun onAttach(childContext: Context) {
        super.onAttach(childContext)
        // Reading apiKey and data here is the first force of those lazies; the arguments are set
        // by newInstance before attachment.
        vote = childContext.getSongVote(apiKey, data.idPick)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.song, container, false)
        view.findViewById<TextView>(R.id.pageTitle).text = if (isNowPlaying) TITLE_NOW_PLAYING else TITLE_UP_NEXT
        view.findViewById<TextView>(R.id.siteName).text = mSite.name
        // Color 0 skips colorHeader and the up-next tint, so the layout's default colors remain.
        if (mPrimaryColor != 0) {
            view.colorHeader(mPrimaryColor)
            if (isNowPlaying) {
                view.findViewById<Button>(R.id.s_btnUpNext).setTextColor(mSite.brandColorOrBlack)
                view.findViewById<Button>(R.id.s_btnUpNext).compoundDrawableTintList = mPrimaryColorSL
            }
        }
        // Up next button
        if (isNowPlaying) {
            // Only the now-playing screen links to the queue; on a queued song the button is
            // hidden.
            view.findViewById<Button>(R.id.s_btnUpNext).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showUpNext()
                }
            })
        } else {
            view.findViewById<Button>(R.id.s_btnUpNext).visibility = View.GONE
        }
        // Set up cart button
        if (!mSite!!.mobile_transactions) {
            view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }
        // Fill in song data
        view.findViewById<TextView>(R.id.s_title).text = data.song
        view.findViewById<TextView>(R.id.s_artist).text = data.artist
        // Set the album cover
        Picasso.get()
                .load(data.artworkUrl)
                .placeholder(whiteColorDrawable)
                .error(whiteColorDrawable)
                .into(view.findViewById<ImageView>(R.id.s_albumCover))
        // Picasso shows the transparent drawable while loading and on error, so a missing cover
        // leaves a blank area.
        view.findViewById<ImageView>(R.id.s_albumCover).contentDescription = "${data.song} album cover"

        // The root view is passed so showLoadingVote can find both buttons and both loaders.
        view.findViewById<ImageButton>(R.id.s_btnUpvote).setOnClickListener { upvote(view) }
        view.findViewById<ImageButton>(R.id.s_btnDownvote).setOnClickListener { downvote(view) }
        val loaderColor = ColorStateList.valueOf(mSite.brandColorOrBlack)
        view.findViewById<ProgressBar>(R.id.downvoteLoader).indeterminateTintList = loaderColor
        view.findViewById<ProgressBar>(R.id.upvoteLoader).indeterminateTintList = loaderColor
        // Highlights a stored vote: the chosen button takes the brand color and the other turns
        // gray. Any value other than UPVOTE is drawn as a downvote.
        vote?.let {
            if (it == Vote.UPVOTE) {
                view.findViewById<ImageButton>(R.id.s_btnUpvote).setColorFilter(mPrimaryColor)
                view.findViewById<ImageButton>(R.id.s_btnDownvote).setColorFilter(mGrayColor)
                view.findViewById<ImageButton>(R.id.s_btnUpvote).announceForAccessibility(getString(R.string.rockbotUpvoted))
            } else {
                view.findViewById<ImageButton>(R.id.s_btnDownvote).setColorFilter(mPrimaryColor)
                view.findViewById<ImageButton>(R.id.s_btnUpvote).setColorFilter(mGrayColor)
                view.findViewById<ImageButton>(R.id.s_btnDownvote).announceForAccessibility(getString(R.string.rockbotDownvoted))
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, not once per creation.
        tracker.trackScreen(mScreenName)
        // Casts the activity to Cart without a check, so the host must implement Cart whenever the
        // site has mobile transactions.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

    /**
     * The vote parameter is "upvote" or anything else, which counts as downvote, and inside run it
     * shadows the field. Loaders are always reset, but colors change only on success.
     */
    internal fun showVote(vote: String, success: Boolean) {
        // this.vote is the field; a null value means no request is showing, so nothing is reset.
        if (this.vote == null) return
        // The view may already be destroyed when a response arrives late.
        if (view == null) return

        // Runs through runOnUiThread so it can be called from any thread.
        requireActivity().runOnUiThread(object : Runnable {
            override fun run() {
                if (vote == "upvote") {
                    view!!.findViewById<ProgressBar>(R.id.upvoteLoader).visibility = View.GONE
                    view!!.findViewById<ImageButton>(R.id.s_btnUpvote).visibility = View.VISIBLE
                    view!!.findViewById<ImageButton>(R.id.s_btnDownvote).isEnabled = true
                } else {
                    view!!.findViewById<ProgressBar>(R.id.downvoteLoader).visibility = View.GONE
                    view!!.findViewById<ImageButton>(R.id.s_btnDownvote).visibility = View.VISIBLE
                    view!!.findViewById<ImageButton>(R.id.s_btnUpvote).isEnabled = true
                }
                // On failure only the spinner is removed, and the previous coloring stays.
                if (success) {
                    if (vote == "upvote") {
                        view!!.findViewById<ImageButton>(R.id.s_btnUpvote)
                                .setColorFilter(mPrimaryColor)
                        view!!.findViewById<ImageButton>(R.id.s_btnDownvote).setColorFilter(mGrayColor)
                        view!!.findViewById<ImageButton>(R.id.s_btnUpvote)
                                .announceForAccessibility(getString(R.string.rockbotUpvoted))
                    } else {
                        view!!.findViewById<ImageButton>(R.id.s_btnDownvote)
                                .setColorFilter(mPrimaryColor)
                        view!!.findViewById<ImageButton>(R.id.s_btnUpvote).setColorFilter(mGrayColor)
                        view!!.findViewById<ImageButton>(R.id.s_btnDownvote)
                                .announceForAccessibility(getString(R.string.rockbotDownvoted))
                    }
                }
            }
        })
    }

    /**
     * Reads the field, which upvote and downvote have already set to the new vote. It swaps the
     * chosen button for its spinner and disables the other, so a second vote cannot start
     * mid-request.
     */
    private fun showLoadingVote(parentView: View) {
        if (vote == null) return
        if (vote == Vote.UPVOTE) {
            parentView.findViewById<ImageButton>(R.id.s_btnUpvote).visibility = View.GONE
            parentView.findViewById<ProgressBar>(R.id.upvoteLoader).visibility = View.VISIBLE
            parentView.findViewById<ImageButton>(R.id.s_btnDownvote).isEnabled = false
        } else {
            parentView.findViewById<ImageButton>(R.id.s_btnDownvote).visibility = View.GONE
            parentView.findViewById<ProgressBar>(R.id.downvoteLoader).visibility = View.VISIBLE
            parentView.findViewById<ImageButton>(R.id.s_btnUpvote).isEnabled = false
        }
    }

    /**
     * Ignored unless the fragment is attached and resumed.
     */
    private fun upvote(parentView: View) {
        if (activity == null || !isResumed) {
            return
        }
        // A repeated vote is ignored
        if (vote == Vote.UPVOTE) {
            return
        }
        // The order matters: priorVote is snapshotted, the new vote is set, and only then does
        // showLoadingVote read it and the request go out.
        priorVote = vote
        vote = Vote.UPVOTE
        showLoadingVote(parentView)
        rockbotApi.upvoteSong(apiKey, data.idPick, upvoteCallback)
    }

    /**
     * @see upvote
     */
    private fun downvote(parentView: View) {
        if (activity == null || !isResumed) {
            return
        }
        // Repeating the current vote sends nothing, as in upvote.
        if (vote == Vote.DOWNVOTE) {
            return
        }
        priorVote = vote
        vote = Vote.DOWNVOTE
        showLoadingVote(parentView)
        rockbotApi.downvoteSong(apiKey, data.idPick, downvoteCallback)
    }

    /**
     * Logs the selection, then opens the queue for the same key and location; if the activity is
     * not MainActivity, nothing is opened.
     */
    private fun showUpNext() {
        tracker.trackEvent(mScreenName, Analytics.Events.ROCKBOT_UP_NEXT_SELECTED,
                bundleOf(
                        Analytics.Params.ITEM_NAME to mLocation.name,
                        Analytics.Params.ITEM_ID to mLocation.id,
                        Analytics.Params.ITEM_OPTIONAL to "rockbot_id:${mLocation.rockbot_id}",
                        Analytics.Params.SECONDARY_ITEM_NAME to "${data.song} by ${data.artist}",
                        Analytics.Params.SECONDARY_ITEM_ID to data.idPick
                )
        )
        (activity as? MainActivity)?.addChild(RockbotQueueFragment.newInstance(apiKey, mLocation))
    }
}
