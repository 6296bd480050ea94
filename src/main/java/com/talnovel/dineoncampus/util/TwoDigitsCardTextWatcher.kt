package com.talnovel.dineoncampus.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a card expiry field in the MM/YY shape: a slash follows the first two digits as they are
 * typed, and only four digits are kept.
 */
class TwoDigitsCardTextWatcher(private val field: EditText) : TextWatcher {
    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (editing || s == null) return
        val digits = s.filter { it.isDigit() }.take(4).toString()
        val deleting = s.endsWith("/").not() && s.length == 2 && digits.length == 2 && field.tag == "${digits}/"
        val formatted = when {
            digits.length > 2 -> "${digits.take(2)}/${digits.drop(2)}"
            digits.length == 2 && !deleting -> "$digits/"
            else -> digits
        }
        field.tag = formatted
        if (formatted != s.toString()) {
            editing = true
            s.replace(0, s.length, formatted)
            editing = false
        }
    }
}
