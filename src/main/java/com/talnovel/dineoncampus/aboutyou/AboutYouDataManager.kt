/*
 * Defines what a parent fragment must supply to the about-you step fragments: the order form, the
 * site colour and analytics, storage of each step's selection, and navigation for back, proceed
 * and restart.
 */
package com.talnovel.dineoncampus.aboutyou

import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.CustomerParameter
import com.talnovel.dineoncampus.models.OrderFormResponse

interface AboutYouDataManager {
    fun shouldDisplayError(): Boolean
    fun clearAllSelectionsAndStartOver()
    val orderform: OrderFormResponse
    val siteColor: Int
    fun back()
    fun proceed()
    val trackerInstance: Analytics
    fun saveParameter(type: String, customerInfo: CustomerParameter)
    fun getSavedParameter(stepType: String): CustomerParameter?
}
