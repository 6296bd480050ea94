/*
 * Lets callers get the PostCartResponse JSON adapter through its companion, given a Moshi
 * instance.
 */
@file:JvmName("PostCartResponseJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun PostCartResponse.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<PostCartResponse> =
    PostCartResponseJsonAdapter(moshi)
