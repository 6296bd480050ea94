/*
 * Carries five string identifiers, each starting as an empty string, which Moshi maps to JSON keys
 * of the same names; the class is open and Serializable.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * With generateAdapter set, Moshi locates OutPostIdSetJsonAdapter for this class instead of using
 * reflection over its fields.
 */
@JsonClass(generateAdapter = true)
open class OutPostIdSet : Serializable {
    @Json(name = "schoolID")
    public var schoolID: String = ""

    @Json(name = "customerTypeID")
    public var customerTypeID: String = ""

    @Json(name = "customerLocationID")
    public var customerLocationID: String = ""

    @Json(name = "customerYearID")
    public var customerYearID: String = ""

    @Json(name = "customerTermID")
    public var customerTermID: String = ""

    companion object {
        /**
         * Sets all five identifiers from the arguments in one step, taking each value as given
         * without any checks.
         */
        public fun create(schoolID: String, customerTypeID: String, customerLocationID: String, customerYearID: String, customerTermID: String): OutPostIdSet {
            val idSetInstance = OutPostIdSet()
            idSetInstance.schoolID = schoolID
            idSetInstance.customerTypeID = customerTypeID
            idSetInstance.customerLocationID = customerLocationID
            idSetInstance.customerYearID = customerYearID
            idSetInstance.customerTermID = customerTermID
            return idSetInstance
        }
    }
}
