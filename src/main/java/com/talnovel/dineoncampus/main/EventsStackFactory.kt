package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.events.EventListFragment

/**
 * Passes TYPE_EVENTS to newInstance, where SpecialsStackFactory passes TYPE_SPECIALS to the same fragment.
 */
internal object EventsStackFactory : () -> EventListFragment {
    override fun invoke() = EventListFragment.newInstance(EventListFragment.TYPE_EVENTS)
}
