/*
 * On a successful grouped result, prepares a group-schedule layout and posts it, with the result,
 * as a DatePickerLayoutRunnable to the fragment's mHandler; failures are ignored.
 */
package com.talnovel.dineoncampus.locationlist

import android.view.View
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.shopify.promises.Promise

internal class DatePickerLayoutCallback( val listener: DatePickerDateListener ) : Function1<Promise.Result<LocationReservationsGroupedResponse, Throwable>, Unit> {
    public override fun  invoke( result: Promise.Result<LocationReservationsGroupedResponse, Throwable> ) {
        if (result is Promise.Result.Success) {
            // Inflated here and handed to the UI thread, where the dialog is built
            val dialogLayout: View = listener.fragment.getLayoutInflater().inflate(R.layout.reservation_schedule_group, null)
            // The callback itself is passed so that the runnable can reach the fragment.
            listener.fragment.mHandler.post( DatePickerLayoutRunnable( this, result, dialogLayout ))
        }
    }
}
