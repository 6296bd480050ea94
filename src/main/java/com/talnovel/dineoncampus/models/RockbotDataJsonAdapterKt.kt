/*
 * Lets callers get the generated adapter through RockbotData's companion, as
 * RockbotData.jsonAdapter(moshi).
 */
@file:JvmName("RockbotDataJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

public fun RockbotData.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<RockbotData> = RockbotDataJsonAdapter(moshi)
