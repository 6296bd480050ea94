/*
 * Shows a Google map with a marker for each cached location that has coordinates, fits all of them
 * in view, and opens a location's menu or hours screen when its info window is tapped. Attaching
 * the fragment adds a child SupportMapFragment. onCreateView fills the header, starts fetching
 * item filters for the site and asks for the map asynchronously. When the map is ready, click
 * listeners are set and showAll adds the markers and moves the camera. Filters that arrive in the
 * meantime are kept in currentFilters and passed to menu screens, and taps are reported to
 * analytics.
 */
package com.talnovel.dineoncampus.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.locationhours.LocationHoursFragment
import com.talnovel.dineoncampus.main.Cache
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.menu.ConceptMenuFragment
import com.talnovel.dineoncampus.menu.MenuworksMenuFragment
import com.talnovel.dineoncampus.models.FilterItem
import com.talnovel.dineoncampus.models.ItemFilterResponse
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.shopify.promises.Promise
import kotlin.math.roundToInt

class DocMapFragment : Fragment() {
    companion object {
        const val PAGE_TITLE = "Map"
        const val screenName = "Maps"
    }

    lateinit var filterItemsPromise: Promise<ItemFilterResponse, Throwable>
    val mSite: Site by lazy { (activity as MainActivity).storedSite }
    private val docApi: RestAPI by lazy { RestAPI(getString(R.string.DOC_API)) }
    private val mLocations: List<Location>? by lazy { (activity as Cache).locations }
    /**
     * Only locations with coordinates can be placed on the map; mLocations must be non-null by
     * first use or the !! throws.
     */
    private val mLocationsWithAddresses: List<Location> by lazy { mLocations!!.filter { it.address?.latLng != null } }
    private val mMapFragment = SupportMapFragment.newInstance()
    /**
     * Shared by info-window click and long click. The marker is matched back to a location by
     * name, so duplicate names resolve to the first match. Any _type other than the two menu types
     * falls back to the hours screen.
     */
    private val myInfoWindowClickListener = { marker: Marker? ->
        if (marker != null) {
            val location: Location? = mLocations!!.find { it.name == marker.title }
            trackEvent(Analytics.Events.LOCATION_SELECTED, location, marker)
            if (location != null) {
                (activity as MainActivity).addChild(
                        when (location._type) {
                            "DOC::WebtritionLocation" -> MenuworksMenuFragment.newInstance(location, currentFilters)
                            "DOC::ConceptLocation" -> ConceptMenuFragment.newInstance(location, currentFilters)
                            else -> LocationHoursFragment.newInstance(location)
                        }
                )
            }
        }
        Unit

    }
    /**
     * Starts empty and is replaced only when the filter request succeeds with a non-empty list, so
     * screens opened before that receive no filters.
     */
    private var currentFilters = arrayListOf<FilterItem>()
    /**
     * Padding is 13% of screen width; for example, a width of 1080 px gives 0.13 × 1080 = 140.4,
     * which rounds to 140 px.
     */
    private val mMapReadyCallback = { map: GoogleMap ->
        map.setOnInfoWindowClickListener(myInfoWindowClickListener)
        map.setOnInfoWindowLongClickListener(myInfoWindowClickListener)
        showAll(map, mLocationsWithAddresses, (0.13 * (activity as MainActivity).screenDimensions.x).roundToInt())
    }
    private val tracker: Analytics by lazy { (activity as MainActivity).tracker }

