/*
 * Opens the menu screen that matches a tapped location, found by using the row's tag as an index
 * into mLocations, after a 100 ms delay on the fragment's handler.
 */
package com.talnovel.dineoncampus.locationlist

import android.view.View
import com.talnovel.dineoncampus.models.Location

class LocationClickListener(private val fragment: LocationListFragment): View.OnClickListener {
    override fun onClick(v: View) {
        val selectedLocation: Location = fragment.mLocations[v.tag as Int]
        fragment.mHandler.postDelayed({
            // Order matters: a location with webtrition_version 0 goes to the menu builder even if
            // its _type is "DOC::WebtritionLocation".
            when {
                selectedLocation.webtrition_version == 0 -> {
                    fragment.navigateToMenuBuilderLocation(selectedLocation)
                }
                selectedLocation._type == "DOC::WebtritionLocation" -> {
                    fragment.navigateToMenuworksMenu(selectedLocation)
                }
                else -> {
                    fragment.navigateToConceptMenu(selectedLocation)
                }
            }
        }, 100L)
    }
}
