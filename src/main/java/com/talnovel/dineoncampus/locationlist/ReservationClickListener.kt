/*
 * Starts a reservation for a tapped location. It ignores taps while isOpenRecently reports true
 * and asks signed-out users to log in. Otherwise it shows loading, records the selected location
 * and requests that location's reservation dates. The result either opens a date picker bounded
 * from one hour before now to 366 days after that point, or hides loading, with an error dialog if
 * the request fails.
 */
package com.talnovel.dineoncampus.locationlist

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.talnovel.dineoncampus.models.LocationReservationDateResponse
import com.talnovel.dineoncampus.util.storage.getUserOrNull
import com.shopify.promises.Promise
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class ReservationClickListener(private val fragment: LocationListFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.isOpenRecently()) {
            return
        }
        // With no stored user the flow stops here; Yes hands off to launchLogin, and No only
        // closes the dialog.
        if (getUserOrNull(fragment.context!!.applicationContext) == null) {
            val builder = AlertDialog.Builder(fragment.activity!!)
            builder.setTitle("Would you like to sign in?")
            builder.setMessage("You must be signed in to make a reservation.")
            builder.setPositiveButton("Yes") { dialog, _ ->
                dialog.dismiss()
                fragment.launchLogin()
            }
            builder.setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
            return
        }
        fragment.showLoading(true, true)
        fragment.selectedLocation = fragment.mLocations[v.tag as Int]

        // selectedLocation is assigned on the line above, so the !! here reads the location from
        // this same click.
        fragment.getLocationReservationDatesPromise = fragment.reservationApi.getLocationReservationDates(fragment.selectedLocation!!.id)
            .whenComplete { datesResponse: Promise.Result<LocationReservationDateResponse, Throwable> ->
                if (datesResponse is Promise.Result.Success) {
                    // A null date list shows no picker; loading is cleared through mHandler.
                    if (datesResponse.value.dates != null) {
                        fragment.availableDatesArray = ArrayList(datesResponse.value.dates!!)

                        // The picker opens on the current moment in the device's default time
                        // zone.
                        fragment.selectedDate = GregorianCalendar(TimeZone.getDefault(), Locale.US)

                        // minDate is one hour before now and maxDate is 366 days after minDate; at
                        // 10:30 today, minDate is 9:30 today and maxDate is 9:30 on the day 366
                        // days later.
                        fragment.minDate = (fragment.selectedDate.clone()) as GregorianCalendar
                        fragment.minDate.add(Calendar.HOUR_OF_DAY, -1)
                        fragment.maxDate = (fragment.minDate.clone()) as GregorianCalendar
                        fragment.maxDate.add(Calendar.DAY_OF_MONTH, 366)
                        fragment.showDatePickerFor(
                            fragment.selectedDate,
                            fragment.minDate,
                            fragment.maxDate
                        )
                    } else {
                        fragment.showLoading(false, true)
                    }
                }
                else {
                    // The failure path works through mHandler, hiding loading before it shows the
                    // error dialog.
                    fragment.mHandler.post {
                        fragment.showLoading(false, true)
                        val builder = AlertDialog.Builder(fragment.activity!!)
                        builder.setTitle("Error Accessing Reservations")
                        builder.setMessage("Please try again.")
                        builder.setPositiveButton("Ok") { dialog, _ ->
                            dialog.dismiss()
                        }
                        builder.show()
                    }
                }
            }
    }
}
