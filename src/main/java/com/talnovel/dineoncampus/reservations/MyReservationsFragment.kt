/*
 * Lists the signed-in customer's upcoming reservations for the stored site, and lets them cancel
 * one, open its details, or add or remove a matching device calendar event. Data flows from
 * onCreateView to getReservations, which fetches the list, drops past and unresolved entries and
 * posts to showContent. showContent asks for calendar permissions and fills mReservationsCalStatus
 * with (reservation, on-calendar) pairs before installing a fresh adapter. Row clicks carry a tag
 * index into that shared list, and each handler updates the pair and rebuilds the adapter.
 * Calendar matching, insertion and deletion all key events on title equal to the location name and
 * DTSTART equal to the reservation's start in milliseconds.
 */
package com.talnovel.dineoncampus.reservations

import android.Manifest
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.api.ReservationsAPI
import com.talnovel.dineoncampus.login.AccountDialogFragment
import com.talnovel.dineoncampus.main.Cache
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.CustomerReservationListResponse
import com.talnovel.dineoncampus.models.DeleteReservationResponse
import com.talnovel.dineoncampus.models.Reservation
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.extensions.asScheduleCalendar
import com.talnovel.dineoncampus.util.extensions.getLocalizedMonthName
import com.talnovel.dineoncampus.util.extensions.getWeekdayName
import com.talnovel.dineoncampus.util.extensions.reservationDateCalendar
import com.talnovel.dineoncampus.util.storage.getUserOrNull
import com.shopify.promises.Promise
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class MyReservationsFragment : Fragment() {

  lateinit var noContentView: TextView
  lateinit var reservationRecyclerView: RecyclerView
  lateinit var reservationListPromise: Promise<CustomerReservationListResponse, Throwable>
  lateinit var deleteReservationPromise: Promise<DeleteReservationResponse, Throwable>
  /**
   * Dialogs and list updates triggered from promise callbacks are posted through this handler
   * rather than run inside the callback.
   */
  private val mHandler = Handler()
  /**
   * Set only from the permission report in showContent; every adapter built afterwards receives it
   * through setEnableCalendarFeatures.
   */
  private var enableCalendarFeatures: Boolean = false
  /**
   * Keeps a second login dialog from opening while one is pending; onActivityResult clears it.
   */
  private var loginLaunched: Boolean = false

  /**
   * Resolved on first use, so the fragment must already be attached to a MainActivity when a
   * header, colour or dialog first needs the site.
   */
  internal val mSite: Site by lazy {
    (activity as MainActivity).storedSite
  }

  /**
   * Passed both to the login dialog and as its target request code, so onActivityResult can tell
   * the login result apart from others.
   */
  private val mLoginRequestCode = 50505050

  internal var mReservations: ArrayList<Reservation> = arrayListOf()

  /**
   * The clicked view's contentDescription picks the action and its tag is read as the row index
   * into mReservationsCalStatus, so the adapter must set both on the calendar button.
   */
  private val onMyReservationClicked = View.OnClickListener { view ->
    if (view.contentDescription == "Add to Calendar") {
      addReservationToCalendar(view.tag as Int, view)
    } else {
      removeEventFromCalendar(view.tag as Int, view)
    }
  }
  /**
   * Holds one pair per displayed reservation, with second true when a matching calendar event was
   * found or added; it is the adapter's data, and every tag index refers to a position in it.
   */
  internal val mReservationsCalStatus: ArrayList<Pair<Reservation, Boolean>> = arrayListOf()
  /**
   * Asks for confirmation, then deletes the reservation at the tagged index and refreshes the list
   * on success; requires a signed-in user because customer is dereferenced with !!.
   */
  private val onCancelClicked = View.OnClickListener { view ->
    val customer = getUserOrNull(context!!.applicationContext)
    val reservation = mReservationsCalStatus[view.tag as Int].first
    val alertBuilder = AlertDialog.Builder(context!!, R.style.AlertDialogStyle)
    alertBuilder.setTitle("Are you sure?")
    // The time reads like "6:05p" for hour 18 minute 5, followed by the month name and day of
    // month and the location.
    alertBuilder.setMessage(String.format(
      "Are you sure you want to cancel your %s:%s%s reservation (%s %s) at %s?",
      convertToTwelveHour(reservation.hour.toInt()),
      when {
        // Pads single-digit minutes so 5 shows as 05 while 30 is left as is.
        reservation.minute.toInt() < 10 -> "0${reservation.minute}"
        else -> reservation.minute
      },
      when {
        reservation.hour.toInt() < 12 -> "a"
        else -> "p"
      },
      reservation.date.asScheduleCalendar(TimeZone.getDefault()).getLocalizedMonthName(),
      reservation.date.asScheduleCalendar(TimeZone.getDefault()).get(Calendar.DAY_OF_MONTH),
      reservation.location_name
    ))
    // The promise is stored in a field; its callback checks the activity before touching any UI.
    alertBuilder.setPositiveButton("Yes, cancel it!") { dialog, _ ->
      deleteReservationPromise = reservationApi.deleteReservation(
        customer_id = customer!!.user.id,
        reservation_id = reservation.id
      )
      deleteReservationPromise.whenComplete { deleteReservationPromiseApiResponse ->
        if (activity == null) return@whenComplete
        when {

          deleteReservationPromiseApiResponse is Promise.Result.Success &&
              deleteReservationPromiseApiResponse.value.status == "success" -> {
            // A failed promise, or a response whose status is not "success", shows the error
            // dialog.
            getReservations()
            // Success refetches the list and shows a dismissable result; the error dialog is built
            // with cancelable false, though showCancelResult still lets a touch outside close it.
            mHandler.post { showCancelResult(R.string.cap_success, "Your reservation has been cancelled.", true) }
          }
          else -> {
            mHandler.post { showCancelResult(R.string.error, "There was an error attempting to delete your reservation.", false) }
          }
        }
      }
    }
    alertBuilder.setNegativeButton("I want to keep it.", null)

    // Dialog buttons exist only after show(), so all button styling below has to follow it.
    val alertDialog = alertBuilder.create()
    alertDialog.show()
    val b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
    b.isAllCaps = false
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mSite.brandColorOrBlack)
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).height = 110
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).textSize = 16f
    val c = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
    c.isAllCaps = false
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.gray))
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).height = 90
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).textSize = 14f
    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setPadding(0, 0, 30, 20)
    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setPadding(0, 0, 0, 20)
  }

  /**
   * Lazily copies the site's brand colour, so it follows mSite's requirement of an attached
   * MainActivity.
   */
  private val mPrimaryColor: Int by lazy {
    mSite.brandColorOrBlack
  }

  /**
   * The tag is the row index into mReservationsCalStatus, the same index convention the other row
   * listeners use.
   */
  private val onShowDetailsClicked = View.OnClickListener { view ->
    val detailIndex = view.tag as Int
    showDetails(detailIndex)
  }

  /**
   * Used only for the first, empty display in onCreateView; every later refresh swaps in a new
   * adapter over the same mReservationsCalStatus list.
   */
  private val mReservationRecyclerAdapter: MyReservationsRecyclerAdapter by lazy {
    MyReservationsRecyclerAdapter(
      data = mReservationsCalStatus,
      onCancelClicked = onCancelClicked,
      onMyReservationClicked = onMyReservationClicked,
      onShowDetailsClicked = onShowDetailsClicked,
      primaryColor = mPrimaryColor
    ).apply { setEnableCalendarFeatures(enableCalendarFeatures) }
  }

  /**
   * Lazy because getString needs the fragment to be attached; the API base comes from a string
   * resource.
   */
  internal val reservationApi by lazy {
    ReservationsAPI(getString(R.string.DOC_API))
  }

  companion object {
    const val screenName = "My Reservations"
    fun newInstance() = MyReservationsFragment()
  }

  /**
   * Builds the header in the site's colour, hides the cart button when the site has no mobile
   * transactions, attaches the list with a vertical layout, and starts the first fetch.
   */
  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.my_reservations_fragment, container, false)
    colorHeader(view, mPrimaryColor)
    val header = view.findViewById<LinearLayout>(R.id.header)
    header.findViewById<TextView>(R.id.siteName).text = mSite.name
    header.findViewById<TextView>(R.id.pageTitle).text = getString(R.string.my_reservations)
    if (!mSite.mobile_transactions) {
      view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
    }
    noContentView = view.findViewById(R.id.my_reservations_msgNoContent)
    // The empty message stays hidden until a fetch completes and reports no reservations.
    noContentView.visibility = View.GONE
    reservationRecyclerView = view.findViewById(R.id.my_reservations_list)
    reservationRecyclerView.adapter = mReservationRecyclerAdapter
    reservationRecyclerView.layoutManager = LinearLayoutManager(reservationRecyclerView.context)
    getReservations()
    return view
  }

  /**
   * Clears the pair list first, so the rows are rebuilt from scratch on each call. With no stored
   * user it offers a sign-in prompt instead of fetching.
   */
  internal fun getReservations() {
    mReservationsCalStatus.clear()
    val customer = getUserOrNull(context!!.applicationContext)
    when (customer) {
      null -> {
        val alertBuilder = AlertDialog.Builder(activity!!)
        alertBuilder.setTitle("Would you like to sign in?")
        alertBuilder.setMessage("You must be signed in view your reservations.")
        alertBuilder.setPositiveButton("Yes") { dialog, _ ->
          dialog.dismiss()
          // launchLogin ignores the tap if a login dialog is already open.
          launchLogin()
        }
        alertBuilder.setNegativeButton("No") { dialog: DialogInterface, _: Int ->
          dialog.dismiss()
        }
        alertBuilder.show()
      }
      else -> {
        reservationListPromise = reservationApi.getCustomerReservations(customer.user.id)
        reservationListPromise.whenComplete { reservationListPromiseApiResponse ->
          when (reservationListPromiseApiResponse) {

            is Promise.Result.Success -> {
              if (activity == null) return@whenComplete
              // The cutoff is twelve hours before now: at 20:00 it is 08:00 the same day, so a
              // reservation today at 07:30 is dropped and one at 09:00 is kept.
              val localTime = Date()
              val cal: Calendar = Calendar.getInstance()
              cal.time = localTime
              // Shift back 12 hours to exclude reservations from that time period
              cal.add(Calendar.HOUR_OF_DAY, -12)

              // Copying into a new list keeps the removals and edits below off the response's own
              // list.
              mReservations = ArrayList(reservationListPromiseApiResponse.value.reservations)

              // Iterating over a copy lets the loop remove from mReservations without a
              // ConcurrentModificationException.
              for (reservation in ArrayList(mReservations)) {
                // Each reservation's date is taken in the device time zone with its hour and
                // minute set, then compared with the cutoff through Calendar's compareTo.
                if (reservation.date.asScheduleCalendar(TimeZone.getDefault()).apply {
                      set(Calendar.HOUR_OF_DAY, reservation.hour.toInt())
                      set(Calendar.MINUTE, reservation.minute.toInt())
                    } < cal) {
                  mReservations.remove(reservation)
                }
              }

              for (reservation in mReservations) {
                // When the host has no cached locations, the loop skips name and notes resolution
                // for the remaining reservations, and the filter below then removes any whose
                // location_name is empty.
                val locations = (activity as Cache).locations ?: continue
                // Matches by location id; only the first match is used for the name and the notes.
                val location = locations.filter { it.id == reservation.location_id }
                if (location.isNotEmpty()) {
                  reservation.location_name = location.first().name
                }

                // Notes are copied only when a location matched and its notes are non-null;
                // otherwise the reservation keeps its own value.
                if (location.isNotEmpty() && location.first().reservation_notes != null) {
                  reservation.location_reservation_notes = location.first().reservation_notes!!
                }
              }

              // Drop reservations whose location name could not be resolved
              mReservations = ArrayList(mReservations.filter { it.location_name != "" })

              // The activity is checked again because the posted block can run after the fragment
              // has detached.
              mHandler.post {
                if (activity == null) return@post
                if (mReservations.size == 0) {
                  noContentView.visibility = View.VISIBLE
                  reservationRecyclerView.visibility = View.GONE
                } else {
                  noContentView.visibility = View.GONE
                  reservationRecyclerView.visibility = View.VISIBLE
                  // Sorting by date before showContent makes the pairs built from mReservations
                  // follow ascending date order.
                  mReservations.sortBy { it.date }
                  showContent()
                  // Sorting descending and then reversing leaves the pairs in ascending date
                  // order; with one element the reverse changes nothing.
                  if (mReservationsCalStatus.size > 1) {
                    mReservationsCalStatus.sortByDescending { it.first.date }
                  }
                  mReservationsCalStatus.reverse()
                  // Recreating the adapter is how the list is refreshed here, rather than
                  // notifying the existing one.
                  reservationRecyclerView.adapter = MyReservationsRecyclerAdapter(
                    data = mReservationsCalStatus,
                    onCancelClicked = onCancelClicked,
                    onMyReservationClicked = onMyReservationClicked,
                    onShowDetailsClicked = onShowDetailsClicked,
                    primaryColor = mPrimaryColor
                  ).apply { setEnableCalendarFeatures(enableCalendarFeatures) }
                }
              }
            }
            else -> {
              // The error Snackbar is shown only while an activity is attached; otherwise the
              // failure is silent.
              activity?.let { hostActivity ->
                Snackbar.make(
                    hostActivity.findViewById(android.R.id.content),
                    "There was an error fetching your reservations.",
                    Snackbar.LENGTH_LONG
                ).show()
              }
            }
          }
        }
      }
    }
  }

  /**
   * The dialog gets this fragment as its target, so its result returns through onActivityResult
   * with mLoginRequestCode.
   */
  private fun launchLogin() {
    if (!loginLaunched) {
      loginLaunched = true
      val loginDialog = AccountDialogFragment.newInstance(mLoginRequestCode)
      loginDialog.setTargetFragment(this, mLoginRequestCode)
      loginDialog.show(requireFragmentManager(), null)
    }
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // Any result code for the login request refetches, so a cancelled login shows the sign-in
    // prompt again.
    if (requestCode == mLoginRequestCode) {
      loginLaunched = false
      getReservations()  // this will refresh my list
    }
  }

  /**
   * Does nothing unless mReservations has entries. Dexter requests read and write calendar access,
   * and the listener fills mReservationsCalStatus either from the device calendar or with every
   * reservation marked false.
   */
  internal fun showContent() {
    if (mReservations.isNotEmpty()) {
      Dexter.withActivity(activity)
        .withPermissions(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        ).withListener(object : MultiplePermissionsListener {

          override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
            // A null report counts as not granted, so calendar features stay off.
            enableCalendarFeatures = report?.areAllPermissionsGranted() == true
            // Clearing here prevents duplicate rows when the check runs again after a refresh.
            mReservationsCalStatus.clear()
            if (enableCalendarFeatures) {
              readInDataFromReservationsTable()
            } else {
              // no access to calendar permission required
              // just display the reservations empty
              for (reservation in mReservations) {
                mReservationsCalStatus.add(Pair(reservation, false))
              }

              // Without calendar access every row is shown with its status false and calendar
              // features disabled in the adapter.
              reservationRecyclerView.adapter = MyReservationsRecyclerAdapter(
                data = mReservationsCalStatus,
                onCancelClicked = onCancelClicked,
                onMyReservationClicked = onMyReservationClicked,
                onShowDetailsClicked = onShowDetailsClicked,
                primaryColor = mPrimaryColor
              ).apply { setEnableCalendarFeatures(enableCalendarFeatures) }
            }
          }

          override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
            // When a rationale would be due, the request is cancelled instead of continuing.
            token?.cancelPermissionRequest()
          }

          // Columns fetched for each candidate event; matching below reads only TITLE and DTSTART.
          private val mProjection: Array<String> = arrayOf(
                CalendarContract.Events._ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND
          )
          private val uri = CalendarContract.Events.CONTENT_URI

          // Starts every reservation at false and sets a pair to true when a calendar event has
          // the same title and start time. Returns without filling the list when the activity is
          // gone or there are no reservations.
          private fun readInDataFromReservationsTable() {
            val contentResolver = activity?.contentResolver ?: return
            val locations = arrayListOf<String>()
            val localReservations = arrayListOf<Pair<Reservation, Boolean>>()
            for (reservation in mReservations) {
              locations.add(reservation.location_name)
              localReservations.add(Pair(reservation, false)) // default not added
            }

            if (locations.isEmpty()) {
              // have no reservations
               return
            }

            // must always have >= 1 value in locations. otherwise objects would be empty
            val selection = StringBuilder("(${CalendarContract.Events.TITLE} = ?")
            // Adds one placeholder per extra location so the count matches the selection
            // arguments: one location leaves the range 1..0 empty and gives "(title = ?)", while
            // three give "(title = ? OR title = ? OR title = ?)".
            for (i in 1..(locations.size - 1)) {
              selection.append(" OR ${CalendarContract.Events.TITLE} = ?")
            }
            selection.append(") AND ${CalendarContract.Events.DTSTART} IS NOT NULL")

            // Duplicate location names are passed as repeated arguments, which only repeat an OR
            // term in the selection.
            val cur: Cursor = contentResolver.query(
              uri,
              mProjection,
              selection.toString(),
              locations.toTypedArray(),
              null
            )!!
            // now we have all events which could possibly be in a user reservations that are on the users calendar
            // based upon name, we need to filter out any reservations which have matching title and time

            val numReservations = localReservations.size
            // outer loop is fixed with size of local reservations and runtime of c (num rows from cursor)
            // inner loop is max with runtime of n (total events on calendar)
            while (cur.moveToNext()) {
              // DTSTART is read as text and compared below with the reservation start written as a
              // decimal string of milliseconds.
              val title: String = cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE))
              val startDate: String = cur.getString(cur.getColumnIndex(CalendarContract.Events.DTSTART))

              // Each event marks at most one reservation because of the break, and reservations
              // already marked are skipped, so two identical reservations need two matching events
              // to both show as added.
              for (i in 0..(numReservations - 1)) {
                if (localReservations[i].second) {
                  // dont bother with these. have already fond a matching event for this reservation
                  continue
                }
                // calendar.timeInMillis starts at start of day
                val reservationStartDate =
                  localReservations[i].first.date.reservationDateCalendar().timeInMillis +
                      (TimeUnit.MILLISECONDS.convert(localReservations[i].first.hour.toLong(), TimeUnit.HOURS) +
                      TimeUnit.MILLISECONDS.convert(localReservations[i].first.minute.toLong(), TimeUnit.MINUTES))
                // Turns the long into plain digits, such as the start of the day plus 66,600,000
                // ms for hour 18 minute 30, so it can be compared directly with the DTSTART text.
                val reservationStartDateStr = String.format("%s", reservationStartDate)

                if (localReservations[i].first.location_name == title && reservationStartDateStr == startDate) {
                  // we have a match, so flag the reservation as true
                  localReservations[i] = Pair(localReservations[i].first, true)
                  break
                }
              }
            }
            // The cursor is closed before the results are published to the shared list and a new
            // adapter.
            cur.close()
            mReservationsCalStatus.addAll(localReservations)
            reservationRecyclerView.adapter = MyReservationsRecyclerAdapter(
              data = mReservationsCalStatus,
              onCancelClicked = onCancelClicked,
              onMyReservationClicked = onMyReservationClicked,
              onShowDetailsClicked = onShowDetailsClicked,
              primaryColor = mPrimaryColor
            ).apply { setEnableCalendarFeatures(enableCalendarFeatures) }
          }
        }).check()
    } else {
      mHandler.post {
          }
    }

  }

  /**
   * Write permission is checked again at click time, because it may have changed since showContent
   * ran. Adds a 30-minute event titled with the location name, then marks the row and rebuilds the
   * list.
   */
  @Suppress("DEPRECATION")
  private fun addReservationToCalendar(indexOfEvent: Int, button: View) {
    context?.let { localContext ->
      val resToAddToCal = mReservationsCalStatus[indexOfEvent].first
      val writePermissionHasBeenGranted = ActivityCompat.checkSelfPermission(localContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
      when (writePermissionHasBeenGranted) {
        false -> (activity as? MainActivity)?.longSnackBar("Mealtime does not have permission to write to this device's Calendar.")
        else -> {
          val cr = activity?.contentResolver ?: return
          val values = ContentValues()
          // The start time uses the same calculation as the matching code, so the new event will
          // be recognised as this reservation on the next read.
          val eventStartTime = resToAddToCal.date.reservationDateCalendar().timeInMillis +
              (TimeUnit.MILLISECONDS.convert(resToAddToCal.hour.toLong(), TimeUnit.HOURS) +
              TimeUnit.MILLISECONDS.convert(resToAddToCal.minute.toLong(), TimeUnit.MINUTES))
          // Without a visible calendar of at least contributor access level, nothing is inserted
          // and the row stays unmarked.
          val calendarId = findWritableCalendarId()
          if (calendarId == null) {
            (activity as? MainActivity)?.longSnackBar("No writable Calendar was found on this device.")
            return
          }
          values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
          values.put(CalendarContract.Events.TITLE, resToAddToCal.location_name)
          values.put(CalendarContract.Events.DESCRIPTION, resToAddToCal.location_name)
          values.put(CalendarContract.Events.DTSTART, eventStartTime)
          // The event time zone is the device default, the same zone used to filter and display
          // reservations.
          values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
          // make the events 30 minutes long
          values.put(CalendarContract.Events.DTEND, eventStartTime + (1000*60*30))
          // A null insert result means the provider created no row, so the status is left
          // unchanged.
          if (cr.insert(CalendarContract.Events.CONTENT_URI, values) == null) {
            (activity as? MainActivity)?.longSnackBar("This reservation could not be added to your Calendar.")
            return
          }
          // The pair is replaced instead of mutated because Pair is immutable.
          mReservationsCalStatus[indexOfEvent] = Pair(resToAddToCal, true)
          (activity as? MainActivity)?.snackBar("You have successfully added ${resToAddToCal.location_name} to your Calendar.")
          (button as? TextView)?.setText(R.string.remove_from_cal)
          reservationRecyclerView.adapter = MyReservationsRecyclerAdapter(
            data = mReservationsCalStatus,
            onCancelClicked = onCancelClicked,
            onMyReservationClicked = onMyReservationClicked,
            onShowDetailsClicked = onShowDetailsClicked,
            primaryColor = mPrimaryColor
          ).apply { setEnableCalendarFeatures(enableCalendarFeatures) }
        }
      }
    }
  }

  /**
   * Deletes every event whose title equals the location name and whose start equals the
   * reservation's computed start, then marks the row false and rebuilds the list.
   */
  private fun removeEventFromCalendar(indexOfEvent: Int, button: View) {
    context?.let { localContext ->
      val resToRemoveFromCal = mReservationsCalStatus[indexOfEvent].first
      val writePermissionHasBeenGranted = ActivityCompat.checkSelfPermission(localContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
      when (writePermissionHasBeenGranted) {
        false -> (activity as? MainActivity)?.longSnackBar("Mealtime does not have permission to write to this device's Calendar.")
        else -> {
          val cr = activity?.contentResolver ?: return
          // The title is a bound argument, while the start time is written into the selection as a
          // number computed exactly as in addReservationToCalendar.
          cr.delete(CalendarContract.Events.CONTENT_URI,
              CalendarContract.Events.TITLE + " = ?" + " AND " + CalendarContract.Events.DTSTART +
                  " = " + (resToRemoveFromCal.date.reservationDateCalendar().timeInMillis +
                  (TimeUnit.MILLISECONDS.convert(resToRemoveFromCal.hour.toLong(), TimeUnit.HOURS) +
                  TimeUnit.MILLISECONDS.convert(resToRemoveFromCal.minute.toLong(), TimeUnit.MINUTES))),
              arrayOf(resToRemoveFromCal.location_name)
          )
          // The status is set to false after the delete call regardless of how many rows it
          // reports.
          mReservationsCalStatus[indexOfEvent] = Pair(resToRemoveFromCal, false)
          (activity as? MainActivity)?.snackBar("You have successfully removed ${resToRemoveFromCal.location_name} from your Calendar.")
          (button as? TextView)?.setText(R.string.add_to_cal)
          reservationRecyclerView.adapter = MyReservationsRecyclerAdapter(
            data = mReservationsCalStatus,
            onCancelClicked = onCancelClicked,
            onMyReservationClicked = onMyReservationClicked,
            onShowDetailsClicked = onShowDetailsClicked,
            primaryColor = mPrimaryColor
          ).apply { setEnableCalendarFeatures(enableCalendarFeatures) }
        }
      }
    }
  }

  /**
   * Shows a dialog with the user's first name, student id if present, location, guest count, date
   * and time. A signed-in user and a non-null friends count are both required because of the !!
   * dereferences.
   */
  private fun showDetails(itemIndex: Int) {
    if (activity != null) {
        val reservation = mReservationsCalStatus[itemIndex].first

        val dialogView = layoutInflater.inflate(R.layout.reservation_details, null)
        val alert = androidx.appcompat.app.AlertDialog.Builder(activity!!).create()
        val user = getUserOrNull(context!!.applicationContext)

        // Update colours
        // color the "I" with school color scheme
        val iconGroup = dialogView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.reservation_detail_icon_wrapper)
        // The wrapper's background is cast to GradientDrawable so its outline can be drawn as a
        // 5-pixel stroke in the brand colour.
        val bgShape = iconGroup.background
        bgShape as GradientDrawable
        bgShape.setStroke(5, mSite.brandColorOrBlack)

        // color the circle icon with school color scheme
        val iconView = dialogView.findViewById<ImageView>(R.id.reservation_detail_icon)
        iconView.imageTintList = ColorStateList.valueOf(mSite.brandColorOrBlack)

        dialogView.findViewById<TextView>(R.id.reservation_detail_name_label).text = user!!.user.first_name

        // The id line is shown only when the student id is neither null nor empty.
        if (user.user.student_id != null && user.user.student_id != "") {
          dialogView.findViewById<TextView>(R.id.reservation_detail_id_label).visibility = View.VISIBLE
          dialogView.findViewById<TextView>(R.id.reservation_detail_id_label).text = String.format("Student Id: %s", user.user.student_id)
        } else {
          dialogView.findViewById<TextView>(R.id.reservation_detail_id_label).visibility = View.GONE
        }

        dialogView.findViewById<TextView>(R.id.reservation_detail_location_name_label).text = reservation.location_name

        // One friend shows "+ 1 Guest" and three show "+ 3 Guests"; zero hides the line.
        if (reservation.friends!!.toInt() > 0) {
          dialogView.findViewById<TextView>(R.id.reservation_detail_friends_label).visibility = View.VISIBLE
          dialogView.findViewById<TextView>(R.id.reservation_detail_friends_label).text =
              String.format("+ %s Guest%s", reservation.friends, if (reservation.friends!!.toInt() == 1) "" else "s")
        } else {
          dialogView.findViewById<TextView>(R.id.reservation_detail_friends_label).visibility = View.GONE
        }

        // The date line reads weekday, month day, year, as in "Friday, March 8, 2024", built from
        // the reservation date in the device time zone.
        val calendar: Calendar = reservation.date.asScheduleCalendar(TimeZone.getDefault())
        val hour = convertToTwelveHour(reservation.hour.toInt())
        dialogView.findViewById<TextView>(R.id.reservation_detail_date_label).text =
            String.format("%s, %s %s, %s",
              calendar.getWeekdayName(),
              calendar.getLocalizedMonthName(),
              calendar.get(Calendar.DAY_OF_MONTH),
              calendar.get(Calendar.YEAR))

        // Uses the same hour, minute and a/p formatting as the cancel confirmation, so hour 9
        // minute 0 shows "9:00a reservation".
        dialogView.findViewById<TextView>(R.id.reservation_detail_time_label).text =
            String.format("%s:%s%s reservation",
                hour.toString(),
                when {
                  reservation.minute.toInt() < 10 -> String.format("0%s", reservation.minute)
                  else -> reservation.minute
                },
                when {
                  reservation.hour.toInt() < 12 -> "a"
                  else -> "p"
                }
            )

        // The close button is the dialog's own way out; the view is set on the dialog just before
        // showing it.
        dialogView.findViewById<ImageButton>(R.id.reservation_detail_close_button).setOnClickListener {
          alert.dismiss()
        }

        alert.setView(dialogView)
        alert.show()
    }
  }

  /**
   * Subtracts twelve only above 12, so 13 becomes 1 and 23 becomes 11, while 12 and any lower hour
   * are returned unchanged.
   */
  private fun convertToTwelveHour(originalHour: Int): Int {
    return when {
      originalHour > 12 -> originalHour - 12
      else -> originalHour
    }
  }

  /** The cancel's outcome, its message centered; a touch outside closes it. */
  private fun showCancelResult(title: Int, message: String, cancelable: Boolean) {
    // Returns without a dialog when the fragment has no activity.
    val builder = AlertDialog.Builder(activity ?: return)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setCancelable(cancelable)
    val alert = builder.show()
    // The message view exists only after the dialog is shown, which is why it is looked up after
    // show.
    val messageText = alert.findViewById<TextView>(android.R.id.message)!!
    messageText.gravity = Gravity.CENTER
    // Makes a touch outside dismiss the dialog even when the builder was not cancelable.
    alert.setCanceledOnTouchOutside(true)

    alert.show()
  }

  /**
   * Queries visible calendars whose access level is contributor or higher and returns the first
   * row's id, or null when there is no activity, no provider result, or no matching calendar.
   */
  private fun findWritableCalendarId(): Long? {
    val cur = activity?.contentResolver?.query(
      CalendarContract.Calendars.CONTENT_URI,
      arrayOf(CalendarContract.Calendars._ID),
      "${CalendarContract.Calendars.VISIBLE} = 1 AND " +
          "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ${CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}",
      null,
      null
    ) ?: return null
    // moveToFirst is false on an empty cursor, which gives null; the cursor is closed on both
    // paths.
    val id = if (cur.moveToFirst()) cur.getLong(0) else null
    cur.close()
    return id
  }

}
