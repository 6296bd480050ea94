/*
 * Adds an adapter factory to the InCustomMealPlan companion that builds a new
 * InCustomMealPlanJsonAdapter.
 */
@file:JvmName("InCustomMealPlanJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun InCustomMealPlan.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<InCustomMealPlan> = InCustomMealPlanJsonAdapter(moshi)
