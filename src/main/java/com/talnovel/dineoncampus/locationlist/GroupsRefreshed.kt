/*
 * Handles the result of a grouped time-slot request. On success it replaces the fragment's slot
 * lists with the selected group's slots and refreshes the reservation adapter's counts inside a
 * block posted to the fragment's handler; a failure or a null times list leaves everything
 * unchanged.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.talnovel.dineoncampus.reservations.ReservationRecyclerAdapter
import com.shopify.promises.Promise

class GroupsRefreshed(private val fragment: LocationListFragment) : (Promise.Result<LocationReservationsGroupedResponse, Throwable>) -> Unit {
    override fun invoke(timeSlotsResponse: Promise.Result<LocationReservationsGroupedResponse, Throwable>) {
        if (timeSlotsResponse is Promise.Result.Success) {
            fragment.layoutInflater.inflate(R.layout.reservation_schedule_group, null)
            val groups = timeSlotsResponse.value.times ?: return
            // Precondition: selectedGroup must be a valid index into groups and that group's times
            // must be non-null, or the posted block throws.
            fragment.mHandler.post {
                // mSlotsFullList keeps every slot of selectedGroup. mSlots keeps only those whose
                // hour equals selectedHour.
                fragment.mSlotsFullList = ArrayList(groups[fragment.selectedGroup].times)
                // Example: with selectedHour 12 and slots at hours 11, 12 and 12, mSlots holds the
                // two slots at hour 12.
                fragment.mSlots = ArrayList(groups[fragment.selectedGroup].times!!.filter { it.hour == fragment.selectedHour })
                (fragment.reservationRecyclerView.adapter!! as ReservationRecyclerAdapter).resetCounts(fragment.mSlots)
            }
        }
    }
}
