/*
 * Wraps the server's menu definitions: one optional MenuLabels object under "menu_definitions".
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class MenuDefinitionResponse : Serializable {
    @Json(name = "menu_definitions")
    var menu_definitions: MenuLabels? = null
}
