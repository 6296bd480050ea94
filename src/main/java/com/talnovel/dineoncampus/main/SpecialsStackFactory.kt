package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.events.EventListFragment

/**
 * Passes 2 to newInstance, where EventsStackFactory passes 1 to the same fragment.
 */
internal object SpecialsStackFactory : () -> EventListFragment {
    override fun invoke() = EventListFragment.newInstance(2)
}
