/*
 * Orders slots by ascending hour; arguments are cast to Slot, so any other type throws.
 */
package com.talnovel.dineoncampus.locationlist

import com.talnovel.dineoncampus.models.Slot

import java.util.Comparator

import kotlin.comparisons.compareValues

class SortByHourComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val hour1 = (a as Slot).hour
        val hour2 = (b as Slot).hour
        return compareValues(hour1, hour2)
    }
}
