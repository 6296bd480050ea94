/*
 * On a successful timeslots refresh, posts a RefreshAvailableCountRunnable with the result to the
 * fragment's mHandler so that slot counts are updated there; failed results are ignored.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.shopify.promises.Promise

internal class TimeslotsRefreshed( val fragment: LocationListFragment ) : Function1<Promise.Result<LocationReservationsJustTimeslotsResponse, Throwable>, Unit> {
    public override fun  invoke( result: Promise.Result<LocationReservationsJustTimeslotsResponse, Throwable> ) {
        if (result is Promise.Result.Success) fragment.mHandler.post( RefreshAvailableCountRunnable( this, result ))
    }
}
