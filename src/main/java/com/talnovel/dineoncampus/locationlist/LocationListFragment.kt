/*
 * Lists a site's dining locations and runs the reservation flow that starts from that list.
 * onCreateView builds the list, asks for item filters and checks location permission.
 * refreshLocationStatus reloads the locations and hands the result to
 * RefreshLocationStatusCallback. For a reservation, the date picker and the group or timeslot data
 * feed fillAdapterFromPromise, then filterAdapter, then showReservationOptions, which shows one
 * hour of slots at a time. These steps share state through fields such as selectedDate,
 * selectedGroup and selectedHour, and all UI work from async callbacks is posted through mHandler.
 */
package com.talnovel.dineoncampus.locationlist

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.karumi.dexter.Dexter
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.ReservationsAPI
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.locationhours.LocationHoursFragment
import com.talnovel.dineoncampus.login.AccountDialogFragment
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.menu.ConceptMenuFragment
import com.talnovel.dineoncampus.menu.MenuworksMenuFragment
import com.talnovel.dineoncampus.models.CreateReservationResponse
import com.talnovel.dineoncampus.models.CustomerReservationListResponse
import com.talnovel.dineoncampus.models.FilterItem
import com.talnovel.dineoncampus.models.ItemFilterResponse
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.LocationListResponse
import com.talnovel.dineoncampus.models.LocationReservationDateResponse
import com.talnovel.dineoncampus.models.LocationReservationListResponse
import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.talnovel.dineoncampus.models.Reservation
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.models.Slot
import com.talnovel.dineoncampus.models.TimeGroups
import com.talnovel.dineoncampus.reservations.ReservationRecyclerAdapter
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.extensions.announceText
import com.talnovel.dineoncampus.util.extensions.asScheduleCalendar
import com.talnovel.dineoncampus.util.extensions.getDisplayDistanceTo
import com.talnovel.dineoncampus.util.extensions.getLocalizedMonthName
import com.talnovel.dineoncampus.util.extensions.reservationDateCalendar
import com.talnovel.dineoncampus.util.storage.getUserOrNull
import com.shopify.promises.Promise
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Most fields and helpers are internal because the listener and callback classes are built with
 * this fragment and read or set its state directly.
 */
class LocationListFragment : Fragment() {
    // analytics
    private val tracker by lazy { (activity as MainActivity).tracker }
    /**
     * Casts the host activity, so the fragment only works inside MainActivity, and it must not be
     * read before the fragment is attached.
     */
    internal val mSite: Site by lazy { (activity as MainActivity).storedSite }
    /**
     * The adapter is built with this same list instance, and handleLocationList clears and refills
     * it in place, so the list object must never be reassigned.
     */
    internal val mLocations = ArrayList<Location>()
    internal val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every posted UI update and refresh task runs there.
     */
    internal val mHandler = Handler()
    /**
     * mSlots holds only the slots for selectedHour, while mSlotsFullList holds every slot of the
     * chosen day or group after filterAdapter has marked them.
     */
    internal var mSlots = ArrayList<Slot>()
    internal var mSlotsFullList = ArrayList<Slot>()

    lateinit var locationListPromise: Promise<LocationListResponse, Throwable>
    lateinit var filterItemsPromise: Promise<ItemFilterResponse, Throwable>
    /**
     * Stays empty unless the filter request succeeds with at least one filter, and the menu
     * fragments receive whatever it holds when they are opened.
     */
    private var filterItemsArray = arrayListOf<FilterItem>()
    internal val reservationApi by lazy { ReservationsAPI(getString(R.string.DOC_API)) }

    // locations
    private lateinit var list: RecyclerView
    /**
     * Last time isOpenRecently accepted a click, on the elapsedRealtime clock in milliseconds.
     */
    private var mLastClickTime: Long = 0
    private var mCurrentLocation: android.location.Location? = null

    // reservations
    lateinit var getLocationReservationDatesPromise: Promise<LocationReservationDateResponse, Throwable>
    lateinit var getLocationReservationTimeslotsPromise: Promise<LocationReservationsJustTimeslotsResponse, Throwable>
    lateinit var getLocationReservationGroupsPromise: Promise<LocationReservationsGroupedResponse, Throwable>
    lateinit var createReservationPromise: Promise<CreateReservationResponse, Throwable>
    lateinit var reservationListPromise: Promise<LocationReservationListResponse, Throwable>
    lateinit var reservationHistoryPromise: Promise<CustomerReservationListResponse, Throwable>
    internal lateinit var reservationDialog: AlertDialog
    internal lateinit var reservationGroupDialog: AlertDialog
    internal lateinit var reservationFriendDialog: AlertDialog
    internal lateinit var selectedDate: Calendar
    internal lateinit var minDate: Calendar
    internal lateinit var maxDate: Calendar
    /**
     * A 24-hour hour of day, and the slot dialog shows only the slots whose hour equals it.
     */
    internal var selectedHour = 0
    /**
     * Derived in fillAdapterFromPromise and used only to choose the slot grid's column count.
     */
    private var slotsPerHour = 0
    internal lateinit var reservationRecyclerView: RecyclerView
    lateinit var dpd: DatePickerDialog
    /**
     * Onboarding of location loading, since onCreateView only shows the loader and runs the
     * permission check while this is false.
     */
    internal var locationListLoaded = false
    internal var permissionGranted = false
    lateinit var hours: List<List<Triple<Double, Double, String>>>
    /**
     * Dates as yyyy-MM-dd strings, which showDatePickerFor turns into the only days the picker
     * allows.
     */
    internal var availableDatesArray = arrayListOf<String>()
    internal var availableGroupsArray = arrayListOf<TimeGroups>()
    /**
     * Passed unchanged to every ReservationRecyclerAdapter this fragment creates.
     */
    internal var isSameDay = false

