@file:JvmName("PromoCodeRequestJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Returns the generated adapter for [PromoCodeRequest].
 */
public fun PromoCodeRequest.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<PromoCodeRequest> =
    PromoCodeRequestJsonAdapter(moshi)
