/*
 * Builds a new MyReservationsFragment with its no-argument constructor on each invocation.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.reservations.MyReservationsFragment

internal object ReservationsStackFactory : () -> MyReservationsFragment {
    override fun invoke() = MyReservationsFragment()
}
