/*
 * Reacts to the outcome of a location-permission request. It records the outcome on the fragment
 * and gives the adapter the current location, or null when denied. It then waits on the fragment's
 * pending location-list promise to show the list or a retry option.
 */
package com.talnovel.dineoncampus.locationlist

import android.location.Location

import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.shopify.promises.Promise

/**
 * Loads the location list once the location permission is granted or denied.
 */
class LocationPermissionListener(private val fragment: LocationListFragment) : PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse) {
        fragment.permissionGranted = true
        // getCurrentLocationOrNull may still yield null, so a grant does not guarantee the adapter
        // gets a location.
        loadLocations(fragment.getCurrentLocationOrNull())
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse) {
        fragment.permissionGranted = false
        loadLocations(null)
    }

    /**
     * Cancelling leaves permissionGranted and the adapter's location unchanged by this listener.
     */
    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
        // Cancel the request instead of showing a rationale.
        token.cancelPermissionRequest()
    }

    private fun loadLocations(newLocation: Location?) {
        // The location is handed over first, so it is in place before the promise callback passes
        // locations to the fragment.
        fragment.mLocationAdapter.setCurrentLocation(newLocation)

        // Both branches clear loading; the second argument is true on success and false on
        // failure.
        fragment.locationListPromise.whenComplete {
            if (it is Promise.Result.Success) {
                fragment.showLoading(false, true)
                // Marked loaded on any Success, even when the list turns out to be null and retry
                // is shown.
                fragment.locationListLoaded = true

                // A successful response with no locations shows the retry option.
                val locations = it.value.locations
                if (locations != null) {
                    fragment.handleLocationList(locations)
                } else {
                    fragment.displayRetry()
                }
            } else {
                fragment.showLoading(false, false)

                fragment.displayRetry()
            }
        }
    }
}
