/*
 * Helpers that turn server date strings into calendars or display text, and strip strings down to
 * letters, digits and spaces. The two date formats are shared top-level instances used by every
 * parse here, and parse failures surface as ParseException.
 */
package com.talnovel.dineoncampus.util.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Date
import java.util.TimeZone
import kotlin.text.Regex

fun String.asScheduleCalendar(timeZone: TimeZone): GregorianCalendar {
    val date = scheduleFormat.parse(this)
    val calendar = GregorianCalendar(timeZone)
    calendar.time = date!!
    return calendar
}

fun String.reservationDateCalendar(): GregorianCalendar {
    // Only the part before "T" is parsed, so the calendar holds local midnight of that day and any
    // time or offset is dropped.
    val date = reservationDateOnlyFormat.parse(this.split("T")[0])
    val calendar = GregorianCalendar(TimeZone.getDefault())
    calendar.time = date!!
    return calendar
}

@Throws(ParseException::class)
fun String.isFutureReservation(): Boolean {
    val date = reservationDateOnlyFormat.parse(this.split("T")[0])
    // The date parses to local midnight, so a reservation for today already counts as past and
    // returns false.
    if (Date().before(date))
        return true
    return false
}

fun String.ISOtoSimpleDate(): String {
    // Reorders fixed positions, e.g. "YYYY-MM-DDThh..." becomes "MM/DD/YYYY"; input shorter than
    // ten characters throws StringIndexOutOfBoundsException.
    val year = this.substring(0,4)
    val month = this.substring(5,7)
    val day = this.substring(8,10)
    return "$month/$day/$year"
}

fun String.sanitize(): String {
    // The pattern also matches empty runs, so joining all matches keeps only allowed characters:
    // "a-b!" yields "ab".
    return sanitizedPattern.findAll(this).map { it.value }.joinToString("")
}

const val EMPTY_STRING = ""

val scheduleFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ")
val reservationDateOnlyFormat = SimpleDateFormat("yyyy-MM-dd")

val sanitizedPattern = Regex("[A-Za-z0-9 ]*")