    // hour range of the selected slots
    private var latestClose = 0.0
    /**
     * Hours stored as doubles, and filterAdapter reads the fractional part as part of an hour, so
     * 11.5 means 11:30.
     */
    private var earliestOpen = 0.0
    private var selectedOpen = 0.0
    private var selectedClose = 0.0

    // reservation taken by user variables
    private var userExistingReservations: ArrayList<Reservation> = arrayListOf()

    // groups reservation limits
    internal var selectedGroup: Int = -1
    /**
     * Counts the user's existing reservations that fall in the selected group, and it is compared
     * against reservation_max_visits and reset when the slot dialog is closed.
     */
    private var userExistingReservationsInGroup: Int = 0

    // groups
    internal var selectedMinute = -1
    internal var selectedDayIndex: Int = 0
    internal var selectedLocation: Location? = null
    private var groupDict: HashMap<String, String> = hashMapOf()

    /**
     * Keeps launchLogin from opening a second login dialog, and it is cleared only when
     * onActivityResult receives mLoginRequestCode.
     */
    private var loginLaunched = false
    private val mLoginRequestCode = 40404040

    // adapters
    internal val mLocationAdapter: LocationRecyclerAdapter by lazy {
        // Lazy because the colour lookups need the attached activity, and the three colours are
        // for open, closing and closed locations.
        LocationRecyclerAdapter(
            mLocations, onLocationClicked, onReservationClicked, mSite.address,
            ContextCompat.getColor(activity!!, R.color.locationOpen),
            ContextCompat.getColor(activity!!, R.color.locationClosing),
            ContextCompat.getColor(activity!!, R.color.locationClosed))
    }

    // click listeners
    private val onLocationClicked = LocationClickListener(this)
    private val onReservationClicked = ReservationClickListener(this)
    /**
     * The view tag is an index into availableGroupsArray, and selectedGroup is set first because
     * fillAdapterFromPromise copies it into each slot's parentGroupInt.
     */
    internal val onReservationGroupClicked = View.OnClickListener {
        reservationGroupDialog.dismiss()
        selectedGroup = it.tag as Int
        val group = availableGroupsArray[it.tag as Int]
        fillAdapterFromPromise(ArrayList(group.times!!), group)
    }

    /**
     * The tag carries the friend count, and the minute comes from selectedMinute, which the slot
     * click is expected to have set already.
     */
    internal val onReservationFriendsClicked = View.OnClickListener {
        reservationFriendDialog.dismiss()
        createNewReservation(selectedMinute.toString(), it.tag as Int)
    }

    // refresh every five seconds so we can update the reservation count
    private val refreshAvailableTask: Runnable = object : Runnable {
        // Re-posts itself every 5000 ms until removeCallbacks is called, by the dialog's dismiss
        // listener, createNewReservation, the close button or onPause.
        override fun run() {
            refreshAvailableCount()
            mHandler.postDelayed(this, 5000)
        }
    }

    // refresh the site status every thirty seconds
    private val refreshSiteStatusTask: Runnable = object : Runnable {
        override fun run() {
            // The device location is only read when permission was recorded as granted, and
            // otherwise the refresh runs without a position.
            if (permissionGranted)
                refreshLocationStatus(this@LocationListFragment.getCurrentLocationOrNull())
            else
                refreshLocationStatus(null)
            mHandler.postDelayed(this, 30000)
        }
    }

    private val onSlotClicked = SlotClickListener(this)

    private val mLocationListLocationPermissionListener = LocationPermissionListener(this)

