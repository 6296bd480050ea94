/*
 * Exposes PromoCodeJsonAdapter as PromoCode.jsonAdapter(moshi) through PromoCode's companion
 * object.
 */
@file:JvmName("PromoCodeJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun PromoCode.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<PromoCode> = PromoCodeJsonAdapter(moshi)
