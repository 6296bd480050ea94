/*
 * List adapter that draws each site as a name line plus a built location line, and hides the soft
 * keyboard when a row is touched. Rows come from the site_select_actv_row layout; a recycled row
 * is rebound on every call.
 */
package com.talnovel.dineoncampus.util

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.TextView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.SiteWithNoAddress

class SiteSelectAutoCompleteTextViewAdapter(context: Context, sites: ArrayList<SiteWithNoAddress>): ArrayAdapter<SiteWithNoAddress>(context, android.R.layout.simple_list_item_1, sites) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Items must not be null here, or this throws.
        val site: SiteWithNoAddress = getItem(position)!!
        return (convertView ?: LayoutInflater.from(context).inflate(R.layout.site_select_actv_row, parent, false))
                .apply {
                    val siteName = findViewById<TextView>(R.id.autoCompleteTextViewSiteName)
                    val siteLocation = findViewById<TextView>(R.id.autoCompleteTextViewSiteLocation)
                    // Null and empty strings are both treated as absent.
                    val hasCity = site.city != null && site.city!!.isNotEmpty()
                    val hasState = site.state != null && site.state!!.isNotEmpty()
                    // For example, city "Austin" with state "TX" gives "Austin, TX", city only
                    // gives "Austin", and neither gives an empty line.
                    val location = when {
                        hasCity && hasState -> site.city + ", " + site.state
                        hasCity -> site.city.toString()
                        hasState -> site.state.toString()
                        else -> ""
                    }
                    siteName.text = site.name
                    siteLocation.text = location
                    // Hide the soft keyboard when a row is touched
                    this.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                            (this@SiteSelectAutoCompleteTextViewAdapter.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                    .hideSoftInputFromWindow(this.applicationWindowToken, 0)
                        }
                        // Returning false leaves the touch unconsumed, so the normal row click and
                        // selection still happen.
                        return@setOnTouchListener false
                    }
                }
    }
}
