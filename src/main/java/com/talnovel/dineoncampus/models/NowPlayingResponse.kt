/*
 * Now-playing response whose aData key holds optional RockbotData.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class NowPlayingResponse {
    @Json(name = "aData")
    var data: RockbotData? = null
}