    /**
     * Any result with the login request code re-enables launchLogin, whatever the resultCode is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == mLoginRequestCode)
            loginLaunched = false

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // load the location list from the server
        locationListPromise = docApi.getLocations(mSite.id)

        // Create list scene. RV + empty view
        val view = inflater.inflate(R.layout.list_scene, container, false)
        // The RecyclerView gets its adapter before any data arrives, and later loads only refill
        // mLocations and notify the adapter.
        list = view.findViewById(R.id.list)
        list.adapter = mLocationAdapter
        list.layoutManager = LinearLayoutManager(list.context)

        // load the item filters passed on to the menus
        filterItemsPromise = docApi.getItemFilters(mSite.id)
        // Runs asynchronously, so navigation that happens before it completes passes the
        // still-empty filter list to the menus.
        filterItemsPromise.whenComplete {result ->
            if (result is Promise.Result.Success) {
                if (result.value.filters != null && result.value.filters!!.size > 0) {
                    filterItemsArray = ArrayList(result.value.filters!!)
                    Log.d("RESPONSE ITEM ", "FILTER")
                }
            }
        }

        // Header color
        if (mSite.brandColorOrBlack != Color.TRANSPARENT) {
            // A transparent brand colour leaves the layout's default header colour untouched.
            colorHeader(view, mSite.brandColorOrBlack)
        }

        val header = view.findViewById<TextView>(R.id.headerName)
        header.text = mSite.name

        val cartButton = view.findViewById<ConstraintLayout>(R.id.cartButton)
        // Sites without mobile transactions hide the cart, which matches onResume only updating
        // the badge when that flag is set.
        if (!mSite.mobile_transactions) {
            cartButton.visibility = View.GONE
        }
        val title = view.findViewById<TextView>(R.id.pageTitle)
        title.text = getString(R.string.choose_a_location)

        // empty screen button
        view.findViewById<LinearLayout>(R.id.contentFailedContainer).setOnClickListener {
            // Configure empty screen icons and text for loading state.
            it.findViewById<TextView>(R.id.contentFailedMessage).setText(R.string.failed_locations)

            // Switch to loading state.
            showLoading(true, false)

            // Refresh site status
            // Get permission from user
            when (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Re-checks permission on each retry tap, so a permission granted since the first
                // attempt now takes effect.
                PackageManager.PERMISSION_GRANTED -> {
                    permissionGranted = true
                    refreshLocationStatus(getCurrentLocationOrNull())
                }
                PackageManager.PERMISSION_DENIED -> {
                    permissionGranted = false
                    refreshLocationStatus(null)
                }
            }
        }

        // Skips the loader and the permission request when the list has already loaded, for
        // example when the view is recreated.
        if (!locationListLoaded) {

            // Set view to loading state.
            showLoading(true, false)

            // Get permission from user
            Dexter.withActivity(activity).withPermission(
                Manifest.permission.ACCESS_FINE_LOCATION).withListener(mLocationListLocationPermissionListener).check()
        }


        // Finish view creation.
        return view
    }

    /**
     * Shows the loader while keeping the list visible, hides the retry view, and replaces
     * locationListPromise with a fresh request.
     */
    private fun refreshLocationStatus(newLocation: android.location.Location?) {
        showLoading(true, true)
        // Hide the empty view.
        view?.apply {
            findViewById<LinearLayout>(R.id.contentFailedContainer)?.visibility = View.GONE
        }

        // Sets the new position before the request so the adapter has it by the time the new data
        // arrives.
        mLocationAdapter.setCurrentLocation(newLocation)

        locationListPromise = docApi.getLocations(mSite.id)
        locationListPromise.whenComplete(RefreshLocationStatusCallback(this))
    }

