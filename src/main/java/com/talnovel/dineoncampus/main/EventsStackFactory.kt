package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.events.EventListFragment

/**
 * Passes 1 to newInstance, where SpecialsStackFactory passes 2 to the same fragment.
 */
internal object EventsStackFactory : () -> EventListFragment {
    override fun invoke() = EventListFragment.newInstance(1)
}
