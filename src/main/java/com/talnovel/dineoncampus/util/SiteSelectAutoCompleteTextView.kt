/*
 * Auto-complete field that shows an owner-supplied no-match panel when filtering finds nothing,
 * and hides it on small edits or while the retry panel is showing.
 */
package com.talnovel.dineoncampus.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

class SiteSelectAutoCompleteTextView(context: Context, attrs: AttributeSet):
AppCompatAutoCompleteTextView(context, attrs) {

    /**
     * The owner assigns both panels; noMatchMessage must be set before any filter completes, while
     * retrySelector may stay null.
     */
    var noMatchMessage: LinearLayout? = null
    var retrySelector: LinearLayout? = null

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // lengthAfter is the inserted span, not the whole text: each typed character gives 1 and
        // hides the panel.
        if (lengthAfter < 3)
            noMatchMessage?.visibility = View.GONE
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    override fun onFilterComplete(count: Int) {
        super.onFilterComplete(count)
        // Only show the no-match message while the retry selector is not shown
        if (retrySelector == null || retrySelector!!.visibility == View.GONE)
            noMatchMessage!!.visibility = if (count == 0) View.VISIBLE else View.GONE
    }
}
