/*
 * Shows the upcoming Rockbot songs for one location and lets the user open a song's detail. The
 * arguments set in newInstance supply the API key and location. onViewCreated hides the list,
 * shows the loader and fetches the queue with a callback that calls back into showLoader,
 * showMessage, showList, showQueue or handleFailure. songList is one list shared with the adapter,
 * so showQueue refills it in place. The host activity must be a MainActivity for the site, tracker
 * and loader lookups.
 */
package com.talnovel.dineoncampus.rockbot

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RockbotAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.RockbotSong
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader

class RockbotQueueFragment : Fragment() {
    /**
     * Bound to the main looper; the queue callback posts its UI work through it.
     */
    val mHandler = Handler(Looper.getMainLooper())

    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }

    private val songList = ArrayList<RockbotSong>()

    private val mPrimaryColor by lazy {
        mSite.brandColorOrBlack
    }

    private val apiKey by lazy {
        // Throws if the fragment was created without arguments; newInstance always sets them.
        arguments!!.getString(ARGUMENT_API_KEY)
    }

    private val mLocation by lazy {
        arguments!!.getSerializable(ARGUMENT_LOCATION) as Location
    }

    private val rockbotApi by lazy {
        RockbotAPI(activity!!)
    }

    private val tracker by lazy {
        (activity as MainActivity).tracker
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.list_scene, container, false)

        val pageTitle = view.findViewById<TextView>(R.id.pageTitle)
        pageTitle.text = PAGE_TITLE

        val siteName = view.findViewById<TextView>(R.id.siteName)
        siteName.text = mSite.name

        // A color of 0 leaves the header's default colors.
        if (mPrimaryColor != 0) {
            view.colorHeader(mPrimaryColor)
        }
        if (!mSite.mobile_transactions) {
            view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }

        // Set up recycler view for the queued songs
        view.findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(context)
        // The adapter field is built at construction, before this runs, over the same songList
        // that showQueue fills.
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list starts hidden, with the loader on, until the callback decides what to show.
        showList(false)
        showLoader(true)
        rockbotApi.getSongs(apiKey!!, mQueueCallback)
    }

    override fun onResume() {
        super.onResume()

        tracker.trackScreen(screenName)

        // The Cart cast is only reached when mobile transactions are on, matching the cart button
        // hidden in onCreateView.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

    fun showList(show: Boolean) {
        // The safe calls make these no-ops once the view is gone, for example when a response
        // arrives after the view is destroyed.
        view?.findViewById<RecyclerView>(R.id.list)?.visibility = if (show) View.VISIBLE else View.GONE
    }
    
    fun showLoader(show: Boolean) {
        (activity as? MainActivity)?.showLoader(show)
    }

    fun showMessage(message: String) {
        view?.findViewById<TextView>(R.id.msgNoContent)?.text = message
        view?.findViewById<TextView>(R.id.msgNoContent)?.visibility = View.VISIBLE
    }

    private fun hideMessage() {
        view?.findViewById<TextView>(R.id.msgNoContent)?.visibility = View.GONE
    }

    private fun showRetry(show: Boolean) {
        view?.findViewById<View>(R.id.contentFailedWrapper)?.visibility = if (show) View.VISIBLE else View.GONE
        // Tapping the failure wrapper hides it, shows the loader and repeats the same fetch with
        // the shared callback.
        view?.findViewById<View>(R.id.contentFailedWrapper)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showLoader(true)
                showRetry(false)
                rockbotApi.getSongs(apiKey!!, mQueueCallback)
            }
        })
    }

    fun handleFailure() {
        // Posted to the main looper so the view changes run there; the message is hidden so only
        // the retry wrapper shows.
        mHandler.post(object : Runnable {
            override fun run() {
                showLoader(false)
                hideMessage()
                showRetry(true)
            }
        })
    }

    fun showQueue(queue: List<RockbotSong>) {
        // Clears and refills in place because the adapter holds this list instance;
        // notifyDataSetChanged redraws every row.
        songList.clear()
        songList.addAll(queue)
        adapter.notifyDataSetChanged()
    }

    private fun showUpcomingSong(song: RockbotSong) {
        // Logs the tap with the location and song before pushing the song screen in COMING_NEXT
        // mode.
        tracker.trackEvent(
            screenName,
            Analytics.Events.ROCKBOT_UP_NEXT_SONG_SELECTED,
            bundleOf(
                Analytics.Params.ITEM_NAME to mLocation.name,
                Analytics.Params.ITEM_ID to mLocation.id,
                Analytics.Params.ITEM_OPTIONAL to "rockbot_id:${mLocation.rockbot_id}",
                Analytics.Params.SECONDARY_ITEM_NAME to "${song.song} by ${song.artist}",
                Analytics.Params.SECONDARY_ITEM_ID to song.idPick
            )
        )

        (activity as? MainActivity)?.addChild(
            RockbotSongFragment.newInstance(
                song,
                apiKey!!,
                RockbotSongMode.COMING_NEXT,
                mLocation
            )
        )
    }

    private val adapter = RockbotRecyclerAdapter(songList, object : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Each row's tag is expected to hold its index into songList.
            showUpcomingSong(songList[p0!!.tag as Int])
        }
    })

    /**
     * One callback instance serves both the first fetch and every retry.
     */
    private val mQueueCallback = RockbotQueueCallback(this)

    companion object {
        private const val ARGUMENT_API_KEY = "apikey"
        private const val ARGUMENT_LOCATION = "location"

        const val PAGE_TITLE = "Coming Up Next"
        const val screenName = "Now playing: queue"

        fun newInstance(apiKey: String, location: Location): RockbotQueueFragment {
            val args = Bundle()
            args.putString(ARGUMENT_API_KEY, apiKey)
            args.putSerializable(ARGUMENT_LOCATION, location)

            val queueFragment = RockbotQueueFragment()
            queueFragment.arguments = args

            return queueFragment
        }
    }
}
