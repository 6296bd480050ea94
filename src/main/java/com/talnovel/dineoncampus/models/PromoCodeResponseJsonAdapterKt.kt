@file:JvmName("PromoCodeResponseJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Returns the generated adapter for [PromoCodeResponse].
 */
public fun PromoCodeResponse.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<PromoCodeResponse> =
    PromoCodeResponseJsonAdapter(moshi)
