/*
 * An abstract Moshi JsonAdapter.Factory with an empty companion; subclasses supply create.
 */
package com.talnovel.dineoncampus.util

import com.squareup.moshi.JsonAdapter

abstract class MyAdapterFactory : JsonAdapter.Factory {
    companion object {
    }
}
