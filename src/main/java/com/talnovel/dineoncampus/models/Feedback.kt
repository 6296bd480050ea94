/*
 * Holds one feedback form submission as read-only values, where only birthday may be null.
 */
package com.talnovel.dineoncampus.models

data class Feedback(
    val givenName: String,
    val familyName: String,
    val emailAddress: String,
    val location: String,
    val customerType: String,
    val residence: String,
    val comments: String,
    val birthday: String?,
    val contactMe: String,
    val receiveOffers: String,
    val photoAttached: Boolean
)
