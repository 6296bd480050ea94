/*
 * Collects the mailing-address step of account creation: street, city, a state chosen from a
 * spinner, and a zip code. Like the info step, it relies on its parent fragment being an
 * AccountDataManager for the site color, analytics, saving and back/forward navigation.
 * onCreateView builds the form and fills the state spinner with a hint. onResume only clears the
 * fields when the manager asks it to. Next runs attemptToProceed, which checks every field, logs
 * the attempt, and saves and advances only when all four checks pass.
 */
package com.talnovel.dineoncampus.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.getAbbreviatedState
import com.talnovel.dineoncampus.util.isZipCode
import com.talnovel.dineoncampus.util.extensions.HintSpinnerAdapter
import com.talnovel.dineoncampus.util.extensions.initialize
import com.talnovel.dineoncampus.util.extensions.validate
import com.talnovel.dineoncampus.util.extensions.validateSelected

class AccountCreationLocationStep: Fragment() {

    /**
     * Cast lazily on first use; it throws if the parent fragment is missing or is not an
     * AccountDataManager.
     */
    private val dataManager: AccountDataManager by lazy { parentFragment as AccountDataManager }
    private val tracker: Analytics by lazy { dataManager.parentTracker }

    companion object {
        const val screenName = "Account creation address"
        fun newInstance(): AccountCreationLocationStep {
            return AccountCreationLocationStep()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.ck_address_step, container, false)
        val siteColor = dataManager.getSiteColor()
        //Setup navigation
        val backBtn: TextView = view.findViewById(R.id.AccountCreationAddressBack)
        val nextBtn: TextView = view.findViewById(R.id.AccountCreationAddressNext)
        val navContainer = view.findViewById<LinearLayout>(R.id.AccountCreationAddressNavigationContainer)
        navContainer.visibility = View.VISIBLE
        val spacer = view.findViewById<View>(R.id.AccountCreationAddressNavigationSpacer)
        spacer.visibility = View.VISIBLE
        backBtn.setTextColor(siteColor)
        // Back logs the event with form name "address" and moves back without saving the entered
        // address.
        backBtn.setOnClickListener {
            tracker.trackEvent(
                screenName,
                Analytics.Events.ACCOUNT_CREATION_BACK_SELECTED,
                bundleOf(
                    Analytics.Params.FORM_NAME to "address"
                )
            )
            dataManager.goBackScreen()
        }
        nextBtn.setTextColor(siteColor)
        nextBtn.setOnClickListener {
            attemptToProceed()
        }
        val stateSpinner = view.findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.ca_state)
        // State names come from a string array resource and are copied into an ArrayList for the
        // adapter.
        val states = resources.getStringArray(R.array.states).toCollection(ArrayList())
        // The adapter and initialize receive the same hint text, so the spinner can show that
        // prompt; context!! requires the fragment to be attached, which holds during onCreateView.
        val arrayAdapter = HintSpinnerAdapter(context!!, getString(R.string.state), states)
        stateSpinner.adapter = arrayAdapter
        stateSpinner.initialize(getString(R.string.state))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Step number 2 is passed to clearForms; when it returns false nothing is restored here,
        // so the fields keep whatever text the views already hold.
        if(dataManager.clearForms(2)) {
            view?.findViewById<TextInputEditText>(R.id.AccountCreationAddressStreetEt)?.setText(null)
            view?.findViewById<TextInputEditText>(R.id.AccountCreationAddressCityEt)?.setText(null)
            view?.findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.ca_state)?.setSelection(0)
            view?.findViewById<TextInputEditText>(R.id.AccountCreationAddressZipEt)?.setText(null)
        }
    }
    private fun attemptToProceed() {
        val streetEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationAddressStreetEt)!!
        val cityEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationAddressCityEt)!!
        val stateSpinner = view?.findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.ca_state)!!
        val zipEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationAddressZipEt)!!
        //Check that the information is valid
        streetEt.validate(200, "Please enter your street address")
        cityEt.validate(100, "Please enter your city")
        // Unlike the text fields, the state result is taken from the return value rather than from
        // an error property.
        val stateValid = stateSpinner.validateSelected("Please select your state")
        // Spaces are removed before the check and again before saving, so an entry of "12 345" is
        // tested as "12345" and, if accepted, is stored as "12345".
        zipEt.error = if(isZipCode(zipEt.text.toString().replace(" ",""))) {
            null
        }else {
            "Please enter your zip code"
        }
        val proceed = streetEt.error == null &&
                cityEt.error == null &&
                stateValid == true &&
                zipEt.error == null
        tracker.trackEvent(
            screenName,
            Analytics.Events.ACCOUNT_CREATION_STEP_ATTEMPTED,
            bundleOf(
                Analytics.Params.FORM_NAME to "address",
                Analytics.Params.FORM_VALID to proceed
            )
        )
        //Save the information and continue
        if(proceed) {
            // The spinner's displayed text is converted with getAbbreviatedState before saving;
            // the street and city are saved as typed, and the zip is saved with its spaces
            // removed.
            dataManager.saveAddressInfo(streetEt.text.toString(), cityEt.text.toString(), stateSpinner.selectedItem.toString().getAbbreviatedState(),zipEt.text.toString().replace(" ",""))
            dataManager.goForwardScreen()
        }
    }
}
