/*
 * Holds a street address with optional coordinates and time-zone fields, and it is Serializable so
 * it can be passed as a serialized object. toString joins street, city, state and zip code. latLng
 * builds a map LatLng only when both coordinates are set.
 */
package com.talnovel.dineoncampus.models

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class Address : Serializable {
    @Json(name = "city")
    var city: String? = null

    @Json(name = "dst")
    var dst: Boolean? = null

    @Json(name = "ext_formatted")
    var ext_formatted: String? = null

    @Json(name = "gmt")
    var gmt: Long? = null

    /**
     * Unlike the other numeric fields, this one is non-nullable and defaults to 0.
     */
    @Json(name = "gmt_offset")
    var gmt_offset: Long = 0L

    @Json(name = "lat")
    var lat: Double? = null

    @Json(name = "lon")
    var lon: Double? = null

    @Json(name = "metadata")
    var metadata: String? = null

    @Json(name = "phone")
    var phone: String? = null

    @Json(name = "state")
    var state: String? = null

    @Json(name = "street")
    var street: String? = null

    @Json(name = "zip_code")
    var zip_code: String? = null

    @Json(name = "id")
    var id = ""


    /**
     * String templates render a null field as the text "null". For example, street "1 Main" with
     * city, state and zip_code all null gives "1 Main, null, null null".
     */
    override fun toString(): String {
        return "$street, $city, $state $zip_code"
    }

    val latLng: LatLng?
        get() {
            // It returns null if either coordinate is missing. For example, lat 40.0 with lon null
            // yields null, not a partial point.
            return if (lat == null || lon == null) null else LatLng(lat!!, lon!!)
        }

}
