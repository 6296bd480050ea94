/*
 * Handles a date picked in the material date picker for the location held by LocationListFragment.
 * It stores the date and the weekly hours on the fragment, then checks whether a booking on that
 * date is allowed. Today is allowed only if the location permits same-day bookings and the clock
 * is before any cutoff; later dates must lie beyond the lead-time window. When allowed, it
 * requests reservation groups or timeslots for the date and passes the result to a callback built
 * around this listener; otherwise a Snackbar explains the refusal.
 */
package com.talnovel.dineoncampus.locationlist

import android.text.format.DateUtils
import com.google.android.material.snackbar.Snackbar
import com.talnovel.dineoncampus.models.Location
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Holds the fragment so the result callbacks, which receive this listener, can reach the same
 * fragment state.
 */
internal class DatePickerDateListener(internal val fragment: LocationListFragment) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The calendar starts at the current instant, so only the date changes and the time of day
        // stays the current one; later comparisons rely on this.
        val mCal = Calendar.getInstance()
        mCal.set(Calendar.YEAR, year)
        mCal.set(Calendar.MONTH, monthOfYear)
        mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        fragment.selectedDate = mCal

        // A location must already be selected when the picker fires; otherwise this throws.
        val mLocation = fragment.selectedLocation!!

        // The weekly hours are reloaded on every date pick, so the fragment always shows the
        // chosen location's current schedule.
        fragment.hours = Location.getValidWeeklyLocationSchedules(mLocation, fragment.selectedLocation!!.address)

        // Finds out what day of the week the reservation is for so the hours of
        // that day can be loaded.
        fragment.selectedDayIndex = fragment.selectedDate.get(Calendar.DAY_OF_WEEK)

        // DateUtils.isToday compares against the device's default time zone, which decides between
        // the same-day and future branches.
        if (DateUtils.isToday(fragment.selectedDate.timeInMillis)) {
            fragment.isSameDay = true

            if (!mLocation.same_day_reservations) {
                Snackbar.make(
                    fragment.activity!!.findViewById(android.R.id.content),
                    String.format("Sorry, you can't make same day reservations at %s.", mLocation.name),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                // Cutoff strings use "a"/"p" markers, so a value like "3:30p" parses; its hour and
                // minute are used afterwards.
                val sdfSource =
                    SimpleDateFormat("h:mma", DateFormatSymbols.getInstance().apply { amPmStrings = arrayOf("a", "p") })
                // Without a cutoff, date stays null and cutoffCal keeps the current time, but the
                // check below is skipped anyway; a cutoff string that does not parse throws
                // ParseException.
                val date = if (mLocation.use_reservation_cutoff) sdfSource.parse(mLocation.reservation_cutoff) else null
                val cutoffCal = Calendar.getInstance(TimeZone.getDefault())
                date?.let { cutoffCal.time = it }
                val currentCal = Calendar.getInstance(TimeZone.getDefault())

                // The time of day is compared: with a cutoff of 3:30p, same-day booking stops at
                // 15:30.
                if (mLocation.use_reservation_cutoff && (currentCal.get(Calendar.HOUR_OF_DAY) * 60 + currentCal.get(Calendar.MINUTE) >=
                        cutoffCal.get(Calendar.HOUR_OF_DAY) * 60 + cutoffCal.get(Calendar.MINUTE))
                ) {
                    Snackbar.make(
                        fragment.activity!!.findViewById(android.R.id.content),
                        String.format(
                            "Sorry, same day reservations at %s must be made before %s.",
                            mLocation.name,
                            mLocation.reservation_cutoff!!
                        ),
                        Snackbar.LENGTH_LONG
                    ).show()
                } else {
                    // Locale.US keeps the date parameter in ASCII digits, as year-month-day
                    // zero-padded, whatever the device language.
                    val mURLDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val currentDate = mURLDateFormat.format(fragment.selectedDate.time)

                    // use_reservation_hours picks the group endpoint; otherwise individual
                    // timeslots are fetched. The returned promise is kept on the fragment.
                    if (mLocation.use_reservation_hours) {
                        fragment.getLocationReservationGroupsPromise = fragment.reservationApi
                            .getLocationReservationGroups(mLocation.id, currentDate)
                            .whenComplete(DatePickerGroupCallback(this))
                    } else {
                        fragment.getLocationReservationTimeslotsPromise = fragment.reservationApi
                            .getLocationReservationTimeslots(mLocation.id, currentDate)
                            .whenComplete(DatePickerTimeslotsCallback(this))
                    }
                }
            }
        } else {
            fragment.isSameDay = false
            val cal = Calendar.getInstance(TimeZone.getDefault())
            val now = cal.timeInMillis
            // Lead time is in hours, and 3,600,000 ms are one hour: a lead time of 48 gives now +
            // 172,800,000 ms.
            val startTimeInMillis = now + (mLocation.reservation_lead_time!! * 60 * 60 * 1000)

            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val currentDate = format.format(fragment.selectedDate.time)

            // Because selectedDate keeps the current clock time, with a 48-hour lead a date three
            // days ahead (about 72 hours away) passes, while tomorrow (about 24 hours away) shows
            // the message below.
            if (fragment.selectedDate.timeInMillis > startTimeInMillis) {
                if (mLocation.use_reservation_hours) {
                    fragment.getLocationReservationGroupsPromise =
                        fragment.reservationApi.getLocationReservationGroups(mLocation.id, currentDate)
                            .whenComplete(DatePickerLayoutCallback(this))
                } else {
                    // The future-date branch uses different callbacks from the same-day branch for
                    // both endpoints.
                    fragment.getLocationReservationTimeslotsPromise = fragment.reservationApi
                        .getLocationReservationTimeslots(mLocation.id, currentDate)
                        .whenComplete(DatePickerCheckedTimeslotsCallback(this))
                }
            } else {
                Snackbar.make(
                    fragment.activity!!.findViewById(android.R.id.content),
                    String.format(
                        "Sorry, you must make a reservation at %s at least %s hours in advance.",
                        mLocation.name,
                        mLocation.reservation_lead_time!!
                    ),
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

}
