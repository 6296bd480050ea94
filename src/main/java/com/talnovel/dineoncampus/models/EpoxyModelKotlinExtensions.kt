/*
 * Adds builder-style helpers to EpoxyController: each one creates a new model, runs the given
 * initializer with that model as receiver, then adds the model to the controller.
 */
package com.talnovel.dineoncampus.models

import com.airbnb.epoxy.EpoxyController

fun EpoxyController.customerInfoSummary(modelInitializer: CustomerInfoSummaryBuilder.() -> Unit) {
  CustomerInfoSummary_().apply { modelInitializer() }.addTo(this)
}

fun EpoxyController.cartCostSummary(modelInitializer: CartCostSummaryBuilder.() -> Unit) {
  CartCostSummary_().apply { modelInitializer() }.addTo(this)
}

fun EpoxyController.cartItemView(modelInitializer: CartItemViewBuilder.() -> Unit) {
  CartItemView_().apply { modelInitializer() }.addTo(this)
}
