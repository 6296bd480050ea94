package com.github.jalrato.phonemask

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/**
 * Stand-in for the phonemask library's `PhoneMaskManager`, written from the app's calls.
 *
 * Keeps a phone field in a mask as the user types: each `#` of the mask takes one digit, the other
 * characters are written around the digits (for example `(###) ###-####` shows 5551234567 as
 * `(555) 123-4567`). Text that is set on the field (a stored number) is masked the same way; what
 * is not a digit is dropped, and digits beyond the mask's `#`s are ignored. Mask characters are
 * written only up to the last digit, so deleting works as expected.
 *
 * [phone] is the number typed: "+" followed by the digits, or "" when there are none (the app
 * drops the first character to get the bare digits).
 */
class PhoneMaskManager {

    private var mask: String = DEFAULT_MASK
    private var digits: String = ""
    private var field: EditText? = null

    /** True while this manager rewrites the field, so its own change is not handled again. */
    private var formatting = false

    /** The number typed: "+" and its digits, or "" when no digit has been typed. */
    val phone: String
        @JvmName("phoneValue")
        get() = if (digits.isEmpty()) "" else REGION + digits

    /** Same as [phone]. */
    fun getPhone(): String = phone

    /** Uses [mask], where each `#` is one digit and the other characters (no digits) are written as they are. */
    fun withMask(mask: String): PhoneMaskManager {
        require(mask.contains(DIGIT)) { "A phone mask needs at least one '$DIGIT'" }
        require(mask.none { it.isDigit() }) { "A phone mask's fixed characters cannot be digits" }
        this.mask = mask
        field?.let { reformat(it.text) }
        return this
    }

    /** Masks [editText]'s text now and as it changes; a field bound before is let go. */
    fun bindTo(editText: EditText): PhoneMaskManager {
        field?.removeTextChangedListener(watcher)
        field = editText
        editText.addTextChangedListener(watcher)
        reformat(editText.text)
        return this
    }

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (!formatting) reformat(s)
        }
    }

    /** Rewrites [text] in the mask, keeping the cursor after the same number of digits. */
    private fun reformat(text: Editable?) {
        if (text == null) {
            digits = ""
            return
        }
        val slots = mask.count { it == DIGIT }
        val cursor = Selection.getSelectionEnd(text).let { if (it < 0) text.length else it }
        val digitsBeforeCursor = text.subSequence(0, cursor.coerceIn(0, text.length)).count { it.isDigit() }
        digits = text.filter { it.isDigit() }.take(slots).toString()
        val formatted = format(digits)
        formatting = true
        try {
            if (formatted != text.toString()) text.replace(0, text.length, formatted)
            Selection.setSelection(text, cursorAfterDigits(text.toString(), minOf(digitsBeforeCursor, digits.length)))
        } finally {
            formatting = false
        }
    }

    /** [digits] written into the mask, up to the last digit. */
    private fun format(digits: String): String {
        val out = StringBuilder()
        var next = 0
        for (c in mask) {
            if (next >= digits.length) break
            if (c == DIGIT) out.append(digits[next++]) else out.append(c)
        }
        return out.toString()
    }

    /** Index in [formatted] just after its [count]th digit (0: before any digit). */
    private fun cursorAfterDigits(formatted: String, count: Int): Int {
        if (count <= 0) return 0
        var seen = 0
        formatted.forEachIndexed { index, c ->
            if (c.isDigit() && ++seen == count) return index + 1
        }
        return formatted.length
    }

    private companion object {
        const val DIGIT = '#'
        const val DEFAULT_MASK = "(###) ###-####"
        /** Put before the digits in [phone]. */
        const val REGION = "+"
    }
}
