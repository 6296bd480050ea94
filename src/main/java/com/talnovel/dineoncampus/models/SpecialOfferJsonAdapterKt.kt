/*
 * Makes SpecialOfferJsonAdapter available as SpecialOffer.jsonAdapter(moshi) through the class's
 * companion object.
 */
@file:JvmName("SpecialOfferJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

public fun SpecialOffer.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<SpecialOffer> =
    SpecialOfferJsonAdapter(moshi)
