package com.talnovel.dineoncampus.util.extensions

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Set the start of the current day to 12:00 am.
 */
fun GregorianCalendar.setStartOfDay(): GregorianCalendar {
    this.set(Calendar.HOUR_OF_DAY, 0)
    this.set(Calendar.MINUTE, 0)
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)
    return this
}

/**
 * Set the end of the current day to 11:59:59 pm.
 */
fun GregorianCalendar.setEndOfDay(): GregorianCalendar {
    this.set(Calendar.HOUR_OF_DAY, 23)
    this.set(Calendar.MINUTE, 59)
    this.set(Calendar.SECOND, 59)
    // 999 ms makes the end cover the whole final second.
    this.set(Calendar.MILLISECOND, 999)
    return this
}

/**
 * Advance this [GregorianCalendar] instance to the Sunday of the next week.
 */
fun GregorianCalendar.advanceOneWeek() {
    // Going to Saturday and then adding a day lands on the Sunday after this week, if weeks start
    // on Sunday.
    this.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
    this.add(Calendar.DAY_OF_WEEK, 1)
}

/**
 * Reverse this [GregorianCalendar] instance to the Sunday of the previous week.
 */
fun GregorianCalendar.reverseOneWeek() {
    // Going to this week's Sunday, stepping back one day into the previous week, then setting
    // Sunday again gives the previous week's Sunday.
    this.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
    this.add(Calendar.DAY_OF_WEEK, -1)
    this.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
}
