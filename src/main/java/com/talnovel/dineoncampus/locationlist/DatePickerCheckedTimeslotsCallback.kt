/*
 * Feeds a successful timeslots response into the fragment's adapter; a failed promise or a null
 * times list does nothing.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.shopify.promises.Promise

internal class DatePickerCheckedTimeslotsCallback( val listener: DatePickerDateListener ) : Function1<Promise.Result<LocationReservationsJustTimeslotsResponse, Throwable>, Unit> {
    public override fun  invoke( result: Promise.Result<LocationReservationsJustTimeslotsResponse, Throwable> ) {
        if (result is Promise.Result.Success) {
            if (result.value.times != null) {
                // Passed as a fresh ArrayList copy, with null for the second argument.
                listener.fragment.fillAdapterFromPromise( ArrayList(result.value.times), null )
            }
        }
    }
}
