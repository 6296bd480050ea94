/*
 * Handles a tap on a reservation time slot, whose tag holds the minute. Locations that allow guest
 * friends get a dialog for choosing friends, and all other locations reserve at once.
 */
package com.talnovel.dineoncampus.locationlist

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.reservations.ReservationFriendAdapter

class SlotClickListener(private val fragment: LocationListFragment): View.OnClickListener {
    override fun onClick(v: View) {
        val minute = v.tag as Int
        if (fragment.selectedLocation!!.allow_guest_friends) {
            // The minute is stored on the fragment because this path does not create the
            // reservation itself.
            fragment.selectedMinute = minute
            val mView = fragment.layoutInflater.inflate(R.layout.reservation_schedule_friends, null)
            // The dialog is kept on the fragment, and the close button below reads it from there,
            // so it dismisses this same instance.
            fragment.reservationFriendDialog = AlertDialog.Builder(fragment.activity!!).create()

            mView.findViewById<RecyclerView>(R.id.reservation_friend_recycler).layoutManager = LinearLayoutManager(fragment.context!!)
            mView.findViewById<RecyclerView>(R.id.reservation_friend_recycler).adapter = ReservationFriendAdapter(fragment.selectedLocation!!.guest_friend_limit, fragment.onReservationFriendsClicked)

            mView.findViewById<ImageButton>(R.id.reservation_friend_close_button).setOnClickListener {
                fragment.reservationFriendDialog.dismiss()
            }

            fragment.reservationFriendDialog.setView(mView)
            fragment.reservationFriendDialog.show()
        }
        else {
            // Without guest friends, the reservation is created immediately, with the minute as
            // text and 0 as the second argument.
            fragment.createNewReservation(minute.toString(), 0)
        }
    }
}
