/*
 * Lets callers get a new OutCustomerJsonAdapter for a given Moshi through an extension on
 * OutCustomer's companion.
 */
@file:JvmName("OutCustomerJsonAdapterKt")

package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

public fun OutCustomer.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<OutCustomer> =
    OutCustomerJsonAdapter(moshi)
