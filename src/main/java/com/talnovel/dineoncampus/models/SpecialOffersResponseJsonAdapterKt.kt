/*
 * The JvmName sets the class name Java callers see for this file, and the function lets callers
 * get the adapter as SpecialOffersResponse.jsonAdapter(moshi).
 */
@file:JvmName("SpecialOffersResponseJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

public fun SpecialOffersResponse.Companion.jsonAdapter(moshi: Moshi):
    JsonAdapter<SpecialOffersResponse> = SpecialOffersResponseJsonAdapter(moshi)
