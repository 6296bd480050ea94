/*
 * Takes the result of the calendar permission check for an EventListFragment and rebuilds that
 * fragment's mEvents list of (event, already-in-calendar) pairs from its eventList. With both
 * permissions granted, it queries the device calendar provider for rows whose title matches a
 * listed event, and marks each event whose start and end millis also match. Otherwise every event
 * is marked false. It also sets the fragment's enableCalendarFeatures flag and then posts a
 * refresh that shows the list and hides the loader and message.
 */
package com.talnovel.dineoncampus.events

import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.talnovel.dineoncampus.models.ParedDownEvent

class CalendarPermissionsCallback (private val fragment: EventListFragment): MultiplePermissionsListener {
    val uri: Uri = CalendarContract.Events.CONTENT_URI
    val mProjection: Array<String> = arrayOf<String>(
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND)

    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // A null report counts as denied, so calendar buttons stay hidden.
        val permissionsGranted = report != null && report.areAllPermissionsGranted()
        fragment.enableCalendarFeatures = permissionsGranted

        // Cleared before refilling so that a repeated check does not append duplicate rows.
        fragment.mEvents.clear()
        if(permissionsGranted)
            readInDataFromEventsTable()
        else
            for (x in fragment.eventList)
                fragment.mEvents.add(Pair<ParedDownEvent, Boolean>(x, false))

        fragment.mHandler.post {
            fragment.showEvents()
            fragment.hideMessage()
            fragment.showLoadingIndicator(false)
            fragment.showList(true)
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
        // The request is cancelled instead of showing a rationale to the user.
        token?.cancelPermissionRequest()
    }

    private fun readInDataFromEventsTable() {
        // With no activity there is no resolver, and mEvents stays empty after the clear above.
        val cr = fragment.activity?.contentResolver ?: return

        val titles = ArrayList<String>()
        val events = ArrayList<Pair<ParedDownEvent, Boolean>>()
        for(event in fragment.eventList) {
            titles.add(event.title)
            events.add(Pair(event, false))
        }

        //If titles is empty then the rest of this function is just going to cause problems.
        if(titles.isEmpty())
            return

        // One placeholder per title, so with three titles the selection reads "(title = ? OR title
        // = ? OR title = ?) AND dtend IS NOT NULL" and matches the three selection args.
        var query = "(${CalendarContract.Events.TITLE} = ?"
        for(y in 1 until titles.size)
            query += " OR ${CalendarContract.Events.TITLE} = ?"

        query += ") AND ${CalendarContract.Events.DTEND} IS NOT NULL"

        val cur: Cursor = cr.query(uri, mProjection, query, titles.toTypedArray(), null)!!
        val eventCount = events.size
        while (cur.moveToNext()) {
            val event: String = cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE))
            val dtstart: String = cur.getString(cur.getColumnIndex(CalendarContract.Events.DTSTART))
            val dtend: String = cur.getString(cur.getColumnIndex(CalendarContract.Events.DTEND))

            // Each calendar row marks at most one not-yet-marked event, the first with equal title
            // and equal millis text. For example, a start of 1500000000000 ms matches only if
            // DTSTART reads "1500000000000", so two identical listed events need two calendar
            // rows.
            for (x in 0 until eventCount) {
                val (parsedDownEvent, addedToCalendar) = events[x]
                if(addedToCalendar == false &&
                        parsedDownEvent.title == event &&
                        parsedDownEvent.start.timeInMillis.toString() == dtstart &&
                        parsedDownEvent.end.timeInMillis.toString() == dtend) {
                    events[x] = Pair(parsedDownEvent, true)
                    break
                }
            }
        }
        cur.close()

        // Pairs are added in eventList order, so adapter positions and view tags index the same
        // event in both lists.
        fragment.mEvents.addAll(events)
    }
}
