/*
 * Exposes the EventListResponse adapter through its companion, and Java callers reach it through
 * the class name EventListResponseJsonAdapterKt.
 */
@file:JvmName("EventListResponseJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun EventListResponse.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<EventListResponse> {
    return EventListResponseJsonAdapter(moshi)
}
