/*
 * Builds and shows the group-schedule dialog on the fragment's handler from a layout that
 * DatePickerLayoutCallback has already inflated. It stores a copy of the groups in
 * availableGroupsArray and the dialog in reservationGroupDialog. It matches
 * DatePickerGroupDialogRunnable step for step, except that it reuses the passed-in layout and
 * gives the adapter false as its third argument.
 */
package com.talnovel.dineoncampus.locationlist

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.talnovel.dineoncampus.reservations.ReservationScheduleGroupAdapter
import com.shopify.promises.Promise

internal class DatePickerLayoutRunnable( private val callback: DatePickerLayoutCallback, private val result: Promise.Result.Success<LocationReservationsGroupedResponse, Throwable>, private val dialogLayout: View ) : Runnable {
    public override fun  run() {
        val response: LocationReservationsGroupedResponse = result.value
        // With null times nothing is stored and no dialog appears.
        if (response.times != null) {
            val fragment: LocationListFragment = `callback`.listener.fragment
            fragment.availableGroupsArray = ArrayList(response.times)
            // This and the context below both throw if the fragment has detached since the request
            // started.
            val activity: FragmentActivity = fragment.activity!!
            val alert: AlertDialog = AlertDialog.Builder(activity).create()
            fragment.reservationGroupDialog = alert
            val recyclerGroupView: RecyclerView = dialogLayout.findViewById<RecyclerView>(R.id.reservation_group_recycler)!!
            val firstLayoutManager: LinearLayoutManager = LinearLayoutManager(fragment.context!!)
            recyclerGroupView.setLayoutManager(firstLayoutManager)
            (dialogLayout.findViewById<RecyclerView>(R.id.reservation_group_recycler)!!).setAdapter( ReservationScheduleGroupAdapter( response.times!!, fragment.onReservationGroupClicked, false ) )
            (dialogLayout.findViewById<ImageButton>(R.id.reservation_group_close_button)!!).setOnClickListener( ReservationGroupCloseListener( fragment ) as View.OnClickListener)
            fragment.reservationGroupDialog.setView( dialogLayout )
            fragment.reservationGroupDialog.show()
        }
    }
}
