/*
 * Sets or clears the field's error: message when empty, lengthMessage (or message) when longer
 * than maxLength.
 */
package com.talnovel.dineoncampus.util.extensions

import com.google.android.material.textfield.TextInputEditText

fun TextInputEditText.validate(maxLength: Int, message: String, lengthMessage: String? = null) {
    error = if (text?.isEmpty() ?: true) {
        message
    } else if (text?.length ?: 0 > maxLength) {
        lengthMessage ?: message
    } else {
        null
    }
}
