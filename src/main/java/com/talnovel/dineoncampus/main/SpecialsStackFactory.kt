package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.events.EventListFragment

/**
 * Passes TYPE_SPECIALS to newInstance, where EventsStackFactory passes TYPE_EVENTS to the same fragment.
 */
internal object SpecialsStackFactory : () -> EventListFragment {
    override fun invoke() = EventListFragment.newInstance(EventListFragment.TYPE_SPECIALS)
}
