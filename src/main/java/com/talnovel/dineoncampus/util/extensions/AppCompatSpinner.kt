package com.talnovel.dineoncampus.util.extensions

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

/**
 * Ensure the [AppCompatSpinner] is not currently a hint.
 *
 * @see initialize to set up a [AppCompatSpinner] with a hint.
 */
fun AppCompatSpinner.validateSelected(message: String): Boolean {
    // Id 0 is read as "still on the hint". With an ArrayAdapter, ids equal positions, so this
    // matches the hint at position 0 of HintSpinnerAdapter. The cast throws if the selected view
    // is not a TextView.
    if (selectedItemId == 0L) {
        with(selectedView as TextView) {
            error = message
            setTextColor(Color.parseColor("#e50000"))
            text = message
        }
        return false
    }
    return true
}

/**
 * Style an [AppCompatSpinner] to display a hint. Takes the String that is the name of the hint.
 */
fun AppCompatSpinner.initialize(hint: String) {
    // This replaces any listener already set on the spinner.
    this.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            // Do nothing
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            val selectionText = (parent?.getChildAt(0) as? TextView)?.text

            // Child 0 is the view showing the current selection. It turns black once the choice is
            // not the hint, and the hint keeps the color from its layout.
            if (!(selectionText == hint) && parent?.getChildAt(0) is TextView) {
                (parent.getChildAt(0) as TextView).setTextColor(Color.BLACK)
            }

        }
    }
}
