/*
 * Carries the fields for creating an account, which Moshi maps to snake_case JSON keys, and is
 * also java.io.Serializable. Every field is mutable and defaults to an empty string, except
 * phone_number and facebook_id, which may be null. The companion's create fills a new instance
 * from arguments in one call.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class PostCreateAccountBody : Serializable {

    @Json(name = "first_name")
    var first_name: String = ""

    @Json(name = "last_name")
    var last_name: String = ""

    @Json(name = "student_id")
    var student_id: String = ""

    /**
     * Because this is nullable, the adapter writes an explicit JSON null when it is unset, not an
     * empty string.
     */
    @Json(name = "phone_number")
    var phone_number: String? = null

    @Json(name = "email")
    var email: String = ""

    @Json(name = "address")
    var address: String = ""

    @Json(name = "city")
    var city: String = ""

    @Json(name = "state")
    var state: String = ""

    @Json(name = "zip")
    var zip: String = ""

    @Json(name = "password")
    var password: String = ""

    @Json(name = "facebook_id")
    var facebook_id: String? = null

    companion object {
        /**
         * Builds the object with the no-arg constructor, then assigns each argument as given, with
         * no checks or trimming.
         */
        fun create(first_name: String,
                   last_name: String,
                   student_id: String,
                   phone_number: String?,
                   email: String,
                   address: String,
                   city: String,
                   state: String,
                   zip: String,
                   password: String,
                   facebook_id: String?): PostCreateAccountBody = PostCreateAccountBody().apply {
            this.first_name = first_name
            this.last_name = last_name
            this.student_id = student_id
            this.phone_number = phone_number
            this.email = email
            this.address = address
            this.city = city
            this.state = state
            this.zip = zip
            this.password = password
            this.facebook_id = facebook_id
        }
    }

}
