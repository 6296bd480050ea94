/*
 * On a successful grouped-reservations result, posts a DatePickerGroupDialogRunnable to the
 * fragment's mHandler, which later builds and shows the group dialog; failures are dropped.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.shopify.promises.Promise

internal class DatePickerGroupCallback( val listener: DatePickerDateListener ) : Function1<Promise.Result<LocationReservationsGroupedResponse, Throwable>, Unit> {
    public override fun  invoke( result: Promise.Result<LocationReservationsGroupedResponse, Throwable> ) {
        if (result is Promise.Result.Success) listener.fragment.mHandler.post( DatePickerGroupDialogRunnable( this, result ))
    }
}
