/*
 * Builds a new StaffListFragment through newInstance each time it is invoked.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.staff.StaffListFragment

internal object StaffStackFactory : () -> StaffListFragment {
    override fun invoke() = StaffListFragment.newInstance()
}
