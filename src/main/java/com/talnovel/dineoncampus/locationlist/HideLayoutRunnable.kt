/*
 * Posted by RefreshLocationStatusCallback to hide the fragment's retry layout once locations load
 * successfully.
 */
package com.talnovel.dineoncampus.locationlist

import android.view.View
import android.widget.LinearLayout
import com.talnovel.dineoncampus.R

internal class HideLayoutRunnable( private val callback: RefreshLocationStatusCallback ) : Runnable {
    public override fun  run() {
        val view: View? = `callback`.fragment.view
        // Does nothing when the fragment has no view or the layout is absent.
        if (view != null) {
            val linearLayout: LinearLayout? = view.findViewById<LinearLayout>(R.id.layout_retry)
            linearLayout?.setVisibility(View.GONE)
        }
    }
}
