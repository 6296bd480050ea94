/*
 * Stores a fetched slot list on the fragment, narrows it to the selected hour, and shows an alert
 * with the location's reservation limit, titled with the first matching slot's group.
 */
package com.talnovel.dineoncampus.locationlist

import androidx.appcompat.app.AlertDialog

import com.talnovel.dineoncampus.models.Slot

import java.util.ArrayList

internal class SlotListRunnable(private val fragment: LocationListFragment, private val slotList: ArrayList<Slot>): Runnable {
    override fun run() {
        // Update list of slots for thread-work.
        fragment.mSlotsFullList = slotList
        // Keep only the slots of the selected hour.
        val slotSubList = (slotList.filter { slot -> slot.hour == fragment.selectedHour
        }).toMutableList() as ArrayList<Slot>
        fragment.mSlots = ArrayList(slotSubList)
        val alertBuilder = AlertDialog.Builder(fragment.activity!!)
        // mSlots[0] requires at least one slot for the selected hour.
        alertBuilder.setTitle(String.format("You've already reserved for %s", fragment.mSlots[0].parentGroup))
        // A limit of 1 reads "1 reservation"; any other value, such as 3, reads "3 reservations".
        alertBuilder.setMessage(
            String.format(
                "There is a limit of %s reservation%s.",
                fragment.selectedLocation!!.reservation_max_visits,
                if (fragment.selectedLocation!!.reservation_max_visits == 1) "" else "s"
            )
        )
        // Pressing Ok clears loading before closing the alert.
        alertBuilder.setPositiveButton("Ok") { dialog, _ ->
            fragment.showLoading(false, true)
            dialog!!.dismiss()
        }
        alertBuilder.show()
    }
}
