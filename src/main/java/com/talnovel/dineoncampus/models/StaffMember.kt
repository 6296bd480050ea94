package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// staff member model
@JsonClass(generateAdapter = true)
open class StaffMember {
    /**
     * Stays true when the key is missing from the JSON.
     */
    @Json(name = "active")
    var active: Boolean = true

    @Json(name = "bio")
    var bio: String? = null

    @Json(name = "email")
    var email: String = ""

    @Json(name = "first_name")
    var first_name: String = ""

    @Json(name = "id")
    var id: String = ""

    @Json(name = "last_name")
    var last_name: String = ""

    @Json(name = "phone")
    var phone: String? = null

    @Json(name = "phone_formatted")
    var phone_formatted: String? = null

    @Json(name = "picture")
    var picture: StaffPortrait? = null

    @Json(name = "sort_order")
    var sort_order: Int = 0

    @Json(name = "title")
    var title: String = ""

    // get full name, truncating first/last names longer than 15 chars
    fun truncatedFullName(): String {
        var name1 = first_name
        var name2 = last_name
        // Names longer than 15 chars keep the first 15 plus an ellipsis, so a 20-char name becomes
        // 16 chars.
        if (name1.length > 15) {
            name1 = name1.substring(0, 15) + "…"
        }
        if (name2.length > 15) {
            name2 = name2.substring(0, 15) + "…"
        }
        // An empty first or last name still leaves the joining space.
        return "$name1 $name2"
    }

    // get full name: first/last
    fun fullName(): String {
        return "$first_name $last_name"
    }

    // portraitUrlRoot: base URL of hosted staff portraits, the app's R.string.STAFF_FILES
    fun portraitFileURL(portraitUrlRoot: String): String? {
        // get full URL for hosted staff image
        if (picture == null) return null
        // file_name is appended as is, so an empty one yields just the root.
        return portraitUrlRoot + picture!!.file_name
    }
}