    /**
     * Each resume logs the screen, refreshes the cart badge and the user's reservations, and posts
     * the site-status task at once. That task then repeats every 30 seconds until onPause.
     */
    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)

        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }

        // fetch user reservations
        fetchUserReservations()

        // start refresh loop
        mHandler.post(refreshSiteStatusTask)
    }

    /**
     * Stops availability polling first so no refresh lands while the booking is in flight. A
     * signed-in user is needed; without one the loader is cleared and a sign-in prompt is shown.
     */
    internal fun createNewReservation(min: String, friendCount: Int) {
        mHandler.removeCallbacks(refreshAvailableTask)
        showLoading(true, true)
        // create a new reservation for the selected date and time
        val s = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Locale.US keeps the yyyy-MM-dd digits ASCII on any device locale, and only the date part
        // of selectedDate is sent, with the hour passed separately.
        val d = s.format(selectedDate.time)

        // a signed-in user is needed to make a reservation
        val user = getUserOrNull(context!!.applicationContext)

        if (user != null) {
            // Preconditions: selectedLocation must be set, and the hour and minute are sent as
            // strings, for example "12" and "30".
            createReservationPromise = reservationApi.createNewReservation(selectedLocation!!.id, user.user.id, d, selectedHour.toString(), min, friendCount)
            createReservationPromise.whenComplete(CreateReservationCallback(this, friendCount, min))
        } else {
            showLoading(false, true)
            val alert = AlertDialog.Builder(activity!!)

            alert.setTitle("Would you like to sign in?")
            alert.setMessage("You must be signed in to make a reservation.")
            alert.setPositiveButton("Yes") { dialog, _ ->
                dialog.dismiss()
                // Goes through launchLogin so a second tap cannot open the login dialog twice.
                launchLogin()
            }
            alert.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }

            alert.show()
        }
    }

    /**
     * The dialog is kept in dpd so onPause can dismiss it. The selectable days are rebuilt from
     * availableDatesArray on every call.
     */
    internal fun showDatePickerFor(date: Calendar, minDate: Calendar, maxDate: Calendar) {
        val dpd = DatePickerDialog.newInstance(
            DatePickerDateListener(this),
            date.get(Calendar.YEAR), // Initial year selection
            date.get(Calendar.MONTH), // Initial month selection
            date.get(Calendar.DAY_OF_MONTH) // Inital day selection
        )

        // Limit the picker to the allowed range and the available days.
        this.dpd = dpd
        dpd.minDate = minDate
        dpd.maxDate = maxDate
        dpd.setAccentColor(mSite.brandColorOrBlack)

        val array: ArrayList<Calendar> = arrayListOf()

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        for (availableDate in availableDatesArray) {
            // SimpleDateFormat.parse throws ParseException on text that does not match yyyy-MM-dd.
            val d = sdf.parse(availableDate)
            // make client side schedule
            val selectableDay = Calendar.getInstance()
            // Setting time from the parsed Date gives midnight of that day in the default time
            // zone, which is how the picker compares selectable days.
            selectableDay.time = d
            array.add(selectableDay)
            Log.d("RESERVATIONS ", "ENABLED DAY " + selectableDay)
        }

        dpd.selectableDays = array.toTypedArray()

        showLoading(false, true)
        // The loader is cleared just before the dialog appears so both are never shown together.
        dpd.show(requireFragmentManager(), "DatePickerDialog")
    }

    private fun displayScheduleGroups(hours: List<List<Triple<Double, Double, String>>>, day: Int) {
        showLoading(true, true)


    }

    /**
     * Marks the slots with group data and the visit limit, derives the hour range and
     * slotsPerHour, then passes the list to filterAdapter. Preconditions: hours must not be empty
     * when group is null, and selectedLocation and its reservation_interval must be set.
     */
    internal fun fillAdapterFromPromise(hours: ArrayList<Slot>, group: TimeGroups?) {
        // make our groups from promise data
        val slotList = arrayListOf<Slot>()

        if (hours.size > 1) {
            // sortBy is stable, so slots within the same hour keep the order they arrived in.
            hours.sortBy {
                it.hour
            }
        }

        for (slot in hours) {
            if (group != null) {
                // Only group slots get a parent, so the group-limit counting in filterAdapter can
                // match them against selectedGroup.
                slot.parentGroup = group.name
                slot.parentGroupInt = selectedGroup
            }

            // The per-user maximum is copied only when the location limits visits and the maximum
            // is present, and otherwise the slot keeps its own value.
            if (selectedLocation!!.limit_reservation_visits) {
                if (selectedLocation!!.reservation_max_visits != null) {
                    slot.location_max_by_user = selectedLocation!!.reservation_max_visits!!
                }
            }

            slotList.add(slot)
        }

        // without a group, the hour range comes from the slots themselves
        if (group == null) {
            // The range comes from the sorted list, so for hours 11, 11, 12 and 14 the dialog
            // opens at 11 and allows paging up to 14.
            this.selectedOpen = hours.first().hour.toDouble()
            this.selectedClose = hours.last().hour.toDouble()
            this.selectedHour = this.selectedOpen.toInt()
            this.earliestOpen = hours.first().hour.toDouble()
            this.latestClose = hours.last().hour.toDouble()
        } else {
            // Uses the group's own times, sorted separately, so the range covers the whole group.
            val sortedHours = group.times!!.sortedBy { it.hour }
            this.selectedOpen = sortedHours.first().hour.toDouble()
            this.selectedClose = sortedHours.last().hour.toDouble()
            this.selectedHour = this.selectedOpen.toInt()
            this.earliestOpen = sortedHours.first().hour.toDouble()
            this.latestClose = sortedHours.last().hour.toDouble()
        }

        val interval = selectedLocation!!.reservation_interval!!
        // For example an interval of 15 gives 4 slots per hour and a two-column grid, while 30
        // gives 2 and a single column.
        this.slotsPerHour = (60 / interval).roundToInt()

        // filter slots based on the user reservations
        filterAdapter(slotList)
    }

    /**
     * Drops stale reservations, counts how the user's own bookings hit each slot in taken_by_user,
     * enforces the group visit limit, and then posts the dialog. selectedDate is moved to the
     * closing time here and serves as the upper bound of the comparisons.
     */
    private fun filterAdapter(slotList: ArrayList<Slot>) {
        val todayDate = Date()
        // The cutoff is twelve hours before now, so at 20:00 a reservation from 07:59 the same day
        // is dropped.
        val todayCal = Calendar.getInstance().apply { time = todayDate; add(Calendar.HOUR_OF_DAY, -12) }

        // drop reservations older than twelve hours
        var userRes = ArrayList<Reservation>(userExistingReservations)

        // The loop runs over a copy because entries are removed from userExistingReservations, and
        // removing from the list being iterated would throw ConcurrentModificationException.
        for (reservation in userRes) {
            val date = reservation.date.asScheduleCalendar(TimeZone.getDefault()).apply {
            set(Calendar.HOUR_OF_DAY, reservation.hour.toInt())
            set(Calendar.MINUTE, reservation.minute.toInt())
        }

        // Calendar implements Comparable, so this is true when the reservation time is earlier
        // than the cutoff.
        if (date < todayCal) {
                userExistingReservations.remove(reservation)
            }
        }

        // if they have a reservation at all
        if (userExistingReservations.size > 0) {
            // turn opening value back into a calendar item
            val open = Calendar.getInstance().apply {
                set(selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DAY_OF_MONTH))
                set(Calendar.HOUR_OF_DAY, selectedOpen.toInt())
                set(Calendar.MINUTE, ((selectedOpen % 1) * 60).toInt())
                set(Calendar.SECOND, 0)
            }

            // apply the closing value to the calendar item and convert minutes to hours
            selectedDate.apply {
                set(Calendar.HOUR_OF_DAY, selectedClose.toInt())
                set(Calendar.MINUTE, ((selectedClose % 1) * 60).toInt())
                set(Calendar.SECOND, 0)
            }


            // for existing reservations we check if the list date is between the opening and closing time, which is day-based
            for (slot in slotList) {
                for (reservation in userExistingReservations) {
                    // Only reservations at the selected location can mark a slot, and location_id
                    // must be non-null.
                    if (reservation.location_id!! == selectedLocation!!.id) {

                        // declare a date object to hold all the items
                        val resDetails = reservation.date.reservationDateCalendar().apply {
                            set(Calendar.HOUR_OF_DAY, reservation.hour.toInt())
                            set(Calendar.MINUTE, reservation.minute.toInt())
                            set(Calendar.SECOND, 0)
                        }

                        // booleans to compare dates; first is for its within a reasonable range of the opening time.
                        val between = resDetails.time.before(selectedDate.time) && resDetails.time.after(open.time)

                        // second is for reservations at the same time, we shouldn't display them as available
                        val identical = resDetails.time.year == open.time.year && resDetails.time.month == open.time.month
                            && resDetails.time.date == open.time.date
                            && resDetails.time.hours == open.time.hours && resDetails.time.minutes == open.time.minutes

                        // evaluate if the slot should reflect a taken reservation
                        if ((between || identical) && selectedGroup >= 0) {
                            // if we're making a group reservation, we don't compare the times, just see if the user has a reservation at this time, in this group
                            if (selectedGroup == slot.parentGroupInt && slot === slotList.first()) {
                                // The first-slot check makes each matching reservation count once,
                                // so two reservations over a three-slot group give 2, not 6.
                                userExistingReservationsInGroup += 1
                            }

                            // In group mode every slot is marked for each reservation inside the
                            // window. For example, with open 11.0 and close 13.5, a booking at
                            // 12:15 is strictly inside, one at exactly 11:00 counts as identical,
                            // and one at 13:30 is neither.
                            slot.taken_by_user = slot.taken_by_user + 1
                        } else {

                            // Builds the slot's own time on the selected date so it can be
                            // compared to the reservation field by field, down to the minute.
                            val it = Calendar.getInstance().apply {
                                set(Calendar.YEAR, selectedDate.get(Calendar.YEAR))
                                set(Calendar.MONTH, selectedDate.get(Calendar.MONTH))
                                set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH))
                                set(Calendar.HOUR_OF_DAY, slot.hour)
                                set(Calendar.MINUTE, slot.minutes)
                                set(Calendar.SECOND, 0)
                            }

                            // Outside group mode a slot is marked only on an exact match of year,
                            // month, day, hour and minute.
                            if (it.get(Calendar.HOUR_OF_DAY) == resDetails.get(Calendar.HOUR_OF_DAY)
                                && it.get(Calendar.MINUTE) == resDetails.get(Calendar.MINUTE)
                                && it.get(Calendar.YEAR) == resDetails.get(Calendar.YEAR)
                                && it.get(Calendar.MONTH) == resDetails.get(Calendar.MONTH)
                                && it.get(Calendar.DAY_OF_MONTH) == resDetails.get(Calendar.DAY_OF_MONTH)) {
                                slot.taken_by_user = slot.taken_by_user + 1
                            }

                        }
                    }
                }
            }
        }

        // double check for limits
        if (selectedGroup >= 0) {
            Log.d("Location", "reservation max visits " + selectedLocation!!.reservation_max_visits)
            Log.d("Location ", "limit reservation visits " + selectedLocation!!.limit_reservation_visits)

            if (selectedLocation!!.limit_reservation_visits && selectedLocation!!.reservation_max_visits != null) {
                // At or above the limit the normal dialog is skipped, and slotList goes to
                // SlotListRunnable on the handler's thread instead.
                if (userExistingReservationsInGroup >= selectedLocation!!.reservation_max_visits!!) {
                // the user reached the visit limit for this group
                    mHandler.post(SlotListRunnable(this, slotList))
                    // Returning here leaves mSlots and mSlotsFullList as they were.
                    return
                }
            }
        }

        // regardless, this is the main logic.
        mSlotsFullList = slotList
        // Only the opening hour is shown first, and the paging buttons filter mSlotsFullList for
        // the other hours.
        mSlots = ArrayList<Slot>(slotList.filter {it.hour == selectedHour})

        // Posted because filterAdapter can run from a promise callback, while the dialog and
        // loader must be handled on the handler's thread.
        mHandler.post {
            showLoading(false, true)
            showReservationOptions()
        }

    }

    /**
     * Runs every five seconds while the slot dialog is open. It asks the groups endpoint when a
     * group is selected and the timeslot endpoint otherwise, both for the date part of
     * selectedDate.
     */
    private fun refreshAvailableCount() {
        val s = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val d = s.format(selectedDate.time)
        // groups and timeslots are refreshed from different endpoints
        if (selectedGroup >= 0) {
            getLocationReservationGroupsPromise = reservationApi.getLocationReservationGroups(selectedLocation!!.id, d)
                .whenComplete(GroupsRefreshed(this))
        } else {
            getLocationReservationTimeslotsPromise = reservationApi.getLocationReservationTimeslots(selectedLocation!!.id, d)
                .whenComplete(TimeslotsRefreshed(this))
        }
    }

    // populate the reservation dialog
    private fun showReservationOptions() {
        // A new dialog and view are built on every call, and the reservationDialog and
        // reservationRecyclerView fields are replaced with them.
        val reservationView : View = this.layoutInflater.inflate(R.layout.reservation_picker, null)
        reservationDialog = AlertDialog.Builder(activity!!).create()
        // Any way of closing the dialog stops the availability polling.
        reservationDialog.setOnDismissListener { mHandler.removeCallbacks(refreshAvailableTask) }
        reservationRecyclerView = reservationView.findViewById(R.id.reservation_picker_recycler)
        // Fewer than 4 slots per hour gives one column and 4 or more gives two.
        reservationRecyclerView.layoutManager =
            GridLayoutManager(reservationRecyclerView.context, if (this.slotsPerHour < 4) 1 else 2)
        reservationRecyclerView.adapter = ReservationRecyclerAdapter(
            this.mSlots,
            onSlotClicked,
            isSameDay
        )

        // This starts the five-second availability refresh. Dismissing the dialog,
        // createNewReservation and onPause remove it.
        mHandler.post(refreshAvailableTask)

        val dateTextView = reservationView.findViewById<TextView>(R.id.reservation_picker_date)
        dateTextView.text = "${selectedDate.getLocalizedMonthName()} ${selectedDate.get(Calendar.DAY_OF_MONTH)}"
        val yearTextView = reservationView.findViewById<TextView>(R.id.reservation_picker_year)
        yearTextView.text = selectedDate.get(Calendar.YEAR).toString()

        reservationView.findViewById<ImageButton>(R.id.reservation_picker_close_button).setOnClickListener {
            showDatePickerFor(selectedDate, minDate, maxDate)
            reservationDialog.dismiss()
            mHandler.removeCallbacks(refreshAvailableTask)
            selectedGroup = -1
            userExistingReservationsInGroup = 0
        }

        val forwardButton = reservationView.findViewById<ImageButton>(R.id.reservation_picker_forward_button)
        val backButton = reservationView.findViewById<ImageButton>(R.id.reservation_picker_back_button)

        // hide forward/backward buttons if necessary
        backButton.visibility = View.VISIBLE
        forwardButton.visibility = View.VISIBLE

        // With earliestOpen 11 and latestClose 14, hour 11 hides back and shows forward, and hour
        // 14 hides forward. When open and close are the same hour, both buttons are hidden.
        if (selectedHour == this.earliestOpen.toInt()) {
            backButton.visibility = View.INVISIBLE
            forwardButton.visibility = if (selectedHour + 1 > this.latestClose.toInt()) View.INVISIBLE else View.VISIBLE
        } else if (selectedHour + 1 > this.latestClose.toInt()) {
            backButton.visibility = View.VISIBLE
            forwardButton.visibility = View.INVISIBLE
        }

        backButton.setOnClickListener {
            selectedHour -= 1

            mSlots = ArrayList(mSlotsFullList.filter { it.hour == selectedHour})
            // Skips hours that have no slots. It relies on the visible buttons only allowing a
            // move while some lower or higher hour has slots.
            while (mSlots.size == 0) {
                selectedHour -= 1
                mSlots = ArrayList(mSlotsFullList.filter { it.hour == selectedHour})
            }

            // Once the earliest hour is reached, the back button disappears, and forward is always
            // shown again after moving back.
            if (selectedHour == this.earliestOpen.toInt()) {
                backButton.visibility = View.INVISIBLE
                forwardButton.visibility = View.VISIBLE
            } else {
                backButton.visibility = View.VISIBLE
                forwardButton.visibility = View.VISIBLE
            }

            // show list
            reservationRecyclerView.adapter = ReservationRecyclerAdapter(mSlots,
                onSlotClicked, isSameDay)
        }

        forwardButton.setOnClickListener {
            selectedHour += 1

            mSlots = ArrayList(mSlotsFullList.filter { it.hour == selectedHour})
            // Skips upward past empty hours in the same way as the back button.
            while (mSlots.size == 0) {
                selectedHour += 1
                mSlots = ArrayList(mSlotsFullList.filter { it.hour == selectedHour})
            }

            // The forward button hides when the next hour would pass latestClose.
            if (selectedHour + 1 > this.latestClose.toInt()) {
                backButton.visibility = View.VISIBLE
                forwardButton.visibility = View.INVISIBLE
            } else {
                backButton.visibility = View.VISIBLE
                forwardButton.visibility = View.VISIBLE
            }

            // show list
            reservationRecyclerView.adapter = ReservationRecyclerAdapter(mSlots,
                onSlotClicked, isSameDay)
        }

        reservationDialog.setView(reservationView)

        val display = (activity as MainActivity).screenDimensions
        // Sizes the dialog to 95% of the screen width and 70% of its height, so a 1080 by 2000
        // screen gives 1026 by 1400.
        reservationDialog.window?.setLayout((display.x * 0.95).roundToInt(), (display.y * 0.7).roundToInt())

        reservationDialog.show()
    }

    /**
     * Does nothing for a signed-out user. A failed request leaves the previous list in place, and
     * a success with no reservations empties it.
     */
    internal fun fetchUserReservations() {
        val user = getUserOrNull(context!!.applicationContext)
        if (user != null) {
            reservationHistoryPromise = reservationApi.getCustomerReservations(user.user.id)
            reservationHistoryPromise.whenComplete {result ->
                if (result is Promise.Result.Success) {
                    if (result.value.reservations != null) {
                        userExistingReservations = ArrayList(result.value.reservations)
                    }
                    else {
                        userExistingReservations = ArrayList()
                    }
                }
            }
        }
    }

    /**
     * Reads the tracker's last known location and logs it, and the result can be null.
     */
    internal fun getCurrentLocationOrNull(): android.location.Location? {
        val location = tracker.lastKnownLocation(activity as MainActivity)
        tracker.logDeviceLocation(location)
        return location
    }

    /**
     * Posted so calls from any thread run on the handler's thread. The activity is only touched
     * while the fragment is added, because callbacks can arrive after it is detached.
     */
    internal fun showLoading(enable: Boolean, displayList: Boolean) {
        mHandler.post {
            // Set visibility of list.
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = if (displayList) View.VISIBLE else View.GONE

            // Enable or disable loading UI.
            if (activity != null && isAdded)
                (activity as MainActivity).showLoader(enable)
        }
    }

    /**
     * Shows the retry view and has screen readers announce its message so the failure is not
     * silent.
     */
    internal fun displayRetry() {
        mHandler.post {
            // Switch to failed state.
            view?.findViewById<LinearLayout>(R.id.contentFailedContainer)?.visibility = View.VISIBLE

            // Announce empty screen text for screen readers.
            view?.apply {
                val emptyMessage = findViewById<TextView>(R.id.contentFailedMessage)
                if (emptyMessage != null) emptyMessage.announceText()
            }
        }
    }

    // Navigate

    internal fun navigateToMenuworksMenu(location: Location) {
        // Send location selected.
        trackLocationSelectedEvent(location)

        // Add children fragments.
        ((activity) as? MainActivity)?.addChild(MenuworksMenuFragment.newInstance(location, filterItemsArray))
    }

    /**
     * All three navigation methods log the selection first, then add a child fragment through
     * MainActivity, and do nothing if the host is another activity.
     */
    internal fun navigateToConceptMenu(location: Location) {
        // Send location selected.
        trackLocationSelectedEvent(location)

        // Add children fragments.
        ((activity) as? MainActivity)?.addChild(ConceptMenuFragment.newInstance(location, filterItemsArray))
    }

    /**
     * Opens the location hours screen and passes only the location, without the item filters.
     */
    internal fun navigateToMenuBuilderLocation(location: Location) {
        // Send location selected.
        trackLocationSelectedEvent(location)

        // Add children fragments.
        ((activity) as? MainActivity)?.addChild(LocationHoursFragment.newInstance(location))
    }

    // Tracking

    private fun trackLocationSelectedEvent(location: Location) {
        // Get needed location properties.
        val distance = if (location.address?.lat != null && location.address?.lon != null && mCurrentLocation != null) {
            // A pin made from the address coordinates, needed because getDisplayDistanceTo
            // compares two android Location objects.
            val locationPin = android.location.Location("").apply {
                latitude = location.address?.lat!!
                longitude = location.address?.lon!!
            }
            mCurrentLocation!!.getDisplayDistanceTo(locationPin)
        } else "n/a"
        // The location must have a status, and its message is logged as ITEM_STATUS.
        val status = location.status!!.message

        // Log event.
        tracker.trackEvent(
            screenName, Analytics.Events.LOCATION_SELECTED, bundleOf(
                Analytics.Params.ITEM_NAME to location.name,
                Analytics.Params.ITEM_ID to location.id,
                Analytics.Params.ITEM_STATUS to status,
                Analytics.Params.ITEM_TYPE to Location.getLocationType(location),
                Analytics.Params.ITEM_OPTIONAL to "distance: $distance"
            )
        )
    }

    /**
     * Geofence notifications are only set up when location permission was granted, but
     * MainActivity always receives the list.
     */
    private fun cacheLocations(locations: List<Location>) {
        if (permissionGranted)
            (activity as? MainActivity)?.initializeGeofenceNotifications(locations)

        (activity as? MainActivity)?.locations = locations
    }

    /**
     * Replaces the contents of the shared list, then posts the adapter refresh so it runs on the
     * handler's thread. The MainActivity updates happen right away.
     */
    internal fun handleLocationList(locations: List<Location>) {
        // Clear existing locations and add loaded locations.
        mLocations.clear()
        mLocations.addAll(locations)

        // Reload adapter data.
        mHandler.post {
            // updateStatus runs before notifyDataSetChanged so the redrawn rows use the new
            // statuses.
            mLocationAdapter.updateStatus(mLocations)
            mLocationAdapter.notifyDataSetChanged()
        }

        // Notify the main activity so buttons can change for locations
        evaluateLocationsForMore(mLocations)

        // hand the locations to the main activity
        cacheLocations(locations)
    }

    private fun evaluateLocationsForMore(locations: List<Location>) {
        (activity as? MainActivity)?.apply {
            // Each flag is true when at least one location has that field set.
            setLocationPhoneNumber(locations.firstOrNull { it.sms_number != null } != null)
            setLocationRockbot(locations.firstOrNull { it.rockbot_id != null } != null)
        }
    }

    /**
     * Returns true for any call within 1000 ms of the last accepted click. Only accepted clicks
     * reset the clock, so calls at 0, 500 and 1200 ms return false, true and false.
     */
    fun isOpenRecently(): Boolean {
        return if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            true
        } else {
            mLastClickTime = SystemClock.elapsedRealtime()
            false
        }
    }

    override fun onPause() {
        super.onPause()

        // close the date picker if it is open
        if (this::dpd.isInitialized && dpd.isVisible) {
            // Dismissing the picker on pause keeps it from staying open across the pause.
            dpd.dismiss()
        }

        // Both refresh loops stop here, and onResume restarts only the site-status loop.
        mHandler.removeCallbacks(refreshAvailableTask)
        mHandler.removeCallbacks(refreshSiteStatusTask)
    }

    /**
     * Maps only hours above 12, so 13 becomes 1, while 12 stays 12 and 0 stays 0.
     */
    internal fun convertToTwelveHour(originalHour: Int): Int {
        return if (originalHour > 12) {
            originalHour - 12
        } else {
            originalHour
        }

    }

    /**
     * Logs the login launch with the reservation source and opens the account dialog only when
     * none is pending.
     */
    internal fun launchLogin() {
        if (!loginLaunched) {
            loginLaunched = true

            tracker.trackEvent(
                screenName, Analytics.Events.LOGIN_LAUNCHED, bundleOf(
                    Analytics.Params.SOURCE to "reservation_request"
                )
            )

            // Start user login modal.
            AccountDialogFragment.newInstance(mLoginRequestCode).apply {
                // The target fragment and request code are set so that onActivityResult, which
                // clears loginLaunched, is called on this fragment.
                setTargetFragment(this@LocationListFragment, mLoginRequestCode)
                show(this@LocationListFragment.requireFragmentManager(), null)
            }
        }
    }

    companion object {
        /**
         * Used as the screen name in every analytics call from this fragment.
         */
        const val screenName = "Locations"
        fun newInstance(): LocationListFragment {
            return LocationListFragment()
        }
    }

}
