/*
 * Collects the personal-information step of account creation: first and last name, student ID, a
 * masked phone number and an email address. The fragment depends on its parent fragment acting as
 * an AccountDataManager, which supplies the site color, the analytics tracker, the saved values
 * and back/forward navigation. onCreateView inflates the form and wires up the buttons and the
 * phone mask. onResume either empties the fields or refills them from the manager's saved map.
 * Next runs attemptToProceed, which sets field errors, logs the attempt, and saves and moves
 * forward only when every checked field has no error.
 */
package com.talnovel.dineoncampus.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.jalrato.phonemask.PhoneMaskManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.isAnEmailAddress
import com.talnovel.dineoncampus.util.isPhoneNumber
import com.talnovel.dineoncampus.util.extensions.validate

class AccountCreationInfoStep: Fragment() {

    /**
     * Resolved lazily on first use, after the fragment is attached under its parent; if the parent
     * fragment is missing or is not an AccountDataManager, the cast throws at that point.
     */
    private val dataManager: AccountDataManager by lazy { parentFragment as AccountDataManager }
    /**
     * Kept as a field because attemptToProceed reads the digits back through getPhone, so it must
     * be the same instance that onCreateView bound to the phone field.
     */
    private val phoneMaskManager: PhoneMaskManager = PhoneMaskManager()
    /**
     * Taken from the data manager, so it shares the parent's analytics instance and also depends
     * on the parent cast succeeding.
     */
    private val tracker: Analytics by lazy { dataManager.parentTracker}

    companion object {
        /**
         * Used as the screen name of every analytics event sent from this step.
         */
        const val screenName = "Account creation info"
        fun newInstance(): AccountCreationInfoStep {
            return AccountCreationInfoStep()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.ck_personal_info_step, container, false)
        val confirmEmailTil = view.findViewById<TextInputLayout>(R.id.AccountCreationPersonalInfoConfirmEmailTil)
        confirmEmailTil.visibility = View.GONE
        val siteColor = dataManager.getSiteColor()
        val emailAddressEt = view.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoConfirmEmailEt)
        // The email field gets the Done IME action, so the keyboard shows Done on that field.
        emailAddressEt.imeOptions = EditorInfo.IME_ACTION_DONE

        //Setup navigation
        val backBtn: TextView = view.findViewById(R.id.AccountCreationPersonalInfoBack)
        val nextBtn: TextView = view.findViewById(R.id.AccountCreationPersonalInfoNext)
        val navContainer = view.findViewById<LinearLayout>(R.id.AccountCreationPersonalInfoNavigationContainer)
        // The navigation row and spacer are made visible, so this layout shows its own Back and
        // Next controls in this step.
        navContainer.visibility = View.VISIBLE
        val spacer = view.findViewById<View>(R.id.AccountCreationPersonalInfoNavigationSpacer)
        spacer.visibility = View.VISIBLE
        backBtn.setTextColor(siteColor)
        // Back logs the event with form name "info" and then asks the manager for the previous
        // screen; no field values are saved on the way back.
        backBtn.setOnClickListener {
            tracker.trackEvent(
                screenName,
                Analytics.Events.ACCOUNT_CREATION_BACK_SELECTED,
                bundleOf(
                    Analytics.Params.FORM_NAME to "info"
                )
            )
            dataManager.goBackScreen()
        }
        nextBtn.setTextColor(siteColor)
        nextBtn.setOnClickListener {
            attemptToProceed()
        }

        //Mask the phone number
        val phoneNumberEt = view.findViewById<EditText>(R.id.AccountCreationPersonalInfoPhoneEt)
        // Each # in the mask stands for one typed digit; the manager keeps the state that getPhone
        // reads in attemptToProceed, so this binding must happen before Next can be pressed.
        phoneMaskManager.withMask("(###) ###-####").bindTo(phoneNumberEt)

        return view
    }

    override fun onResume() {
        super.onResume()
        // clearForms is asked with this step's number 1; when it returns true all five fields are
        // emptied, otherwise they are refilled from the manager's map using the keys first, last,
        // studentId, phone and email, and a missing key yields null, which empties that field.
        if(dataManager.clearForms(1)) {
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoFirstEt)?.setText(null)
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoLastEt)?.setText(null)
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoStudentIdEt)?.setText(null)
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoPhoneEt)?.setText(null)
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoConfirmEmailEt)?.setText(null)
        }else {
            val personalInfo = dataManager.getPersonalInfo()
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoFirstEt)?.setText(personalInfo["first"])
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoLastEt)?.setText(personalInfo["last"])
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoStudentIdEt)?.setText(personalInfo["studentId"])
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoPhoneEt)?.setText(personalInfo["phone"])
            view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoConfirmEmailEt)?.setText(personalInfo["email"])
        }
    }

    private fun attemptToProceed() {
        // The !! calls assume the view exists, which holds while the Next button that triggers
        // this method is on screen.
        val firstNameEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoFirstEt)!!
        val lastNameEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoLastEt)!!
        val phoneNumberEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoPhoneEt)!!
        val emailAddressEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoConfirmEmailEt)!!
        val studentIdEt = view?.findViewById<TextInputEditText>(R.id.AccountCreationPersonalInfoStudentIdEt)!!

        //Check that required information is filled in
        firstNameEt.validate(100, "Please enter your first name")
        lastNameEt.validate(100, "Please enter your last name")
        var phoneIssue: CharSequence?
        val phone = phoneMaskManager.getPhone()
        // The phone number is checked without its first character; an empty value never reaches
        // substring(1), which would throw on an empty string.
        if(phone.isNotEmpty()) {
            phoneIssue = if(isPhoneNumber(phone.substring(1))) {
                null
            }else {
                "Please enter your phone number"
            }
        }else {
            phoneIssue = "Please enter your phone number"
        }
        phoneNumberEt.error = phoneIssue
        // The email passes only when it is non-empty and isAnEmailAddress accepts its text.
        emailAddressEt.error = if(!emailAddressEt.text.isNullOrEmpty() && isAnEmailAddress(emailAddressEt.text.toString())) {
            null
        }else {
            "Please enter your email address"
        }
        // Example: with valid names and email but an empty phone, phoneIssue stays set, so proceed
        // is false, the attempt is logged with FORM_VALID false and nothing is saved.
        val proceed = firstNameEt.error == null &&
                lastNameEt.error == null &&
                studentIdEt.error == null &&
                phoneNumberEt.error == null &&
                emailAddressEt.error == null
        // Logged on every Next press, before any saving, with the validity result as a parameter.
        tracker.trackEvent(
            screenName,
            Analytics.Events.ACCOUNT_CREATION_STEP_ATTEMPTED,
            bundleOf(
                Analytics.Params.FORM_NAME to "info",
                Analytics.Params.FORM_VALID to proceed
            )
        )
        //Save the information and continue
        if (proceed) {
            // The phone is saved with the same first character dropped as in validation; proceed
            // being true means the phone check passed, so phone is non-empty here.
            dataManager.savePersonalInfo(
                firstNameEt.text.toString(),
                lastNameEt.text.toString(),
                studentIdEt.text.toString(),
                phone.substring(1),
                emailAddressEt.text.toString()
            )
            // Navigation happens only after the values have been handed to the manager.
            dataManager.goForwardScreen()
        }
    }
}
