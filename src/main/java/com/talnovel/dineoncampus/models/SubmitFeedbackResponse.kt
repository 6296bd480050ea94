/*
 * Moshi-mapped feedback submission result holding a status and a message, plus the "success"
 * status constant.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class SubmitFeedbackResponse {
    companion object {
        const val STATUS_SUCCESS = "success"
    }

    @Json(name = "status")
    var status = ""

    @Json(name = "msg")
    var msg = ""
}
