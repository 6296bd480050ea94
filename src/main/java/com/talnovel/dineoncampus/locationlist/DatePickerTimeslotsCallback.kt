/*
 * Feeds a successful timeslots response straight to the fragment's fillAdapterFromPromise, without
 * posting to mHandler; failed promises are ignored.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.shopify.promises.Promise

internal class DatePickerTimeslotsCallback( val listener: DatePickerDateListener ) : Function1<Promise.Result<LocationReservationsJustTimeslotsResponse, Throwable>, Unit> {
    public override fun  invoke( result: Promise.Result<LocationReservationsJustTimeslotsResponse, Throwable> ) {
        if (result is Promise.Result.Success) {
            val fragment: LocationListFragment = listener.fragment
            val timeslotsResponse: LocationReservationsJustTimeslotsResponse = result.value
            // A null times list returns before the fragment is touched; otherwise the list is
            // copied into a new ArrayList.
            val times = timeslotsResponse.times ?: return
            fragment.fillAdapterFromPromise( ArrayList(times), null )
        }
    }
}
