/*
 * Exposes the PostCreateAccountBody adapter as an extension on its companion, built from a Moshi
 * instance.
 */
@file:JvmName("PostCreateAccountBodyJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun PostCreateAccountBody.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<PostCreateAccountBody>
    = PostCreateAccountBodyJsonAdapter(moshi)
