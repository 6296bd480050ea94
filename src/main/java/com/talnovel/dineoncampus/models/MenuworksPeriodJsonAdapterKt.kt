/*
 * Gives MenuworksPeriod's companion a jsonAdapter extension that builds a
 * MenuworksPeriodJsonAdapter from the given Moshi.
 */
@file:JvmName("MenuworksPeriodJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

public inline fun MenuworksPeriod.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<MenuworksPeriod> = MenuworksPeriodJsonAdapter(moshi)
