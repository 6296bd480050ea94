/*
 * Handles the location-list request. On success it hides the retry layout, ends loading, marks
 * locationListLoaded and hands the locations to handleLocationList. On failure it ends loading
 * with a different second flag and shows the retry.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.models.LocationListResponse
import com.shopify.promises.Promise

internal class RefreshLocationStatusCallback( val fragment: LocationListFragment ) : Function1<Promise.Result<LocationListResponse, Throwable>, Unit> {
    public override fun  invoke( result: Promise.Result<LocationListResponse, Throwable> ) {
        if (result is Promise.Result.Success) {
            // Only this step goes through mHandler; the calls below run directly.
            fragment.mHandler.post( HideLayoutRunnable( this ))
            fragment.showLoading(false, true)
            fragment.locationListLoaded = true
            // A success without locations offers the retry again.
            val locations: List<Location>? = result.value.locations
            if (locations != null) fragment.handleLocationList(locations) else fragment.displayRetry()
        } else {
            fragment.showLoading(false, false)
            fragment.displayRetry()
        }
    }
}
