/*
 * Small TextView helpers for form checks, clearing and accessibility announcements.
 */
package com.talnovel.dineoncampus.util.extensions

import android.widget.TextView

fun TextView.validateTrimmedContentWith(validator: (String) -> Boolean, invalidMessage: String) {
    validateWith({ validator(it.trim()) }, invalidMessage)
}

fun TextView.validateWith(validator: (String) -> Boolean, invalidMessage: String) {
    // An existing error is never overwritten or cleared, so chained validators keep the first
    // failure and a passing check leaves earlier errors in place.
    if (error == null && !validator(text.toString())) {
        error = invalidMessage
    }
}

fun TextView.trimmedContentMatches(tv: TextView, errorMessage: String) {
    // Compares trimmed text of both views; it only sets an error, never clears one.
    if (text.toString().trim() != tv.text.toString().trim()) {
        error = errorMessage
    }
}

fun TextView.emptyText() {
    text = ""
}

fun TextView.setNullableText(text: CharSequence?) {
    this.text = text ?: ""
}

fun TextView.announceText() {
    announceForAccessibility(text)
}
