/*
 * Lets the user pick a campus location that has a Rockbot id, then asks the Rockbot API what is
 * playing there and either opens the song screen or shows an offline message. Location names are
 * collected in onAttach, shown in a hint spinner built in onCreateView, and the submit handler
 * maps the chosen name back to its location. The handler stores that location in mCurrentLocation
 * before starting the request, and the callback, the analytics event and the offline alert all
 * read it from there. Callback work that touches the UI is posted through mHandler.
 */
package com.talnovel.dineoncampus.rockbot

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RockbotAPI
import com.talnovel.dineoncampus.main.Cache
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.NowPlayingResponse
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.extensions.HintSpinnerAdapter
import com.talnovel.dineoncampus.util.extensions.initialize

import kotlinx.android.synthetic.main.location_picker.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RockbotChooseLocationFragment : Fragment() {

    /**
     * Set only in showSongsForSelectedLocation. Reading it before a location has been chosen
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mCurrentLocation: Location

    private val mSite by lazy { (activity as MainActivity).storedSite }

    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }

    /**
     * The filtered list below uses !! on this value, so it throws if the Cache activity has no
     * locations.
     */
    private val mLocations by lazy { (activity as Cache).locations }

    // Only locations that have a Rockbot id.
    private val mRockbotLocations by lazy { mLocations!!.filter { !it.rockbot_id.isNullOrEmpty() }}

    /**
     * Names are kept in the same order as mRockbotLocations. A chosen name is matched back with
     * find, which returns the first location with that name.
     */
    private val mLocationNames = arrayListOf<String>()

    private val rockbotApi by lazy { RockbotAPI(activity!!) }

    /**
     * Created on the thread that builds the fragment. The Retrofit callbacks post their UI work to
     * it.
     */
    internal val mHandler = Handler()

    private val tracker by lazy { (activity as MainActivity).tracker }

    companion object {
        const val screenName = "Now playing: location selection"
        const val PAGE_TITLE = "Music: Pick a Location"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Set spinner data.
        mRockbotLocations.forEach { mLocationNames.add(it.name) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.location_picker, container, false)

        // Set page title.
        view.pageTitle.text = PAGE_TITLE

        // Retrieve current site information.
        view.siteName.text = mSite.name

        // Header and button recoloring is skipped when the color int is 0.
        if (mPrimaryColor != 0) {
            colorHeader(view, mPrimaryColor)

            // Update button according to primary color.
            (view.lp_btnSubmit.background as RippleDrawable).apply {
                // Both casts assume the button background is a RippleDrawable whose R.id.border
                // layer is a GradientDrawable; any other drawable throws ClassCastException.
                val gradientDrawable = findDrawableByLayerId(R.id.border) as GradientDrawable
                gradientDrawable.setStroke(5, mPrimaryColor)
            }

            view.lp_btnSubmit.setTextColor(mPrimaryColor)
        }

        if (!mSite.mobile_transactions) view.cartButton.visibility = View.GONE

        // Setup location picker spinner.
        val adapter = HintSpinnerAdapter(context!!, getString(R.string.select_location), mLocationNames)
        // The hint entry matches no location, so submitting while it is selected reaches the
        // "Please select a location" branch.
        view.findViewById<AppCompatSpinner>(R.id.lp_location).apply {
            this.adapter = adapter
            initialize(hint = getString(R.string.select_location))
        }

        view.lp_btnSubmit.setOnClickListener(::showSongsForSelectedLocation)

        return view
    }


    override fun onResume() {
        super.onResume()

        tracker.trackScreen(screenName)

        if (mSite.mobile_transactions) (activity as Cart).updateCartBadge()
    }

    private val onRockbotResponse = object : Callback<NowPlayingResponse> {
        override fun onResponse(call: Call<NowPlayingResponse>?, response: Response<NowPlayingResponse>?) {
            val body = response?.body()

            // Success needs a non-null body, an HTTP success code and a venueStatus of exactly
            // "online". The !! on data throws if the body has no data.
            if (body != null && response!!.isSuccessful && body.data!!.venueStatus == "online") {
                trackEvent(rockbotStatus = true)

                mHandler.post {
                    showLoader(false)

                    // The loader is hidden before this check, so it is cleared even when the
                    // fragment has already left the resumed state and no child is added.
                    if (activity == null || !isResumed) return@post

                    (activity as MainActivity).addChild(RockbotSongFragment.newInstance(
                            body.data!!.nowPlaying!!, mCurrentLocation.rockbot_id!!,
                            RockbotSongMode.NOW_PLAYING, mCurrentLocation))
                }
            } else {
                // Covers a null body, an HTTP error code, or any status other than "online".
                trackEvent(rockbotStatus = false)

                mHandler.post {
                    showLoader(false)

                    alertServiceOffline() }
            }
        }

        // A network or conversion failure is tracked and reported the same way as an offline
        // venue.
        override fun onFailure(call: Call<NowPlayingResponse>?, t: Throwable?) {
            t?.printStackTrace()

            trackEvent(rockbotStatus = false)

            mHandler.post {
                showLoader(false)

                // Alert that Rockbot is down.
                alertServiceOffline()
            }
        }
    }


    /**
     * Takes a View so it can serve as the click listener by method reference.
     */
    private fun showSongsForSelectedLocation(v: View) {
        if (activity == null || view == null) return

        // Retrieve name of location from location picker spinner.
        val name = view!!.findViewById<AppCompatSpinner>(R.id.lp_location).selectedItem.toString()

        // Set current location according to name.
        val location = mRockbotLocations.find { it.name == name }
        // An unmatched name, such as the hint, leaves mCurrentLocation unchanged and starts no
        // request.
        if (location == null) {
            (activity as? MainActivity)?.longSnackBar("Please select a location")
            return
        }
        mCurrentLocation = location

        showLoader(true)
        // The !! holds because mRockbotLocations keeps only entries with a non-empty rockbot_id.
        rockbotApi.getSongs(mCurrentLocation.rockbot_id!!, onRockbotResponse)
    }


    internal fun showLoader(enable: Boolean) {
        if (activity == null) return
        (activity as MainActivity).showLoader(enable)
    }


    /**
     * Only reached from the request callbacks, so mCurrentLocation has already been set.
     */
    internal fun alertServiceOffline() {
        (activity as? MainActivity)?.longSnackBar(
            "This service is currently offline at ${mCurrentLocation.name}.")
    }


    /**
     * rockbotStatus is true only in the branch where the venue reports "online".
     */
    internal fun trackEvent(rockbotStatus: Boolean) {
        tracker.trackEvent(screenName, Analytics.Events.ROCKBOT_LOCATION_SELECTED, bundleOf(
            Analytics.Params.ITEM_NAME to mCurrentLocation.name,
            Analytics.Params.ITEM_ID to mCurrentLocation.id,
            Analytics.Params.SECONDARY_ITEM_ID to mCurrentLocation.rockbot_id,
            Analytics.Params.SECONDARY_ITEM_STATUS to rockbotStatus
        ))
    }
}
