package com.talnovel.dineoncampus.util.extensions

import kotlin.math.floor
import kotlin.text.replaceRange

/**
 * Convert a [Double] to USD in format $[Double].[Decimal] where [Decimal] is abbreviated to the first two decimal places.
 */
fun Double.toUSD(): String {
    if (this >= 10000) {
        // Display comma if price is $10,000 or more
        val valueString: String = String.format("$%.2f", this)
        // This adds one comma six characters from the end, before "ddd.dd". For example, 12345.6
        // gives "$12,345.60". Only one comma is ever added.
        return valueString.replaceRange(valueString.length - 6, valueString.length - 6, ",")
    } else {
        return String.format("$%.2f", this)
    }
}

/**
 * Convert a double to a readable time string.
 *
 * @return A human-readable String similar to "4:45pm" for hour/minute days decimals like "9.75" for 9:45am
 */
fun Double.convertToTimeString(): String {
    val hours = floor(this).toInt()
    // Minutes are truncated, not rounded: 9.75 gives 45, and 9.999 gives 59.
    val minutes = ((this - hours) * 60).toInt()

    // Hours above 24 wrap into the next day, so 25.5 gives "1:30am".
    val hoursString = when {
        // Hours past midnight of the following day
        hours > 24 -> {
            (hours - 24).toString()
        }
        // Convert 24-hour time to 12-hour clock time
        (13..24).contains(hours) -> {
            (hours - 12).toString()
        }
        // Convert 0 to 12
        (hours == 0) -> {
            "12"
        }
        else -> {
            hours.toString()
        }
    }

    val minutesString = if (minutes < 10) {
        "0$minutes"
    } else {
        minutes.toString()
    }

    // Hours 25..35 count as early morning of the next day. Values of 36 and above get "pm".
    val ampm = if ((25..35).contains(hours) || hours < 12 || hours == 24) {
        "am"
    } else {
        "pm"
    }

    return "$hoursString:$minutesString$ampm"
}
