/*
 * Holds a nullable list of SiteWithNoAddress, parsed through Moshi and Java-serializable.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class SiteListResponse: Serializable {

    var sites: List<SiteWithNoAddress>? = null
}
