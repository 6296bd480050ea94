/*
 * Adds a jsonAdapter factory on OrderItemPromoId's companion that builds a new
 * OrderItemPromoIdJsonAdapter for the given Moshi.
 */
@file:JvmName("OrderItemPromoIdJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

inline fun OrderItemPromoId.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<OrderItemPromoId> =
    OrderItemPromoIdJsonAdapter(moshi)
