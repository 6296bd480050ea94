/*
 * Mutable holder for a terms text, its version and its language code, mapped from capitalised JSON
 * names; each defaults to null.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class TacObject {
    @Json(name = "LanguageCode")
    var languageCode: String? = null
    @Json(name = "Version")
    var tacId: String? = null
    @Json(name = "Text")
    var terms: String? = null
}
