package com.talnovel.dineoncampus.util.extensions

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

// Used to format dates to ISO 8601, which are in a format like "2019-02-05" for February 5, 2019
val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

// Used to format dates with the time, similar to [isoDateFormat] but with the format "2019-02-05T00:00:00Z" to include time.
val isoDateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)

/**
 * These formatters are shared and hold mutable state, so calls on them from several threads must
 * not overlap.
 */
val msdsyy = SimpleDateFormat("M/d/yy", Locale.US)

/**
 * Get the name for this month in the device's current language. For example, February might be "Februar" in German.
 */
fun Calendar.getLocalizedMonthName(): String {
    val month = this[Calendar.MONTH]
    // The months array is 0-based, the same as Calendar.MONTH (January is 0), and it is named in
    // the device's default locale.
    return DateFormatSymbols().months[month]
}

/**
 * Get a date String in a human-readable format, including the time.
 *
 * Might display something like "Tuesday, January 1, 2019 @ 12:00am"
 *
 * @return dateTimeInDisplayFormat
 *
 * @see getDateInDisplayFormat to get a human-readable String representing the current date without time params
 */
fun Calendar.getDateTimeInDisplayFormat(): String {
    val builder = StringBuilder()

    // HOUR is the 12-hour field (0..11), so both noon and midnight read 0 and are shown as 12. For
    // example, 13:05 becomes "1:05pm".
    val hour = this.get(Calendar.HOUR)
    var displayHour = hour

    // Display 12 am instead of 0
    if (hour == 0) {
        displayHour = 12
    }

    // Format: "Friday, January 4, 2019"
    val formattedDate = getDateInDisplayFormat()

    builder.append(formattedDate)
    builder.append(" @ ")
    builder.append(displayHour)
    builder.append(":")
    builder.append(String.format("%02d", this.get(Calendar.MINUTE)))
    if (this.get(Calendar.AM_PM) != Calendar.AM) {
        builder.append("pm")
    } else {
        builder.append("am")
    }

    return builder.toString()
}

/**
 * Get the current date in ISO 8601 format.
 *
 * @return isoDate The ISO 8601-formatted date of the current calendar.
 */
fun Calendar.getIsoDate(): String {
    // The formatter is set to the device's zone now, not this calendar's, so the date shown is the
    // device-zone date for this instant, even after the device's zone has changed.
    isoDateFormat.timeZone = TimeZone.getDefault()
    return isoDateFormat.format(time)
}

/**
 * Get the current date in ISO 8601 format but with a time added at the end.
 *
 * @return An ISO 8601-formatted date like "1991-01-04T00:00:00Z"
 */
fun Calendar.getIsoDateTime(): String {
    // The 'Z' in the pattern is only literal text, so the formatter is set to UTC to make that
    // suffix true.
    isoDateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
    return isoDateTimeFormat.format(time)
}

/**
 * Return a human-readable String of this calendar's current date.
 *
 * @return A String in the format of: "[weekday], [month] [day], [year]"
 */
fun Calendar.getDateInDisplayFormat(): String {
    return "${this.getWeekdayName()}, ${this.getLocalizedMonthName()} ${this[Calendar.DAY_OF_MONTH]}, ${this[Calendar.YEAR]}"
}

fun Calendar.getMonthAbbreviation(): String {
    // Uses the device locale, unlike the US-locale formatters above.
    val sdf = SimpleDateFormat("MMM", Locale.getDefault())
    return sdf.format(time)
}

/**
 * Find the weekday name for the calendar that executes this function.
 *
 * @return The weekday name of the regarded calendar, such as "Friday." This uses the [Calendar.DAY_OF_WEEK] constant and
 * will throw an [IndexOutOfBoundsException] if there is no weekday with the regarded calendar's current index (that is,
 * if the day of the week is not between 1 and 7).
 */
fun Calendar.getWeekdayName(): String {
    return when (this[Calendar.DAY_OF_WEEK]) {
        Calendar.SUNDAY -> "Sunday"
        Calendar.MONDAY -> "Monday"
        Calendar.TUESDAY -> "Tuesday"
        Calendar.WEDNESDAY -> "Wednesday"
        Calendar.THURSDAY -> "Thursday"
        Calendar.FRIDAY -> "Friday"
        Calendar.SATURDAY -> "Saturday"
        else -> throw IndexOutOfBoundsException("Weekday index not between 1 and 7, which it should be.")
    }
}

/**
 * Return a M/d/yy formatted representation of the current calendar.
 */
fun Calendar.getMsDsYYDate(): String {
    return msdsyy.format(time)
}

/**
 * Count the number of months between this calendar and another one using calendar diff.
 */
fun Calendar.monthsBetween(secondary: Calendar): Int {
    // The inputs are copied, so neither is changed, and they are ordered so the loop always counts
    // forward. Stepping to or past the later date and subtracting one gives: Jan 1 to Mar 1 = 1,
    // Jan 1 to Mar 2 = 2, equal dates = -1.
    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()
    if (this.before(secondary)) {
        cal1.time = this.time
        cal2.time = secondary.time
    } else {
        cal1.time = secondary.time
        cal2.time = this.time
    }

    var i = 0
    while (cal1.before(cal2)) {
        cal1.add(Calendar.MONTH, 1)
        i += 1
    }
    return i - 1
}

/**
 * Count the number of weeks between this calendar and another one using calendar diff.
 */
fun Calendar.weeksBetween(secondary: Calendar): Int {
    // Same counting as monthsBetween, in 7-day steps: Jan 1 to Jan 15 = 1, Jan 1 to Jan 16 = 2,
    // equal dates = -1.
    val cal1 = Calendar.getInstance()
    val cal2 = Calendar.getInstance()
    if (this.before(secondary)) {
        cal1.time = this.time
        cal2.time = secondary.time
    } else {
        cal1.time = secondary.time
        cal2.time = this.time
    }

    var result = 0
    while (cal1.before(cal2)) {
        result++
        cal1.add(Calendar.DAY_OF_MONTH, 7)
    }
    return result - 1
}

/**
 * Set the current [Calendar] instance to the beginning of the week.
 */
fun Calendar.weekStart(): Calendar {
    // This changes and returns the same instance. Weeks start on Sunday: it moves back to the Sunday
    // on or before this date, whatever the calendar's first day of the week.
    this.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - this.get(Calendar.DAY_OF_WEEK))
    this.set(Calendar.HOUR_OF_DAY, 0)
    this.set(Calendar.MINUTE, 0)
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)
    return this
}
