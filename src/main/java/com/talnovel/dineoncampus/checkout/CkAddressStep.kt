package com.talnovel.dineoncampus.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.getAbbreviatedState
import com.talnovel.dineoncampus.util.getFullState
import com.talnovel.dineoncampus.util.isZipCode
import com.talnovel.dineoncampus.util.notEmptyOrExtremelyLong
import com.talnovel.dineoncampus.util.extensions.HintSpinnerAdapter
import com.talnovel.dineoncampus.util.extensions.initialize
import com.talnovel.dineoncampus.util.extensions.sanitize
import com.talnovel.dineoncampus.util.extensions.setNullableText
import com.talnovel.dineoncampus.util.extensions.validateSelected
import com.talnovel.dineoncampus.util.extensions.validateTrimmedContentWith
import com.stepstone.stepper.BlockingStep
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.VerificationError

/**
 * The address form in the checkout, used for either the customer's or the student's address.
 * Like other checkout steps, it implements BlockingStep in order to make use of the callback
 * functionality.
 */

class CkAddressStep : Fragment(), BlockingStep, CkStep {

    /**
     * The parent fragment must implement CkDataManager. Otherwise the first use throws
     * ClassCastException.
     */
    private val dataManager: CkDataManager by lazy { parentFragment as CkDataManager }
    /**
     * The arguments must have been set through newInstance. Otherwise reading this throws
     * NullPointerException.
     */
    private val type: Int by lazy { arguments!!.getInt(ARGUMENT_TYPE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.ck_address_step, container, false)

        // Initializing select-address-state spinner
        val spinner = view.findViewById<AppCompatSpinner>(R.id.ca_state)
        // The string array is copied into a mutable ArrayList for the hint adapter.
        val ckStateList = resources.getStringArray(R.array.states).toCollection(ArrayList())

        // Both branches use the student_state hint for the spinner. Only the student form also
        // relabels the street, city and ZIP fields, and the customer form keeps the layout's own
        // hints.
        val adapter = if (type == TYPE_USERS_STUDENT) {

            // Updating UI strings
            HintSpinnerAdapter(context!!, getString(R.string.student_state), ckStateList).apply {
                spinner.initialize(getString(R.string.student_state))
            }.also {
                view.findViewById<TextInputLayout>(R.id.ca_streetAddressLabel).hint = getString(R.string.student_address)
                view.findViewById<TextInputLayout>(R.id.ca_cityLabel).hint = getString(R.string.student_city)
                view.findViewById<TextInputLayout>(R.id.ca_zipCodeLabel).hint = getString(R.string.student_zip_code)
            }
        } else {
            HintSpinnerAdapter(context!!, getString(R.string.student_state), ckStateList).apply {
                spinner.initialize(getString(R.string.student_state))
            }
        }
        spinner.adapter = adapter

        return view
    }

    // When the step resumes, track the screen that matches the address type
    override fun onResume() {
        super.onResume()
        // Any type other than TYPE_USER or TYPE_USERS_STUDENT is reported under the parent screen
        // name.
        dataManager.trackerInstance.trackScreen(
            when (type) {
                TYPE_USER -> screenName
                TYPE_USERS_STUDENT -> studentScreenName
                else -> parentScreenName
            }
        )
    }

    // When the address step is selected in the checkout, make sure fields are updated
    override fun onSelected() {
        // Fields are refilled from the data manager on every selection. An address cleared by
        // going back therefore shows empty again.
        updateFields()

        // Grab focus for the dummy focus grabber
        requireView().findViewById<View>(R.id.dummyFocusGrabber).requestFocus()
    }

    // When the user clicks back, the corresponding callback is executed
    override fun onBackClicked(callback: StepperLayout.OnBackClickedCallback) {

        // Clearing the saved address
        if (type == TYPE_USERS_STUDENT) dataManager.clearStudentAddress()
        else dataManager.clearUserAddress()

        // Tracking that the user went back from the step
        dataManager.trackerInstance.trackEvent(
            screenName,
            Analytics.Events.CHECKOUT_BACK_SELECTED,
            bundleOf(Analytics.Params.FORM_NAME to if (type == TYPE_USERS_STUDENT) studentFormName else parentFormName)
        )

        // Advance to the previous step
        callback.goToPrevStep()
    }

    /**
     * All four validators run before any result is read, so every invalid field shows its error at
     * the same time instead of stopping at the first one.
     */
    override fun verifyStep(): VerificationError? {

        // True while the streetAddress/city/state/zip fields are all valid
        var isError: Boolean

        // Address field
        requireView().findViewById<TextInputEditText>(R.id.ca_streetAddress).validateTrimmedContentWith(
            ::notEmptyOrExtremelyLong,
            "Please enter ${if (type == TYPE_USER) "your" else "the student's"} street address"
        )

        // City field
        requireView().findViewById<TextInputEditText>(R.id.ca_city).validateTrimmedContentWith(
            ::notEmptyOrExtremelyLong,
            "Please enter ${if (type == TYPE_USER) "your" else "the student's"} city"
        )

        // State field
        isError = requireView().findViewById<AppCompatSpinner>(R.id.ca_state).validateSelected(
            "Please select ${if (type == TYPE_USER) "your" else "the student's"} state"
        )

        // ZIP Code field
        requireView().findViewById<TextInputEditText>(R.id.ca_zipCode).validateTrimmedContentWith(
            ::isZipCode,
            "Please enter ${if (type == TYPE_USER) "your" else "the student's"} zip code"
        )

        // Checking for errors
        isError = arrayOf(
                requireView().findViewById<TextInputEditText>(R.id.ca_streetAddress),
                requireView().findViewById<TextInputEditText>(R.id.ca_city),
                requireView().findViewById<TextInputEditText>(R.id.ca_zipCode)
        ).all { it.error == null }
                && isError

        // Tracking that the user attempted to complete the step
        dataManager.trackerInstance.trackEvent(
            screenName,
            Analytics.Events.CHECKOUT_STEP_ATTEMPTED,
            bundleOf(
                Analytics.Params.FORM_NAME to if (type == TYPE_USERS_STUDENT) studentFormName else parentFormName,
                Analytics.Params.FORM_VALID to isError
            )
        )

        // isError holds true only when the state spinner check passed and the three text fields
        // carry no error. Any non-null VerificationError keeps the stepper on this step.
        return if (isError) null else VerificationError("") // Returns NULL when no error occurred
    }

