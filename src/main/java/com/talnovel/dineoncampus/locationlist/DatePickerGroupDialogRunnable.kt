/*
 * Runs on the fragment's handler after DatePickerGroupCallback succeeds and turns the grouped
 * response into a dialog. It stores a copy of the groups on the fragment, creates an AlertDialog
 * from the fragment's activity and keeps it in reservationGroupDialog. It then wires a
 * RecyclerView of groups and a close button, and shows the dialog. The dialog must be stored
 * before the close button can be clicked, because ReservationGroupCloseListener dismisses whatever
 * reservationGroupDialog holds.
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

/**
 * Builds the grouped-schedule dialog. Unlike DatePickerLayoutRunnable, it inflates its own layout
 * and passes true to the adapter. No dialog is shown when times is null.
 */
internal class DatePickerGroupDialogRunnable( private val callback: DatePickerGroupCallback, private val result: Promise.Result.Success<LocationReservationsGroupedResponse, Throwable> ) : Runnable {
    public override fun  run() {
        val fragment: LocationListFragment = `callback`.listener.fragment
        val response: LocationReservationsGroupedResponse = result.value
        // An early return leaves availableGroupsArray and reservationGroupDialog as a previous run
        // left them.
        val times = response.times ?: return
        fragment.availableGroupsArray = ArrayList(times)
        val reservationGroupDialogLayout: View = fragment.getLayoutInflater().inflate(R.layout.reservation_schedule_group, null)
        // Throws if the fragment is no longer attached to an activity; the context below has the
        // same requirement.
        val activity: FragmentActivity = fragment.activity!!
        val alert: AlertDialog = AlertDialog.Builder(activity).create()
        fragment.reservationGroupDialog = alert
        val recyclerGroupView: RecyclerView = reservationGroupDialogLayout.findViewById<RecyclerView>(R.id.reservation_group_recycler)!!
        val firstLayoutManager: LinearLayoutManager = LinearLayoutManager(fragment.context!!)
        recyclerGroupView.setLayoutManager(firstLayoutManager)
        (reservationGroupDialogLayout.findViewById<RecyclerView>(R.id.reservation_group_recycler)!!).setAdapter( ReservationScheduleGroupAdapter( response.times!!, fragment.onReservationGroupClicked, true ) )
        (reservationGroupDialogLayout.findViewById<ImageButton>(R.id.reservation_group_close_button)!!).setOnClickListener( ReservationGroupCloseListener( fragment ) as View.OnClickListener)
        // The view is set before show so that the dialog displays the inflated layout.
        fragment.reservationGroupDialog.setView( reservationGroupDialogLayout )
        fragment.reservationGroupDialog.show()
    }
}
