/*
 * Holds the two strings read from the JSON keys msg and status, each empty by default.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PostCartResponse {

    @Json(name = "msg")
    var msg: String = ""

    @Json(name = "status")
    var status: String = ""

    companion object

}
