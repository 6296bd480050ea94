/*
 * Shows one site's events or special offers in a list and lets the user add them to or remove them
 * from the device calendar. The request starts when the fragment attaches, and the outcome is kept
 * in mResponseStatus so that onViewCreated can replay an answer that arrived before the view
 * existed. A successful answer fills eventList. If it is non-empty, a calendar permission check
 * follows, and its callback turns eventList into mEvents, the (event, in-calendar) list that the
 * adapter displays. Row and dialog taps address mEvents by index, and each detail or calendar
 * action is sent to the analytics tracker.
 */
package com.talnovel.dineoncampus.events

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.karumi.dexter.Dexter
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.ParedDownEvent
import com.talnovel.dineoncampus.models.EventListResponse
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.models.SpecialOffersResponse
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.ResponseStatus
import com.talnovel.dineoncampus.util.extensions.getMsDsYYDate
import com.talnovel.dineoncampus.util.extensions.announceText

import kotlinx.android.synthetic.main.event_details.view.*
import kotlinx.android.synthetic.main.list_scene.view.*

import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventListFragment : Fragment() {
    companion object {
        private const val ARGUMENT_LIST_TYPE = "listtype"
        private const val ARGUMENT_SCREEN_NAME = "screenName"
        const val TYPE_EVENTS = 1
        const val TYPE_SPECIALS = 2
        private const val eventScreenName = "Events"
        private const val specialScreenName = "Specials"

        /**
         * Any type other than TYPE_EVENTS gets the "Specials" screen name, but an unknown type
         * makes listTitle throw later.
         */
        fun newInstance(listType: Int): EventListFragment {
            val args = Bundle()
            args.putInt(ARGUMENT_LIST_TYPE, listType)
            args.putString(ARGUMENT_SCREEN_NAME, if (listType == TYPE_EVENTS) eventScreenName else specialScreenName)

            val ret = EventListFragment()
            ret.arguments = args
            return ret
        }
    }

    /**
     * Reads the bundle set by newInstance; a fragment built without arguments throws here on first
     * use.
     */
    private val listType: Int by lazy {
        arguments!!.getInt(ARGUMENT_LIST_TYPE)
    }

    private val screenName : String by lazy { arguments!!.getString(ARGUMENT_SCREEN_NAME)!! }

    private val tracker: Analytics by lazy { (activity as MainActivity).tracker }

    /**
     * Written by CalendarPermissionsCallback; when false, showDetails hides the calendar button
     * and showEvents passes false to the adapter.
     */
    internal var enableCalendarFeatures: Boolean = false

    private val listTitle: String by lazy {
        when(listType) {
            TYPE_EVENTS -> "Events"
            TYPE_SPECIALS -> "Specials"
            else -> throw IllegalArgumentException("List type invalid.")
        }
    }

    private val docApi: RestAPI by lazy {
        RestAPI(getString(R.string.DOC_API))
    }

    /**
     * Lets onViewCreated choose between replaying a stored response, showing the retry prompt, or
     * showing the loader.
     */
    private var mResponseStatus = ResponseStatus.NOT_RECEIVED

    /**
     * Only one of these two responses is used, chosen by listType.
     */
    private var mEventsResponse: Response<EventListResponse>? = null
    private var mSpecialsResponse: Response<SpecialOffersResponse>? = null

    private val mSite: Site by lazy { (activity as MainActivity).storedSite }

    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }

    /**
     * Items converted from the server answer, using the device time zone; rebuilt on each
     * successful response.
     */
    internal val eventList: ArrayList<ParedDownEvent> = ArrayList<ParedDownEvent>()

    /**
     * The adapter is given this same list, so a change here followed by showEvents refreshes the
     * rows; the Boolean is whether a matching calendar entry exists.
     */
    internal val mEvents = ArrayList<Pair<ParedDownEvent, Boolean>>()

    /**
     * Created with no looper argument, so it binds to the thread that constructs the fragment;
     * callbacks post UI work through it.
     */
    internal val mHandler: Handler = Handler()

    private val localTimeZone: TimeZone = java.util.TimeZone.getDefault()

    private val mDetailsClickedListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            // The view tag is read as an index into mEvents.
            val itemIndex = v!!.tag as Int
            val (event, inCalendar) = mEvents[itemIndex]
            showDetails(event.title, event.description, itemIndex, inCalendar)
        }
    }

    private val mCalendarActionListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            val itemIndex = v!!.tag as Int
            onCalendarActionClicked(itemIndex, null)
        }
    }

    private val mEventAdapter: EventRecyclerAdapter by lazy {
        EventRecyclerAdapter(mEvents, mDetailsClickedListener, mCalendarActionListener, mPrimaryColor)
    }

    /**
     * Built at construction time and kept as a field so each permission check reports back to this
     * fragment.
     */
    private val calendarPermissionsCallback = CalendarPermissionsCallback(this)

    /**
     * Starting the fetch here, before any view exists, is why the response callbacks check view
     * and store their result.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (listType == TYPE_SPECIALS)
            docApi.getSpecials(mSite.id, specialsListCallback)
        else
            docApi.getEvents(mSite.id, eventListCallback)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val ret = inflater.inflate(R.layout.list_scene, container, false)!!

        val layoutManager = LinearLayoutManager(ret.list.context)
        ret.list.adapter = mEventAdapter
        ret.list.layoutManager = layoutManager

        // A colour of 0 leaves the header as laid out.
        if (mPrimaryColor != 0) {
            ret.colorHeader(mPrimaryColor)
        }

        ret.siteName.text = mSite.name

        // The cart button is only kept for sites with mobile transactions, matching the cart badge
        // update in onResume.
        if (!mSite.mobile_transactions) {
            ret.cartButton.visibility = View.GONE
        }

        return ret
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.pageTitle?.text = listTitle

        // Replays whatever arrived while no view existed; a response that arrives later is handled
        // by the callbacks instead.
        when(mResponseStatus) {
            ResponseStatus.RECEIVED -> {
                if (listType == TYPE_SPECIALS)
                    handleSpecialsResponse()
                else {
                    handleEventsResponse()
                }
            }
            ResponseStatus.FAILED -> {
                handleFailure()
            }
            ResponseStatus.NOT_RECEIVED -> {
                showLoadingIndicator(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        tracker.trackScreen(screenName)

        if (mSite.mobile_transactions)
            (activity as Cart).updateCartBadge()
    }

    private fun showDetails(name: String, description: String, itemIndex: Int, isAddedToCalendar: Boolean?) {
        if (activity == null)
            return

        // The event is read only for analytics; the title and description shown come from the
        // arguments.
        val (event, _) = mEvents[itemIndex]

        val content = layoutInflater.inflate(R.layout.event_details, null)!!
        // The dialog exists before the button listeners are set, so both listeners can dismiss it.
        val dlg = AlertDialog.Builder(activity!!).create()
        content.d_title.text = name

        if (mPrimaryColor != 0)
            content.d_header.background = ColorDrawable(mPrimaryColor)

        content.d_btnExit.setOnClickListener {
            tracker.trackEvent(screenName, if (listType == TYPE_SPECIALS) Analytics.Events.SPECIAL_DETAIL_CLOSED else Analytics.Events.EVENT_DETAIL_CLOSED, bundleOf(
                    Analytics.Params.ITEM_ID to event.id,
                    Analytics.Params.ITEM_NAME to event.title,
                    Analytics.Params.START_DATE to event.start.getMsDsYYDate(),
                    Analytics.Params.END_DATE to event.end.getMsDsYYDate()
            ))
            dlg.dismiss()
        }

        content.body.text = description

        if (enableCalendarFeatures) {
            if (mPrimaryColor != 0) {
                content.btnAddToCal.setTextColor(mPrimaryColor)
            }

            content.btnAddToCal.tag = itemIndex
            // isAddedToCalendar comes from the mEvents pair and picks the label for the toggle the
            // button will perform.
            content.btnAddToCal.setText(if (isAddedToCalendar!!) R.string.remove_from_cal else R.string.add_to_cal)
            // Passing the button as v makes analytics record the source as "dialog" and lets the
            // action update the label.
            content.btnAddToCal.setOnClickListener {
                onCalendarActionClicked(it.tag as Int, it)
                dlg.dismiss()
            }
        } else {
            content.btnAddToCal.visibility = View.GONE
        }

        dlg.setView(content)

        tracker.trackEvent(screenName, if (listType == TYPE_SPECIALS) Analytics.Events.SPECIAL_DETAIL_OPENED else Analytics.Events.EVENT_DETAIL_OPENED, bundleOf(
                Analytics.Params.ITEM_ID to event.id,
                Analytics.Params.ITEM_NAME to event.title,
                Analytics.Params.START_DATE to event.start.getMsDsYYDate(),
                Analytics.Params.END_DATE to event.end.getMsDsYYDate()
        ))
        dlg.show()
    }

    internal fun showEvents() {
        // The adapter flag is copied before notifying, so rebuilt rows show or hide their calendar
        // controls accordingly.
        mEventAdapter.enableCalendarFeatures = enableCalendarFeatures
        mEventAdapter.notifyDataSetChanged()
    }

    internal fun showList(displayList: Boolean) {
        view?.list?.visibility = if (displayList) View.VISIBLE else View.GONE
    }

    private fun showMessage(msgResourceId: Int) {
        view?.msgNoContent?.setText(msgResourceId)
        view?.msgNoContent?.visibility = View.VISIBLE
    }

    internal fun hideMessage() {
        view?.msgNoContent?.visibility = View.GONE
    }

    internal fun showLoadingIndicator(displayIndicator: Boolean) {
        (activity as MainActivity).showLoader(displayIndicator)
    }

    /**
     * On a tap, the retry prompt hides itself, shows the loader and repeats the same request. The
     * listener is only set when the prompt is shown.
     */
    private fun showRetryPrompt(displayPrompt: Boolean) {
        view?.contentFailedWrapper?.visibility = if (displayPrompt) View.VISIBLE else View.GONE
        if (displayPrompt)
            // Read aloud for accessibility when the prompt appears.
            view?.contentFailedWrapper?.contentFailedMessage?.let { it.announceText() }

        if (displayPrompt)
            view?.contentFailedWrapper?.setOnClickListener {
                hideMessage()
                showLoadingIndicator(true)
                showRetryPrompt(false)
                if (listType == TYPE_SPECIALS)
                    docApi.getSpecials(mSite.id, specialsListCallback)
                else
                    docApi.getEvents(mSite.id, eventListCallback)
            }
    }

    private val specialsListCallback: Callback<SpecialOffersResponse> = object : Callback<SpecialOffersResponse> {
        override fun onResponse(call: Call<SpecialOffersResponse>?, response: Response<SpecialOffersResponse>?) {
            // Handled on the fragment's thread, where onViewCreated replays it, so an answer that
            // comes as the view is made fills the list once, not from both threads at a time.
            mHandler.post {
                // The stored response and status let onViewCreated replay this answer if no view
                // exists yet.
                mSpecialsResponse = response
                mResponseStatus = ResponseStatus.RECEIVED

                if ((view != null))
                    handleSpecialsResponse()
            }
        }

        override fun onFailure(call: Call<SpecialOffersResponse>?, t: Throwable?) {
            // Unlike onResponse, failure is not posted; handleFailure posts its own UI changes.
            t?.printStackTrace()

            mResponseStatus = ResponseStatus.FAILED

            if ((view != null))
                handleFailure()
        }
    }

    private val eventListCallback: Callback<EventListResponse> = object : Callback<EventListResponse> {
        override fun onResponse(call: Call<EventListResponse>?, response: Response<EventListResponse>?) {
            // Posted for the same reason as the specials callback above.
            mHandler.post {
                mEventsResponse = response
                mResponseStatus = ResponseStatus.RECEIVED

                if ((view != null))
                    handleEventsResponse()
            }
        }

        override fun onFailure(call: Call<EventListResponse>?, t: Throwable?) {
            t?.printStackTrace()

            mResponseStatus = ResponseStatus.FAILED

            if ((view != null))
                handleFailure()
        }
    }

    /**
     * The current flag decides the toggle direction, so the same tap adds an absent event and
     * removes a present one.
     */
    private fun onCalendarActionClicked(index: Int, v: View?) {
        val (_, addedToCalendar) = mEvents[index]

        if (addedToCalendar)
            removeEventFromCalendar(index, v)
        else
            addEventToCalendar(index, v)
    }

    private fun handleSpecialsResponse() {
        // Both an unsuccessful status and a missing special_offers list lead to the retry prompt,
        // while an empty list counts as success and shows the "no specials" message.
        if (mSpecialsResponse?.isSuccessful() == true) {
            val specials = mSpecialsResponse?.body()?.special_offers
            if(specials != null) {
                eventList.clear()
                for(special in specials)
                    eventList.add(special.toParedDownEvent(localTimeZone))

                // The loader is hidden through the handler, whichever path follows.
                mHandler.post { showLoadingIndicator(false) }

                showContent()
            }
            else
                handleFailure()
        }
        else
            handleFailure()
    }

    private fun handleEventsResponse() {
        // Same rules as handleSpecialsResponse: an unsuccessful status or a null events list
        // fails, and an empty list shows the "no events" message.
        if (mEventsResponse?.isSuccessful == true) {
            val events = mEventsResponse?.body()?.events
            if(events != null) {
                eventList.clear()
                for(event in events)
                    eventList.add(event.toParedDownEvent(localTimeZone))

                mHandler.post { showLoadingIndicator(false) }

                showContent()
            }
            else
                handleFailure()
        }
        else
            handleFailure()
    }

    private fun handleFailure() {
        // Posted so that callers on any thread only change views through the handler.
        mHandler.post {
            hideMessage()
            showList(false)
            showRetryPrompt(true)
            showLoadingIndicator(false)
        }
    }

    private fun showContent() {
        // Only a non-empty list goes through the permission check, whose callback fills mEvents
        // and shows the list; an empty list just shows the message.
        if(eventList.isNotEmpty()) {
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                    .withListener(calendarPermissionsCallback).check()
        }
        else {
            mHandler.post {
                showList(false)
                showMessage(if (listType == TYPE_SPECIALS) R.string.noSpecials else R.string.noEvents)
            }
        }
    }

    private fun addEventToCalendar(indexOfEvent: Int, v: View?) {
        if (context == null)
            return

        val (event, _) = mEvents[indexOfEvent]

        // Checked again at tap time because the permission can change after the initial check.
        val hasPermission = ActivityCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED

        if(hasPermission == false) {
            (activity as? MainActivity)?.longSnackBar("DineOnCampus does not have permission to write to this device's Calendar.")
        }
        else {
            val cr = activity?.contentResolver ?: return

            // Picks the first calendar the user can write to; null when there is none.
            val calendarId = findWritableCalendarId(cr)
            val values = ContentValues()
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            values.put(CalendarContract.Events.TITLE, event.title)
            values.put(CalendarContract.Events.DTSTART, event.start.timeInMillis)
            values.put(CalendarContract.Events.DTEND, event.end.timeInMillis)
            values.put(CalendarContract.Events.DESCRIPTION, event.description)
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            // Short-circuits, so with no writable calendar nothing is inserted. A null insert
            // result also counts as failure.
            val inserted = calendarId != null && cr.insert(CalendarContract.Events.CONTENT_URI, values) != null

            if (!inserted) {
                (activity as? MainActivity)?.longSnackBar("Unable to add ${event.title} to your Calendar.")
            }
            else {
                // Updating the pair in place lets showEvents flip the row to "remove", and a later
                // tap then deletes.
                mEvents[indexOfEvent] = Pair(event, true)

                (activity as? MainActivity)?.snackBar("You have successfully added ${event.title} to your Calendar.")

                (v as? TextView)?.setText(R.string.remove_from_cal)

                showEvents()
            }
        }

        // Reported on every path past the context check, including a denied permission or a failed
        // insert, with the permission state in ITEM_OPTIONAL.
        tracker.trackEvent(screenName, if (listType == TYPE_SPECIALS) Analytics.Events.SPECIAL_ADDED_TO_CALENDAR else Analytics.Events.EVENT_ADDED_TO_CALENDAR, bundleOf(
                Analytics.Params.ITEM_ID to event.id,
                Analytics.Params.ITEM_NAME to event.title,
                Analytics.Params.START_DATE to event.start.getMsDsYYDate(),
                Analytics.Params.END_DATE to event.end.getMsDsYYDate(),
                Analytics.Params.SOURCE to (if(v != null) "dialog" else "list"),
                Analytics.Params.ITEM_OPTIONAL to "calendar_permission: $hasPermission"
        ))
    }

    /**
     * Accepts contributor access or higher, so an owner calendar (700) passes and a read-only one
     * (200) does not. The cursor is closed by use, and null is returned for an empty or null
     * cursor.
     */
    private fun findWritableCalendarId(cr: ContentResolver): Long? {
        cr.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
                "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ${CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}",
                null, null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        return null
    }

    private fun removeEventFromCalendar(indexOfEvent: Int, v: View?) {
        if (context == null)
            return

        val (event, _) = mEvents[indexOfEvent]

        val hasPermission = ActivityCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED

        if(hasPermission == false) {
            (activity as? MainActivity)?.longSnackBar("DineOnCampus does not have permission to write to this device's Calendar.")
        }
        else {
            val cr = activity?.contentResolver ?: return

            // Deletes every calendar row with this title and exact start and end millis, which is
            // the same match the permission callback uses to mark an event as added.
            cr.delete(
                    CalendarContract.Events.CONTENT_URI, "${CalendarContract.Events.TITLE} = ?" +
                    " AND ${CalendarContract.Events.DTSTART} = ${event.start.timeInMillis}" +
                    " AND ${CalendarContract.Events.DTEND} = ${event.end.timeInMillis}",
                    arrayOf(event.title))

            // The flag is cleared and success is announced whatever count delete returns.
            mEvents[indexOfEvent] = Pair(event, false)

            (activity as? MainActivity)?.snackBar("You have successfully removed ${event.title} from your Calendar.")

            (v as? TextView)?.setText(R.string.add_to_cal)

            showEvents()
        }

        // Reported even when the permission is missing and nothing was deleted.
        tracker.trackEvent(screenName, if (listType == TYPE_SPECIALS) Analytics.Events.SPECIAL_REMOVED_FROM_CALENDAR else Analytics.Events.EVENT_REMOVED_FROM_CALENDAR, bundleOf(
                Analytics.Params.ITEM_ID to event.id,
                Analytics.Params.ITEM_NAME to event.title,
                Analytics.Params.START_DATE to event.start.getMsDsYYDate(),
                Analytics.Params.END_DATE to event.end.getMsDsYYDate(),
                Analytics.Params.SOURCE to (if(v != null) "dialog" else "list"),
                Analytics.Params.ITEM_OPTIONAL to "calendar_permission: $hasPermission"
        ))
    }
}
