/*
 * Builds a new LocationListFragment through newInstance each time it is invoked.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.locationlist.LocationListFragment

internal object EatStackFactory : () -> LocationListFragment {
    override fun invoke() = LocationListFragment.newInstance()
}
