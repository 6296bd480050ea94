/*
 * Applies a refreshed timeslots response on the fragment's handler. It copies each old slot's
 * per-user fields onto the matching new slot, replaces mSlotsFullList, narrows mSlots to the
 * selected hour, and has the recycler's adapter reset its counts from mSlots.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.talnovel.dineoncampus.models.Slot
import com.talnovel.dineoncampus.reservations.ReservationRecyclerAdapter
import com.shopify.promises.Promise

internal class RefreshAvailableCountRunnable( private val callback: TimeslotsRefreshed, private val result: Promise.Result.Success<LocationReservationsJustTimeslotsResponse, Throwable> ) : Runnable {
    public override fun  run() {
        val fragment: LocationListFragment = `callback`.fragment
        val response: LocationReservationsJustTimeslotsResponse = result.value
        val times = response.times ?: return
        // The fresh slots keep the per-user marks filterAdapter gave the ones they replace.
        for (slot in times) {
            // Slots match on hour and minutes, and only the first match counts; a new slot with no
            // match keeps the values its response set.
            fragment.mSlotsFullList.firstOrNull { it.hour == slot.hour && it.minutes == slot.minutes }?.let {
                slot.taken_by_user = it.taken_by_user
                slot.location_max_by_user = it.location_max_by_user
            }
        }
        // This replacement must come after the loop, which still reads the old list.
        fragment.mSlotsFullList = ArrayList(times)
        // Keep only the slots of the hour currently selected in the fragment
        val isSelectedHour: (Slot) -> Boolean = { slot -> slot.hour == fragment.selectedHour }
        val matchingSlots: MutableCollection<Slot> = ArrayList<Slot>()
        for( slot in times ) {
            // For example, with selectedHour 12, slots at 11:30, 12:00 and 12:30 leave only 12:00
            // and 12:30.
            if (isSelectedHour(slot)) matchingSlots.add(slot)
        }
        fragment.mSlots = ArrayList(matchingSlots)
        // Throws if the recycler has no adapter or one of another type.
        val adapter: ReservationRecyclerAdapter = fragment.reservationRecyclerView.adapter!! as ReservationRecyclerAdapter
        adapter.resetCounts( fragment.mSlots )
    }
}
