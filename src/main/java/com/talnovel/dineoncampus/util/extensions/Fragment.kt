package com.talnovel.dineoncampus.util.extensions

import androidx.fragment.app.Fragment

/**
 * Run a block of code on the UI thread in a [Fragment].
 */
fun Fragment.runBlockOnUiThread(f: () -> Unit) {
    // requireActivity throws IllegalStateException when the fragment is not attached.
    requireActivity().runOnUiThread {
        f()
    }
}