    private fun trackEvent(event: String, location: Location?, marker: Marker) {
        // The status comes from substring checks on the snippet, tried in order; the snippet must
        // be non-null. For example, "Open, but closes soon" gives "closing", and an unmatched text
        // gives "n/a".
        val status = if (marker.snippet!!.contains("Open. Closes at ")) "open"
        else if (marker.snippet!!.contains("Open, but closes ")) "closing"
        else if (marker.snippet!!.contains("Closed")) "closed"
        else "n/a"

        tracker.trackEvent(screenName, event, bundleOf(
                Analytics.Params.ITEM_NAME to marker.title,
                Analytics.Params.ITEM_ID to (location?.id).toString(),
                Analytics.Params.ITEM_STATUS to status,
                Analytics.Params.ITEM_TYPE to Location.getLocationType(location)
        ))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The map fragment is added as soon as the fragment is attached; commit schedules the
        // transaction rather than running it at once.
        addMap()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.map_scene, container, false)
        rootView.findViewById<TextView>(R.id.pageTitle).text = PAGE_TITLE
        rootView.findViewById<TextView>(R.id.siteName).text = mSite.name
        // Reassigned on every view creation; its result only updates currentFilters.
        filterItemsPromise = docApi.getItemFilters(mSite.id)
        filterItemsPromise.whenComplete {
            if (it is Promise.Result.Success) {
                if (it.value.filters != null) {
                    val tmpFilters = it.value.filters
                    if (tmpFilters != null && tmpFilters.isNotEmpty()) {
                        currentFilters = ArrayList(tmpFilters)
                    }
                }
            }
        }

        // Black is treated as no brand colour, so the default header is kept.
        if (mSite.brandColorOrBlack != 0x000000) {
                colorHeader(rootView, mSite.brandColorOrBlack)
        }

        if (!mSite.mobile_transactions) {
            rootView.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }

        // mMapReadyCallback runs once the map is ready, and showAll then reads the laid-out
        // container size if there is one.
        mMapFragment.getMapAsync(mMapReadyCallback)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        // Only sites with mobile transactions show a cart, and the activity must implement Cart.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

    private fun addMap() {
        childFragmentManager
                .beginTransaction()
                .add(R.id.map_container, mMapFragment, null)
                .commit()
    }

    private fun showAll(map: GoogleMap, locations: List<Location>, padding: Int) {
        val llbb = LatLngBounds.builder()

        // When arriving here from a previous screens there is no guarantee that
        // there will be a value to zoom into. The code below adds an
        // aValidLatLngHasBeenIncluded value so we are only zooming into a valid value if we need to
        var aValidLatLngHasBeenIncluded = false
        // Locations without coordinates get no marker.
        for (l in locations) {
            val location: LatLng? = l.address?.latLng
            if (location != null) {
                map.addMarker(
                        MarkerOptions()
                                .title(l.name)
                                .snippet(l.status!!.message)
                                .position(location))
                // This listener is set again for each placed location, and the last one wins;
                // returning false keeps the default behaviour of showing the info window and
                // centring the marker.
                map.setOnMarkerClickListener { marker ->
                    trackEvent(Analytics.Events.LOCATION_PIN_OPENED, mLocations!!.find { it.name == marker.title }, marker)
                    false
                }
                llbb.include(location)
                aValidLatLngHasBeenIncluded = true
            }
        }

        // build() throws when no point has been included, so a point at 0,0 keeps the bounds
        // valid.
        if (!aValidLatLngHasBeenIncluded) {
            llbb.include(LatLng(0.0, 0.0))
        }

        val mapContainer = view?.findViewById<FrameLayout>(R.id.map_container)
        // The container's width is used once it has been laid out; otherwise the screen width is
        // used, or 500 when there is no activity.
        val width = if (mapContainer != null && mapContainer.width > 0) {
            mapContainer.width
        } else {
            if (activity != null) {
                (activity as MainActivity).screenDimensions.x
            } else {
                500
            }
        }
        // The fallback is 70% of screen height; for example, 2000 px gives 1400 px.
        val height = if (mapContainer != null && mapContainer.height > 0) {
            mapContainer.height
        } else {
            if (activity != null) {
                (0.7 * (activity as MainActivity).screenDimensions.y).roundToInt()
            } else {
                500
            }
        }
        // Passing an explicit size lets newLatLngBounds work even before the map view has been
        // measured.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(llbb.build(), width, height, padding))
    }
}