    // When the user clicks next, the corresponding callback is executed
    override fun onNextClicked(callback: StepperLayout.OnNextClickedCallback) {

        // Abbreviating the state field
        val abbrStateField = requireView().findViewById<AppCompatSpinner>(R.id.ca_state).selectedItem.toString().getAbbreviatedState()

        // Setting corresponding address data
        if (type == TYPE_USER) dataManager.saveUserAddress(
            requireView().findViewById<TextInputEditText>(R.id.ca_streetAddress).text.toString().trim(),
            requireView().findViewById<TextInputEditText>(R.id.ca_city).text.toString().trim().sanitize(),
                requireView().findViewById<AppCompatSpinner>(R.id.ca_state).selectedItem.toString(),
            requireView().findViewById<TextInputEditText>(R.id.ca_zipCode).text.toString().trim()
        ) else dataManager.saveStudentAddress(
                requireView().findViewById<TextInputEditText>(R.id.ca_streetAddress).text.toString().trim(),
                requireView().findViewById<TextInputEditText>(R.id.ca_city).text.toString().trim().sanitize(),
                requireView().findViewById<AppCompatSpinner>(R.id.ca_state).selectedItem.toString(),
                requireView().findViewById<TextInputEditText>(R.id.ca_zipCode).text.toString().trim()
        )

        // Advancing to the next step
        callback.goToNextStep()
    }

    // When the user clicks complete, the corresponding callback is executed
    override fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback) {
        // Reaching this throws IllegalStateException, so this step must not be placed last in the
        // stepper.
        throw IllegalStateException("This method should never be called")
    }

    // Nothing to do on a verification error
    override fun onError(error: VerificationError) {
        // no op
    }

    private fun updateFields() {

        // This object stores the address info that will be used to fill in fields
        val retAddress: AddressBlock = if (type == TYPE_USER) dataManager.getUserAddress() else dataManager.getStudentAddress()

        // Initialize UI with the corresponding address info
        requireView().findViewById<TextInputEditText>(R.id.ca_streetAddress).setNullableText(retAddress.address) // Street Address field
        requireView().findViewById<TextInputEditText>(R.id.ca_city).setNullableText(retAddress.city) // City field

        // State field
        val stateArray = resources.getStringArray(R.array.states)
        // Only a non-null saved state found in the states list, by its name or its code ("MN", as
        // an account stores it), is looked up. Anything else leaves the spinner on its hint.
        if (retAddress.state != null && stateArray.contains(retAddress.state.getFullState())) { // If the saved state is in the list
            val unabbrStateField = retAddress.state.getFullState()
            val arrayStateList = resources.getStringArray(R.array.states).toCollection(ArrayList())
            // Position 0 of the spinner is the hint entry, so list index i sits at position i + 1.
            // With the first entry in the states list, indexOf gives 0 and position 1 is selected.
            // If indexOf returns -1, the position is 0, the hint.
            requireView().findViewById<AppCompatSpinner>(R.id.ca_state).setSelection(1 + arrayStateList.indexOf(unabbrStateField))
        } else { // Otherwise select the hint entry, meaning no state is selected
            requireView().findViewById<AppCompatSpinner>(R.id.ca_state).setSelection(0)
        }

        // ZIP Code field
        requireView().findViewById<TextInputEditText>(R.id.ca_zipCode).setNullableText(retAddress.zip)
    }

    override fun clearErrors() {
        // This does nothing while no view exists, for example before onCreateView or after the
        // view is destroyed.
        view?.apply {
            findViewById<TextInputEditText>(R.id.ca_streetAddress)?.error = null
            findViewById<TextInputEditText>(R.id.ca_city)?.error = null
            findViewById<TextInputEditText>(R.id.ca_zipCode)?.error = null
        }
    }

    companion object {
        private const val ARGUMENT_TYPE = "type"
        /**
         * These values are passed to newInstance to choose between the customer's and the
         * student's address.
         */
        const val TYPE_USER = 0
        const val TYPE_USERS_STUDENT = 1

        const val screenName = "Checkout form: customer address"
        const val studentScreenName = "Checkout form: student address"
        const val parentScreenName = "Checkout form: parent address"

        const val studentFormName = "secondary_address_step"
        const val parentFormName = "primary_address_step"

        /**
         * Use this instead of the bare constructor so the type argument is always present in the
         * arguments bundle.
         */
        fun newInstance(type: Int): CkAddressStep = CkAddressStep().apply {
            arguments = Bundle().apply { putInt(ARGUMENT_TYPE, type) }
        }
    }

    data class AddressBlock(val address: String?, val city: String?, val state: String?, val zip: String?)
}
