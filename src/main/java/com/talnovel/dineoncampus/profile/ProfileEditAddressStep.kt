/*
 * Fragment step that edits the user's street address, city, state and zip. It reads the user and
 * callbacks from a parent fragment that must implement ProfileDataManager. It fills the fields
 * from that user on creation and on every resume. On submit it validates the form and logs the
 * attempt. Only a valid form is cleaned, stored through saveAddressInfo and then submitted with
 * attemptAccountInformationUpdate.
 */
package com.talnovel.dineoncampus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.getAbbreviatedState
import com.talnovel.dineoncampus.util.getFullState
import com.talnovel.dineoncampus.util.isZipCode
import com.talnovel.dineoncampus.util.extensions.HintSpinnerAdapter
import com.talnovel.dineoncampus.util.extensions.initialize
import com.talnovel.dineoncampus.util.extensions.sanitize
import com.talnovel.dineoncampus.util.extensions.validate
import com.talnovel.dineoncampus.util.extensions.validateSelected

class ProfileEditAddressStep : Fragment() {
  /**
   * The cast runs on first use, after attachment, and throws ClassCastException if the parent
   * fragment does not implement ProfileDataManager.
   */
  private val dataManager by lazy { parentFragment as ProfileDataManager }
  private val tracker by lazy { dataManager.parentTracker }

  /**
   * Assigned by updateUserInfo during onCreateView, before any click listener can read mUser.id.
   */
  private lateinit var mUser: AuthenticatedUser
  private lateinit var addressField: TextInputEditText
  private lateinit var cityField: TextInputEditText
  private lateinit var stateSpinner: AppCompatSpinner
  private lateinit var zipField: TextInputEditText

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.profile_edit_address_info, container, false)
    val siteColor = dataManager.siteColor

    addressField = view.findViewById(R.id.profileInfoEditAddress)
    cityField = view.findViewById(R.id.profileInfoEditCity)
    stateSpinner = view.findViewById(R.id.profileInfoEditState)
    zipField = view.findViewById(R.id.profileInfoEditZip)

    val backButton = view.findViewById<TextView>(R.id.profileEditAddressBack)
    val nextButton = view.findViewById<TextView>(R.id.profileEditAddressNext)

    backButton.setTextColor(siteColor)
    backButton.setOnClickListener {
      tracker.trackEvent(screenName, Analytics.Events.EDIT_ACCOUNT_BACK_SELECTED, bundleOf(
        Analytics.Params.ITEM_ID to mUser.id,
        Analytics.Params.FORM_NAME to "edit_address"
      ))
      dataManager.goBackScreen()
    }

    nextButton.setText(R.string.submit)
    nextButton.setTextColor(siteColor)
    nextButton.setOnClickListener { attemptToProceed() }

    val stringArray = resources.getStringArray(R.array.states)
    val collection = arrayListOf<String>().apply { addAll(stringArray) }

    // context!! throws if the fragment is detached, but onCreateView only runs while attached.
    val stateAdapter = HintSpinnerAdapter(context!!, getString(R.string.state), collection)
    stateSpinner.adapter = stateAdapter
    stateSpinner.initialize(getString(R.string.state))

    updateUserInfo()

    return view
  }

  override fun onResume() {
    super.onResume()
    // Re-reads the user on each resume, replacing typed text in any field whose stored value is
    // non-null.
    updateUserInfo()
  }

  private fun updateUserInfo() {
    mUser = dataManager.user

    if (mUser.address != null) addressField.setText(mUser.address)
    if (mUser.city != null) cityField.setText(mUser.city)

    val stringArray = resources.getStringArray(R.array.states)
    // The stored state may be in any form that getFullState handles. The spinner is only moved
    // when the full name appears in the states array. For example, an entry at index 2 of the
    // array is selected at spinner position 3. Otherwise the current selection stays.
    if (mUser.state != null && stringArray.contains(mUser.state!!.getFullState())) {
      val scrubbedState = mUser.state!!.getFullState()
      val collection = mutableListOf<String>().apply { addAll(resources.getStringArray(R.array.states)) }

      // Position 0 of the spinner is the hint entry
      stateSpinner.setSelection(collection.indexOf(scrubbedState) + 1)
    }
    if (mUser.zip != null) zipField.setText(mUser.zip)
  }

  private fun attemptToProceed() {
    // formValid below reads each field's error, so these calls must run before it.
    // validateSelected returns its result instead.
    addressField.validate(200, "Please enter your street address")
    cityField.validate(100, "Please enter your city")
    val stateValid = stateSpinner.validateSelected("Please select your state")
    // Spaces are ignored for this check, so "12 345" passes; they are removed before the zip is
    // saved.
    zipField.error = if (!isZipCode(zipField.text.toString().replace(" ", ""))) "Please enter your zip code" else null

    val formValid = (addressField.error == null && cityField.error == null && stateValid && zipField.error == null)

    // The attempt is tracked for both valid and invalid forms, with FORM_VALID telling them apart.
    tracker.trackEvent(screenName, Analytics.Events.EDIT_ACCOUNT_STEP_ATTEMPTED, bundleOf(
      Analytics.Params.ITEM_ID to mUser.id,
      Analytics.Params.FORM_NAME to "edit_address",
      Analytics.Params.FORM_VALID to formValid
    ))

    if (formValid) {
      // Cleaned text is written back so the user sees what will be saved. It is then read back and
      // sanitized again before saving.
      addressField.setText(addressField.text.toString().sanitize())
      cityField.setText(cityField.text.toString().sanitize())
      zipField.setText(zipField.text.toString().sanitize().replace(" ", ""))

      // The spinner shows full state names, but the value saved is the abbreviated form.
      val scrubbedState = stateSpinner.selectedItem.toString().getAbbreviatedState()
      val address = addressField.text.toString().sanitize()
      val city = cityField.text.toString().sanitize()
      val zipcode = zipField.text.toString().sanitize()
      // The address is stored before the update is attempted, and neither call happens for an
      // invalid form.
      dataManager.saveAddressInfo(address, city, scrubbedState, zipcode)
      dataManager.attemptAccountInformationUpdate()
    }
  }

  companion object {
    /**
     * Screen label sent with every tracker event from this step.
     */
    const val screenName = "Edit profile address"
    fun newInstance() = ProfileEditAddressStep()
  }
}
