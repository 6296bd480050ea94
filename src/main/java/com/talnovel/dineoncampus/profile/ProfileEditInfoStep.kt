package com.talnovel.dineoncampus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.github.jalrato.phonemask.PhoneMaskManager
import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.isAnEmailAddress
import com.talnovel.dineoncampus.util.isPhoneNumber
import com.talnovel.dineoncampus.util.extensions.sanitize
import com.talnovel.dineoncampus.util.extensions.validate

/**
 * Profile wizard step that edits name, student id, phone and email, validates them, then passes
 * them to the parent ProfileDataManager.
 */
class ProfileEditInfoStep: Fragment()
{
	companion object
	{
		const val screenName = "Edit profile info"

		fun newInstance(): ProfileEditInfoStep = ProfileEditInfoStep()
	}

	/**
	 * This step only works as a child of a fragment that implements ProfileDataManager; any other
	 * parent throws ClassCastException on first use. Lazy, so the cast waits until the fragment is
	 * attached.
	 */
	private val dataManager: ProfileDataManager by lazy { parentFragment as ProfileDataManager }
	private val tracker: Analytics by lazy { dataManager.parentTracker }

	private lateinit var firstNameField: TextInputEditText
	private lateinit var lastNameField: TextInputEditText
	private lateinit var studentIdField: TextInputEditText
	private lateinit var phoneNumberField: TextInputEditText
	private lateinit var emailAddressField: TextInputEditText
	/**
	 * Set by updateUserInfo during onCreateView, before either button can be tapped, so the click
	 * handlers can read it.
	 */
	private lateinit var mUser: AuthenticatedUser
	private val phoneMaskManager = PhoneMaskManager()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		// create a view object and get the fields
		val rootView = inflater.inflate(R.layout.profile_edit_personal_info, container, false)
		val siteColor = dataManager.siteColor
		firstNameField = rootView.findViewById(R.id.profileInfoEditFirstName)
		lastNameField = rootView.findViewById(R.id.profileInfoEditLastName)
		studentIdField = rootView.findViewById(R.id.profileInfoEditStudentId)
		phoneNumberField = rootView.findViewById(R.id.profileInfoEditPhoneNumber)
		emailAddressField = rootView.findViewById(R.id.profileInfoEditEmailAddress)
		val backButton: TextView = rootView.findViewById(R.id.profileEditInfoBack)
		val nextButton: TextView = rootView.findViewById(R.id.profileEditInfoNext)

		// set the button color
		backButton.setTextColor(siteColor)
		backButton.setOnClickListener {

			// track the back selected
			tracker.trackEvent(screenName, Analytics.Events.EDIT_ACCOUNT_BACK_SELECTED, bundleOf(
				Analytics.Params.ITEM_ID to mUser.id,
				Analytics.Params.FORM_NAME to "edit_info"
			))

			// go back
			dataManager.goBackScreen()
		}

		// set the next button color
		nextButton.setTextColor(siteColor)
		nextButton.setOnClickListener { attemptToProceed() }

		// mask the phone input with US phone input format
		phoneMaskManager.withMask("(###) ###-####")
			.bindTo(rootView.findViewById(R.id.profileInfoEditPhoneNumber))

		// update the user information as it is known
		updateUserInfo()

		return rootView
	}

	override fun onResume()
	{
		super.onResume()
		// Fields are refilled from the data manager's user on every resume, replacing text typed
		// before the pause.
		updateUserInfo()
	}

	/**
	 * Attempts to persist the user's profile info.
	 */
	private fun attemptToProceed()
	{
		// ensure all fields are filled out, if not, show inline error(s)
		firstNameField.validate(100, "Please enter your first name")
		lastNameField.validate(100, "Please enter your last name")
		// The empty check must come first, since substring(1) on an empty string throws. The first
		// character of the masked number is dropped before the phone check.
		phoneNumberField.error = if(phoneMaskManager.phone.isEmpty() || !isPhoneNumber(phoneMaskManager.phone.substring(1)))
			"Please enter your phone number" else null
		// The null test must precede the !! read of the text.
		emailAddressField.error = if(emailAddressField.text == null || emailAddressField.text!!.isEmpty() || !isAnEmailAddress(emailAddressField.text.toString()))
			"Please enter your email address" else null

		// check the form is valid
		val formValid = firstNameField.error == null && lastNameField.error == null && studentIdField.error == null &&
				phoneNumberField.error == null && emailAddressField.error == null

		// track that validation was attempted
		tracker.trackEvent(screenName, Analytics.Events.EDIT_ACCOUNT_STEP_ATTEMPTED, bundleOf(
			Analytics.Params.ITEM_ID to mUser.id,
			Analytics.Params.FORM_NAME to "edit_info",
			Analytics.Params.FORM_VALID to formValid
		))

		// return if the form isn't valid
		if(!formValid) return

		// clean up the entered values
		firstNameField.setText(firstNameField.text.toString().sanitize())
		lastNameField.setText(lastNameField.text.toString().sanitize())
		studentIdField.setText(studentIdField.text.toString().sanitize())
		val firstName = firstNameField.text.toString().sanitize()
		val lastName = lastNameField.text.toString().sanitize()
		val studentId = studentIdField.text.toString().sanitize()
		// Safe here because a valid form means the masked number is not empty.
		val sanitizedPhoneNumber = phoneMaskManager.phone.substring(1)

		// save info and go to next step
		dataManager.savePersonalInfo(firstName, lastName, studentId, sanitizedPhoneNumber, emailAddressField.text.toString())
		// The info is saved before moving on, so the next step sees it.
		dataManager.goForwardScreen()
	}

	/**
	 * Updates the user information based on what we know.
	 */
	private fun updateUserInfo()
	{
		// get the authenticated user
		mUser = dataManager.user

		// fill the fields
		firstNameField.setText(mUser.first_name)
		lastNameField.setText(mUser.last_name)
		emailAddressField.setText(mUser.email)

		// check if the phone number is specified
		if(mUser.phone != null) phoneNumberField.setText(mUser.phone)

		// check if the student id is specified
		if(mUser.student_id != null) studentIdField.setText(mUser.student_id)
	}
}
