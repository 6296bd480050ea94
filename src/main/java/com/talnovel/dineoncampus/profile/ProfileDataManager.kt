/*
 * Contract between a parent profile screen and its edit-step fragments. It exposes the signed-in
 * user, the site, an analytics tracker and a theme color. It also carries callbacks to store form
 * data, submit it, move between steps and open related screens.
 */
package com.talnovel.dineoncampus.profile

import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.Site

interface ProfileDataManager {
  val user: AuthenticatedUser
  val site: Site
  val parentTracker: Analytics
  /**
   * Used as a plain color int, as ProfileEditAddressStep passes it to setTextColor.
   */
  val siteColor: Int

  fun saveAddressInfo(address: String, city: String, state: String, zip: String)
  fun savePersonalInfo(firstName: String, lastName: String, studentID: String?, phoneNumber: String, emailAddress: String)
  fun attemptAccountInformationUpdate()
  fun attemptPasswordReset()
  fun launchNotificationEdit()
  fun launchAllergenEdit()
  fun launchMyPurchases()
  fun launchMyReservations()
  fun launchRecurringPayments()
  fun logout()

  fun goForwardScreen()
  fun goBackScreen()

  fun displayLoading(display: Boolean)

  fun launchAccountEdit()
}
