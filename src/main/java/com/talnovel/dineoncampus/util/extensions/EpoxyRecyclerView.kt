package com.talnovel.dineoncampus.util.extensions

import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyRecyclerView

/**
 * Set a new [EpoxyController] on this view without defining a separate [EpoxyController] subclass.
 *
 * The new EpoxyController builds its models through [buildModelsCallback].
 */
fun EpoxyRecyclerView.withModels(buildModelsCallback: EpoxyController.() -> Unit) {
    // Each call sets a new controller, which replaces the previous one and builds right away. The
    // callback runs again on every later rebuild.
    setControllerAndBuildModels(object : EpoxyController() {
        override fun buildModels() {
            buildModelsCallback()
        }
    })
}
