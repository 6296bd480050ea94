/*
 * Holds an event's id, title, description, start and end calendars and an active flag as read-only
 * properties.
 */
package com.talnovel.dineoncampus.models

import java.util.GregorianCalendar

data class ParedDownEvent(
    val id: String,
    val title: String,
    val description: String,
    val start: GregorianCalendar,
    val end: GregorianCalendar,
    val active: Boolean
)
