/*
 * Moshi-mapped portrait record with an id and a file name, both starting as empty strings.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// staff portrait model
@JsonClass(generateAdapter = true)
open class StaffPortrait {
    @Json(name = "id")
    var id: String = ""

    @Json(name = "file_name")
    var file_name: String = ""
}
