package com.talnovel.dineoncampus.login

import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.AuthenticatedUser

import java.util.HashMap

/**
 * Contract that a parent fragment implements for the account creation steps: it supplies the site
 * color, stored personal info and a tracker, moves between screens, stores each step's input,
 * triggers account creation, and tells a step through clearForms(step) whether to empty its
 * fields.
 */
interface AccountDataManager {
    fun getSiteColor() : Int
    fun getPersonalInfo() : HashMap<String, String?>
    val parentTracker : Analytics

    fun goForwardScreen()
    fun goBackScreen()
    fun savePersonalInfo(firstName: String, lastName: String, studentID: String?, phoneNumber: String, emailAddress: String)
    fun saveAddressInfo(address: String, city: String, state: String, zip: String)
    fun savePassword(password: String)
    fun attemptAccountCreation()
    fun displayLoading(display: Boolean)
    fun clearForms(step: Int) : Boolean
    fun hideSoftKeyboard()
    fun toggleResetPassword(value: Boolean)
    fun setAuthenticatedUserAndNavigate(user: AuthenticatedUser, facebook: Boolean)
}
