/*
 * Shows one dining location's name, current status, a weekly table of opening hours and a small
 * map, and can hand the location to an external maps app. The Location comes from the fragment
 * arguments, and the Site and analytics tracker come from the host MainActivity. onCreateView
 * wires the week arrows and the map and starts the first loadSchedule. Each response goes to
 * renderTable, which fills seven day rows through populateRow on the UI thread. scheduleWeek is
 * the shared state: the arrows move it, and late responses are checked against it, while today
 * stays fixed and limits how far back the user can go.
 */
package com.talnovel.dineoncampus.locationhours

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.LocationScheduleResponse
import com.talnovel.dineoncampus.models.ScheduleDay
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.anActivityCanReceiveIntent
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.getLatLngForLocation
import com.talnovel.dineoncampus.util.showADialog
import com.talnovel.dineoncampus.util.extensions.advanceOneWeek
import com.talnovel.dineoncampus.util.extensions.getIsoDate
import com.talnovel.dineoncampus.util.extensions.reverseOneWeek
import com.talnovel.dineoncampus.util.extensions.weekStart

import java.io.Serializable
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationHoursFragment : Fragment() {

    private var mCurrentStatus: Pair<Int, String>? = null

    /**
     * newInstance stores the location as a plain Serializable, but mLocation casts it back to
     * Location, so a caller passing any other type gets a ClassCastException on first access.
     */
    companion object {
        private const val ARGUMENT_LOCATION = "selected_location"

        /**
         * Used both as the tracked screen name and as the event category for the two analytics
         * events.
         */
        const val screenName = "Location hours"

        fun newInstance(location: Serializable): LocationHoursFragment {
            val args = Bundle()
            args.putSerializable(ARGUMENT_LOCATION, location)
            val fragment = LocationHoursFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Filled from the location status in onCreate, then shown in the status TextView and sent with
     * the directions event.
     */
    var statusString = ""
    /**
     * The !! requires the arguments bundle set by newInstance; a fragment built any other way
     * throws on first access.
     */
    private val mLocation: Location by lazy {
        arguments!!.getSerializable(ARGUMENT_LOCATION) as Location
    }
    /**
     * Like mSite, this cast requires the host activity to be MainActivity.
     */
    private val tracker: Analytics by lazy {
        (activity as MainActivity).tracker
    }
    /**
     * getString needs an attached fragment, so the first use must come while attached; here that
     * is the first loadSchedule from onCreateView.
     */
    private val docApi: RestAPI by lazy {RestAPI(getString(R.string.DOC_API))}
    private val mMapFragment = SupportMapFragment.newInstance()
    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }
    /**
     * The week currently displayed; the arrow handlers mutate it in place, and it survives view
     * recreation, so a rebuilt view reloads the last shown week.
     */
    private var scheduleWeek = GregorianCalendar(TimeZone.getDefault(), Locale.US)
    /**
     * Set once when the fragment is constructed; the back arrow compares against its week start.
     */
    private var today = GregorianCalendar(TimeZone.getDefault(), Locale.US)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        childFragmentManager.beginTransaction()
            .add(R.id.hoo_mapContainer, mMapFragment, null).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusString = mLocation.status!!.message
        scheduleWeek = GregorianCalendar(TimeZone.getDefault(), Locale.US)
    }

    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        val status = mLocation.status!!.message
        tracker.trackEvent(
            screenName,
            Analytics.Events.LOCATION_HOURS,
            bundleOf(
                Analytics.Params.ITEM_NAME to mLocation.name,
                Analytics.Params.ITEM_ID to mLocation.id,
                Analytics.Params.ITEM_STATUS to status,
                Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)
            )
        )
        // The Cart cast is only reached when the site allows mobile transactions, so only then
        // must the host implement Cart.
        if (mSite.mobile_transactions){
            (activity as Cart).updateCartBadge()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.location_hoo, container, false)
        colorHeader(view, mSite.brandColorOrBlack)
        view.findViewById<LinearLayout>(R.id.header).findViewById<TextView>(R.id.siteName).text = mSite.name
        view.findViewById<LinearLayout>(R.id.header).findViewById<TextView>(R.id.pageTitle).text = mLocation.name
        // Hidden under the same condition that skips the cart badge update in onResume.
        if(!mSite.mobile_transactions){
           view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }
        //supports navigating to previous week.

        view.findViewById<ImageView>(R.id.scheduleBack).setOnClickListener {
            //the user can't go back before the current week.
            if( scheduleWeek.weekStart() > today.weekStart()){
                // reverseOneWeek changes scheduleWeek itself before the reload, so loadSchedule
                // picks up the new week.
                scheduleWeek.reverseOneWeek()
                loadSchedule()
            }
        }
        view.findViewById<ImageView>(R.id.scheduleForward).setOnClickListener {
            scheduleWeek.advanceOneWeek()
            loadSchedule()
        }
        loadSchedule()
        //shows the location's current open/closed status
        view.findViewById<TextView>(R.id.hoursOfOperationCurrentStatus).text = statusString
        //opens map
        view.findViewById<View>(R.id.hoo_mapClickReceiver).setOnClickListener {
            // If the fragment has lost its context, the tap is ignored.
            val context = context ?: return@setOnClickListener
            val message =  getString(R.string.open_in_google_maps)
            val positive = getString(android.R.string.ok)
            val negative = getString(android.R.string.cancel)
            // OK opens the location in maps, and Cancel does nothing.
            showADialog(
                message, positive, negative,
                { openMyLocationInMaps() },
                {},
                context,
                true
            )
        }
        //gets map
        mMapFragment.getMapAsync(onMapReadyCallback)
        return view
    }
    private fun loadSchedule(){
        // The week is identified by the ISO date of scheduleWeek. Both the success and failure
        // callbacks end in renderTable while that week is still shown, so the table is redrawn either way.
        val requestedWeek = scheduleWeek.getIsoDate()
        // The week is sent as an ISO date, together with the site id and location id.
        docApi.getSchedules(mSite.id, requestedWeek, mLocation.id,
            object : Callback<LocationScheduleResponse> {
                override fun onResponse(call: Call<LocationScheduleResponse>, response: Response<LocationScheduleResponse>) {
                    // isAdded drops responses after detach, since rendering needs the activity and
                    // resources. The week check drops stale results: after two quick forward taps,
                    // the first week's reply arrives while scheduleWeek is already two weeks
                    // ahead, so its ISO date differs and it is ignored.
                    if (!isAdded || requestedWeek != scheduleWeek.getIsoDate()) return
                    // body() can be null for an unsuccessful HTTP status; the table then shows
                    // every day as Closed.
                    renderTable(response.body())
                }
                override fun onFailure(call: Call<LocationScheduleResponse>, t: Throwable) {
                    if (!isAdded || requestedWeek != scheduleWeek.getIsoDate()) return
                    // A network failure renders the same all-Closed table as an empty response.
                    renderTable(null)
                }
            })
    }
    /**
     * Fills the seven day rows from the response, with any missing day shown as Closed.
     */
    private fun renderTable(response: LocationScheduleResponse?) {
        val cal = scheduleWeek.weekStart() //this is Sunday of the week we need to know.
        // The "week of" label uses scheduleWeek's own date, not cal, so it shows the week start
        // only when scheduleWeek sits on it.
        val weekOfJoda = LocalDate.fromCalendarFields(scheduleWeek)
        // View changes are posted to the UI thread, so this works whichever thread the callback
        // runs on.
        requireActivity().runOnUiThread {
            view?.findViewById<TextView>(R.id.scheduleWeekOf)?.run {
                text = getString(R.string.week_of, weekOfJoda.toString(DateTimeFormat.forPattern("MMMM d, yyyy")))
            }
            view?.findViewById<ImageView>(R.id.scheduleBack)?.run {
                // The back arrow shows only when the displayed week starts after today, so it
                // stays hidden on the current week.
                visibility = if (cal > today) View.VISIBLE else View.INVISIBLE
            }
        }

        // Starts at the week start and advances one day per row, so row i shows that date plus i
        // days.
        var date1 = LocalDate.fromCalendarFields(cal)
        for (i in 0..6) {
            // Only the first entry of the_locations is read. A missing location, week or day gives
            // null, which populateRow renders as Closed.
            val data = response?.the_locations?.getOrNull(0)?.week?.getOrNull(i)
            // If the fragment's view is gone, every lookup yields null and populateRow skips the
            // text updates.
            val row = view?.findViewById<View>(R.id.scheduleTableReference)
            // The loop only runs i from 0 to 6, so each pass lands on one of the seven day
            // branches in Sunday-to-Saturday order.
            when(i){
                0 -> {
                    populateRow(row?.findViewById<TableRow>(R.id.sundayRow)?.findViewById(R.id.sundayDate),
                                row?.findViewById<TableRow>(R.id.sundayRow)?.findViewById(R.id.sundayHours),
                                data, date1)
                }
                1 -> {
                    populateRow(row?.findViewById<TableRow>(R.id.mondayRow)?.findViewById(R.id.mondayDate),
                                row?.findViewById<TableRow>(R.id.mondayRow)?.findViewById(R.id.mondayHours),
                                data, date1)
                }
                2 -> {
                    populateRow(row?.findViewById<TableRow>(R.id.tuesdayRow)?.findViewById(R.id.tuesdayDate),
                                row?.findViewById<TableRow>(R.id.tuesdayRow)?.findViewById(R.id.tuesdayHours),
                                data, date1)
                }
                3 -> {
                    populateRow(row?.findViewById<TableRow>(R.id.wednesdayRow)?.findViewById(R.id.wednesdayDate),
                                row?.findViewById<TableRow>(R.id.wednesdayRow)?.findViewById(R.id.wednesdayHours),
                                data, date1)
                }
                4 -> {
                    populateRow(row?.findViewById<TableRow>(R.id.thursdayRow)?.findViewById(R.id.thursdayDate),
                                row?.findViewById<TableRow>(R.id.thursdayRow)?.findViewById(R.id.thursdayHours),
                                data, date1)
                }
                5 -> {
                    populateRow(row?.findViewById<TableRow>(R.id.fridayRow)?.findViewById(R.id.fridayDate),
                                row?.findViewById<TableRow>(R.id.fridayRow)?.findViewById(R.id.fridayHours),
                                data, date1)
                }
                6 -> {
                    populateRow(row?.findViewById<TableRow>(R.id.saturdayRow)?.findViewById(R.id.saturdayDate),
                                row?.findViewById<TableRow>(R.id.saturdayRow)?.findViewById(R.id.saturdayHours),
                                data, date1)
                }
                else -> throw IllegalArgumentException("Too many days in week, data from API is invalid.")
            }
            date1 = date1.plusDays(1) //increments the date1 by one day, in preparation for the next row in the schedule
        }
    }
    /**
     * Runs once the map is ready: it places a titled marker, frames the camera around it and turns
     * off the map toolbar.
     */
    private val onMapReadyCallback = object : OnMapReadyCallback {
        override fun onMapReady(map: GoogleMap) {
            map.addMarker(getMarkerForMLocation())
            moveCameraToCenterAroundLocation(map)
            map.uiSettings.isMapToolbarEnabled = false
        }
    }
    private fun getMarkerForMLocation(): MarkerOptions {
        val position = getLatLngForLocation(mLocation, mSite)
        return MarkerOptions().title(mLocation.name).position(position)
    }
    private fun moveCameraToCenterAroundLocation(map: GoogleMap) {
        val position = getLatLngForLocation(mLocation, mSite)
        // Builds a box 0.005 degrees in each direction; for latitude 40.0 the box spans 39.995 to
        // 40.005.
        val northeast = LatLng(position.latitude + 0.005, position.longitude + 0.005)
        val southwest = LatLng(position.latitude - 0.005, position.longitude - 0.005)
        val minMapWidthDp = 600
        val mapHeight = 135
        val dimenX = (activity as MainActivity).screenDimensions.x
        // Falls back to 600 when the recorded screen width is not positive. This overload takes an
        // explicit width and height in pixels, which lets the camera be set before the map view
        // has been measured.
        val acceptableWidth = if (dimenX > 0) dimenX else minMapWidthDp
        val update = CameraUpdateFactory.newLatLngBounds(LatLngBounds(southwest, northeast), acceptableWidth, mapHeight, 0)
        map.moveCamera(update)
    }
    /**
     * Opens an external maps app at the location's coordinates, labelled with its name, after the
     * user confirms the dialog.
     */
    internal fun openMyLocationInMaps() {
        val context = context ?: return
        val latLng = getLatLngForLocation(mLocation, mSite)
        val loc = latLng.latitude.toString() + "," + latLng.longitude
        // Uri.encode keeps the name from breaking the query: latitude 40.1, longitude -88.2 and
        // the name "North Hall" become 40.1,-88.2(North%20Hall).
        val query = loc + "(" + Uri.encode(mLocation.name) + ")"//geo query for the location, labelled with its name.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$query"))//sets the intent to open geographic coordinates
        // startActivity would throw if no app handles geo URIs, so this checks for a handler
        // first; the directions event is only logged when an app can open it.
        if (anActivityCanReceiveIntent(context, intent)) {
            tracker.trackEvent(
                screenName,
                Analytics.Events.DIRECTIONS_OPENED,
                bundleOf(
                    Analytics.Params.ITEM_NAME to mLocation.name,
                    Analytics.Params.ITEM_ID to mLocation.id,
                    Analytics.Params.ITEM_STATUS to statusString,
                    Analytics.Params.ITEM_TYPE to Location.getLocationType(mLocation)
                )
            )
            startActivity(intent)
        } else {
            (activity as? MainActivity)?.longSnackBar(R.string.cant_open_map)
        }
    }
    /**
     * Writes one day's date and hours on the UI thread, returning early if the fragment has been
     * detached because resources and the activity theme are needed.
     */
    private fun populateRow(dateView: TextView?, hourView: TextView?, data: ScheduleDay?, cal: LocalDate) = requireActivity().runOnUiThread {
        if (!isAdded) return@runOnUiThread
        val hours: String
        // A null day or an empty hours list counts as closed and is shown in red; open days are
        // shown in black.
        if (data == null || data.hours!!.isEmpty()) {
            hours = "Closed"
            hourView?.setTextColor(resources.getColor(R.color.red, this.activity!!.theme))
        } else {
            hours = data.hours!!.run {
                var newOpenTime = ""
                // Joins the formatted periods with newlines and no trailing newline, so two
                // periods give exactly two lines.
                for (i in indices) {
                    newOpenTime += if (i < this.size - 1) this[i].formatTime() + "\n" else this[i].formatTime()//one formatted opening period per line.
                }
                newOpenTime//like a return statement
            }
            hourView?.setTextColor(resources.getColor(R.color.black, this.activity!!.theme))
        }
        // The date is month/day without zero padding, so March 5 shows as 3/5.
        dateView?.text = cal.toString(DateTimeFormat.forPattern("M/d"))//sets the text of the date as the value of the cal object.
        hourView?.text = hours
    }
}
