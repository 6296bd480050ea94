/*
 * Retries loading the site's locations after a failure. It shows loading, hides the retry view and
 * requests locations for mSite.id. On success it reveals the list and passes the locations to
 * handleLocationList; on failure it hides loading and calls displayRetry so the user can try
 * again.
 */
package com.talnovel.dineoncampus.locationlist

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.LocationListResponse
import com.shopify.promises.Promise

class RetryClickListener(
    private val fragment: LocationListFragment,
    private val rootView: View
) : View.OnClickListener {
    override fun onClick(retry: View) {
        fragment.showLoading(true, false)
        retry.visibility = View.GONE

        fragment.locationListPromise = fragment.docApi.getLocations(fragment.mSite.id)

        fragment.locationListPromise.whenComplete { result: Promise.Result<LocationListResponse, Throwable> ->
            Log.d("LOCATION ", "RESULT: $result")
            if (result is Promise.Result.Success) {
                fragment.mHandler.post{
                    rootView.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                    retry.visibility = View.GONE
                }

                // The flag is set before the list is handled; a successful result with null
                // locations throws at the !! below.
                fragment.locationListLoaded = true

                fragment.handleLocationList(result.value.locations!!)
                fragment.showLoading(false, true)
            } else {
                fragment.showLoading(false, false)
                fragment.displayRetry()
            }
        }
    }
}
