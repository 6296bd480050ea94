/*
 * Gives Location's companion a factory that builds a LocationJsonAdapter from a given Moshi.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun Location.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<Location> = LocationJsonAdapter(moshi)
