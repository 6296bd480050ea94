package com.talnovel.dineoncampus.util.extensions

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.talnovel.dineoncampus.R

/**
 * Spinner adapter whose first item is a hint.
 *
 * @param hint A string of the name of the hint for the spinner. It is inserted as the first item if not already in [options].
 *
 * @see initialize for styling an AppCompatSpinner with a hint
 */
class HintSpinnerAdapter(context: Context, val hint: String, options: ArrayList<String>) : ArrayAdapter<String>(
    context,
    R.layout.hint_spinner_text_view,
    options
) {
    init {
        // The hint is added at position 0 only when absent. If options already holds it elsewhere,
        // it stays in that place.
        if (!options.contains(hint))
            insert(this.hint, 0)
    }

    // Show the hint in gray among the spinner's drop down elements
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        val tv = view as TextView
        // Color is chosen by text, not by position, so any item equal to the hint is grayed.
        if (tv.text == hint)
            tv.setTextColor(Color.GRAY)
        else
            tv.setTextColor(Color.BLACK)
        return tv
    }

    /**
     * Position 0 cannot be picked from the drop-down. validateSelected relies on this by treating
     * id 0 as no choice.
     */
    override fun isEnabled(position: Int): Boolean {
        // Disable the first item from Spinner
        // First item will be use for hint
        return position != 0
    }
}
