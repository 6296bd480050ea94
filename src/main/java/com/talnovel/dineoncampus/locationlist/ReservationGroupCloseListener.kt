/*
 * Closes the dialog currently stored in the fragment's reservationGroupDialog, whichever view was
 * clicked.
 */
package com.talnovel.dineoncampus.locationlist

import android.view.View

internal class ReservationGroupCloseListener( private val fragment: LocationListFragment ) : View.OnClickListener {
    public override fun  onClick( view: View ) {
        fragment.reservationGroupDialog.dismiss()
    }
}
