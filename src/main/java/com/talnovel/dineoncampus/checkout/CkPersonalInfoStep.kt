/*
 * Runs one step of a checkout stepper that collects a first name, last name, phone and email, plus
 * a student ID except in parent mode, in one of three modes set by the type argument: non-parent
 * user, parent, or the user's student. updateFields loads values from the CkDataManager parent
 * fragment. verifyStep checks them against the Cart activity's order form settings and allowed
 * payment types, and onNextClicked saves them back to the data manager. In student mode,
 * onSelected must run before verifyStep so the parent's email is cached for the duplicate check.
 * Going back clears the saved info for the current mode.
 */
package com.talnovel.dineoncampus.checkout

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.github.jalrato.phonemask.PhoneMaskManager
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.isAnEmailAddress
import com.talnovel.dineoncampus.util.isNotEmpty
import com.talnovel.dineoncampus.util.isPhoneNumber
import com.talnovel.dineoncampus.util.notEmptyOrExtremelyLong
import com.talnovel.dineoncampus.util.shorterThanAHundredCharacters
import com.talnovel.dineoncampus.util.extensions.sanitize
import com.talnovel.dineoncampus.util.extensions.setNullableText
import com.talnovel.dineoncampus.util.extensions.trimmedContentMatches
import com.talnovel.dineoncampus.util.extensions.validateTrimmedContentWith
import com.talnovel.dineoncampus.util.extensions.validateWith
import com.stepstone.stepper.BlockingStep
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.VerificationError
import kotlinx.android.synthetic.main.ck_personal_info_step.view.*

class CkPersonalInfoStep : Fragment(), BlockingStep, CkStep {
    // The hosting parent fragment must implement CkDataManager, or the cast throws on first use.
    private val dataManager by lazy{ parentFragment as CkDataManager }
    private val orderForm by lazy{ (activity as Cart).orderForm }
    private val paymentTypes by lazy{ (activity as Cart).allowedPaymentTypes }
    // Non-null assertion: reading this throws if the order form has no settings. A null domain
    // turns off the domain check in verifyStep.
    private val emailDomain by lazy{orderForm.orderFormSettings!!.email_domain}
    // Read from the arguments set by newInstance. A fragment created any other way throws on first
    // access.
    private val type: Int by lazy{ arguments!!.getInt(ARGUMENT_TYPE)}

    private val phoneMaskManager = PhoneMaskManager()

    // Filled only in student mode by onSelected. While it is null, verifyStep rejects the step.
    private var parentEmail: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ck_personal_info_step, container, false)

        // The same mask is bound in every mode. The phone digits are read later through the
        // phoneMaskManager field, not this local.
        val phoneMaskManager = phoneMaskManager.withMask("(###) ###-####")
        phoneMaskManager.bindTo(view.cpi_phoneNumber)

        // In parent mode the student ID label is hidden and focus jumps from last name straight to
        // email. The early return also skips the student-ID hint below.
        if(type == TYPE_PARENT_USER){
            view.cpi_studentIdLabel.visibility = View.GONE
            view.cpi_familyName.nextFocusDownId = R.id.cpi_emailAddress
            return view
        } else if(type == TYPE_USERS_STUDENT) {
            view.cpi_givenNameLabel.hint = getString(R.string.student_givenName)
            view.cpi_familyNameLabel.hint = getString(R.string.student_familyName)
            view.cpi_phoneNumberLabel.hint = getString(R.string.student_phone)
            view.cpi_emailAddressLabel.hint = getString(R.string.student_email)
            view.cpi_confirmEmailAddressLabel.hint = getString(R.string.confirm_student_email)
        }

        if(shouldRequireStudentId()) {
            view.cpi_studentIdLabel.hint = getString(R.string.student_id)
        }

        return view
    }

    // Picks the screen name reported to analytics by mode. The non-parent mode falls to the
    // generic customer screen.
    override fun onResume() {
        super.onResume()
        dataManager.trackerInstance.trackScreen(
            when(type){
                TYPE_USERS_STUDENT -> studentScreenName
                TYPE_PARENT_USER -> parentScreenName
                else -> screenName
            }
        )
    }

    override fun onBackClicked(callback: StepperLayout.OnBackClickedCallback) {
        // Parent and non-parent modes both clear the same user info. Only student mode clears its
        // own block.
        if(type == TYPE_USERS_STUDENT){
            dataManager.clearStudentInfo()
        } else {
            dataManager.clearUserInfo()
        }
        callback.goToPrevStep()
    }

    // The stepper calls this only after verifyStep returns null, so the phone has at least one
    // character and substring(1) is safe here. A blank student ID is saved as null.
    override fun onNextClicked(callback: StepperLayout.OnNextClickedCallback) {
        val studentId = if(requireView().cpi_studentId.text.toString().trim() == "") null else requireView().cpi_studentId.text.toString().trim()

        when(type){
            // Names are trimmed and sanitized. Emails are only trimmed. The phone drops the first
            // character of the mask manager's value, just as verifyStep checks it.
            TYPE_USERS_STUDENT -> dataManager.saveStudentInfo(
                firstName = requireView().cpi_givenName.text.toString().trim().sanitize(),
                lastName = requireView().cpi_familyName.text.toString().trim().sanitize(),
                studentID = studentId,
                email = requireView().cpi_emailAddress.text.toString().trim(),
                phone = phoneMaskManager.phone.substring(1)
            )
            // Parent mode saves no student ID, even if the hidden field holds text.
            TYPE_PARENT_USER -> dataManager.saveParentInfo(
                firstName = requireView().cpi_givenName.text.toString().trim().sanitize(),
                lastName = requireView().cpi_familyName.text.toString().trim().sanitize(),
                email = requireView().cpi_emailAddress.text.toString().trim(),
                phone = phoneMaskManager.phone.substring(1)
            )
            else -> dataManager.saveNonparentUserInfo(
                firstName = requireView().cpi_givenName.text.toString().trim().sanitize(),
                lastName = requireView().cpi_familyName.text.toString().trim().sanitize(),
                studentID = studentId,
                email = requireView().cpi_emailAddress.text.toString().trim(),
                phone = phoneMaskManager.phone.substring(1)
            )
        }

        callback.goToNextStep()
    }

    // Reloads the fields from the data manager each time this step is shown, so edits made
    // elsewhere appear here.
    override fun onSelected() {
        updateFields()

        // Move focus to a dummy view so no text field starts focused
        requireView().dummyFocusGrabber.requestFocus()

        // Caches the parent's email so verifyStep can reject a student email that matches it.
        if(type == TYPE_USERS_STUDENT){
            parentEmail = dataManager.getParentInfo().email
        }
    }

    // Runs the field checks in order, and each may leave an error on its field. Later email checks
    // run only when earlier ones left no error, so only the first failing rule shows. Example: the
    // domain check is skipped for a malformed address.
    override fun verifyStep(): VerificationError? {
        requireView().cpi_givenName.validateTrimmedContentWith(
            validator = {isNotEmpty(it) && shorterThanAHundredCharacters(it)},
            invalidMessage = "Please enter ${if(type == TYPE_USERS_STUDENT) "the student's" else "your"} first name."
        )
        requireView().cpi_familyName.validateTrimmedContentWith(
            validator = {isNotEmpty(it) && shorterThanAHundredCharacters(it)},
            invalidMessage = "Please enter ${if(type == TYPE_USERS_STUDENT) "the student's" else "your"} last name."
        )

        // Parent mode never checks a student ID. Otherwise the old error is cleared first, so a
        // required-ID failure blocks the pattern check below.
        if(type != TYPE_PARENT_USER) {
            requireView().cpi_studentId.error = null
            if (shouldRequireStudentId())
                requireView().cpi_studentId.validateTrimmedContentWith(
                    validator = {notEmptyOrExtremelyLong(it)},
                    invalidMessage = "Please enter ${if(type == TYPE_USERS_STUDENT) "the student's" else "your"} Student ID"
                )

            val orderFormSettings = orderForm.orderFormSettings!!
            val studentIdPattern: String? = orderFormSettings.student_id_pattern
            val studentIdError = "Please enter ${if(type == TYPE_USERS_STUDENT) "the student's" else "your"} Student ID"

            Log.d("ID ", "PATTERN $studentIdPattern")

            // An empty or null pattern turns off this check. An empty ID passes it, and the
            // required check above handles that case.
            if (studentIdPattern != null && studentIdPattern != "") requireView().cpi_studentId.let {
                // Valid only if the regex finds exactly one match and it equals the whole input.
                // With pattern \d{7}, "1234567" passes. "12345678" fails because the match
                // "1234567" is not the whole input, and "12345671234567" fails because it has two
                // matches.
                if (it.error == null) it.validateTrimmedContentWith(
                    validator = {content ->
                        val matches = studentIdPattern.toRegex().findAll(content)
                        content.length == 0 || (matches.count() == 1 && matches.first().value == content)
                    }, invalidMessage = studentIdError
                )
            }
        }

        // The phone is checked on the mask manager's value, not the field text. The length test
        // guards substring(1).
        requireView().cpi_phoneNumber.validateWith(
            validator = { phoneMaskManager.phone.length > 0 && isPhoneNumber(phoneMaskManager.phone.substring(1)) },
            invalidMessage = "Please enter ${if(type == TYPE_USERS_STUDENT) "the student's" else "your"} phone number"
        )

        val emailError = "Please enter ${if(type == TYPE_USERS_STUDENT) "the student's" else "your"} email address"
        requireView().cpi_emailAddress.error = null
        requireView().cpi_emailAddress.validateTrimmedContentWith(
                validator = { isAnEmailAddress(it)},
                invalidMessage = emailError
        )

        requireView().cpi_emailAddress.let {
            if (it.error == null && emailDomain != null && type != TYPE_PARENT_USER) {
                Log.d("EMAIL ", "DOMAIN?? $emailDomain")
                requireView().cpi_emailAddress.validateTrimmedContentWith(
                    validator = { content -> """^.+@${Regex.escape(emailDomain.toString())}$""".toRegex().matches(content)},
                    invalidMessage = "Email address has wrong domain"
                )
            }
        }

        requireView().cpi_emailAddress.let {
            if (it.error == null && type == TYPE_USERS_STUDENT) {

                // In student mode with no cached parent email, the step fails at once. The
                // confirm-email check and the analytics event below are then skipped.
                if (parentEmail == null) return VerificationError("")
                else {
                    requireView().cpi_emailAddress.validateTrimmedContentWith(
                        validator = { it != parentEmail!! },
                        invalidMessage = "The parent and student email addresses cannot match"
                    )
                }
            }
        }

        // The confirmation is compared only once the main email passed every rule above.
        requireView().cpi_emailAddress.let {
            if (it.error == null) {
                requireView().cpi_confirmEmailAddress.error = null
                requireView().cpi_confirmEmailAddress.trimmedContentMatches(
                    tv = requireView().cpi_emailAddress,
                    errorMessage = "Email addresses do not match"
                )
            }
        }

        // The student ID is not in this list. It is checked separately in the return below,
        // because parent mode has no ID field.
        val formValid = arrayOf(
            requireView().cpi_givenName, requireView().cpi_familyName,
            requireView().cpi_phoneNumber, requireView().cpi_emailAddress,
            requireView().cpi_confirmEmailAddress
        ).all{it.error == null}

        // The non-parent mode reports the same form name as the parent mode.
        val formName = when (type) {
            TYPE_PARENT_USER -> parentFormName
            TYPE_USERS_STUDENT -> studentFormName
            else -> parentFormName
        }

        // Always reported under the generic customer screen name, whatever the mode.
        dataManager.trackerInstance.trackEvent(
            screenName, Analytics.Events.CHECKOUT_STEP_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_NAME to formName,
                Analytics.Params.FORM_VALID to formValid
            )
        )

        // Valid only when every listed field is clean and, outside parent mode, the student ID
        // field has no error.
        return if(formValid){
            if(type == TYPE_PARENT_USER) null
            else if(requireView().cpi_studentId.error == null) null
            else VerificationError("")
        } else VerificationError("")
    }

    // This step is never meant to be the stepper's last step.
    override fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback) {
        throw IllegalStateException("This method should never be called")
    }

    // Nothing extra is done here, since verifyStep already puts error messages on the fields.
    override fun onError(error: VerificationError) {}

    // Refreshes only while attached and resumed, so changes made while this step is hidden are
    // loaded by onSelected instead.
    fun notifyDataChanged(){
        if(activity != null && isResumed){
            updateFields()
        }
    }

    // Safe calls make this do nothing when the view does not exist yet.
    override fun clearErrors() {
        view?.cpi_givenName?.error = null
        view?.cpi_familyName?.error = null
        if(type != TYPE_PARENT_USER) view?.cpi_studentId?.error = null
        view?.cpi_emailAddress?.error = null
        view?.cpi_confirmEmailAddress?.error = null
        view?.cpi_phoneNumber?.error = null
    }

    // The email goes into both the email and the confirmation field, so saved data passes the
    // match check without retyping.
    private fun updateFields(){
        if(type == TYPE_PARENT_USER){
            val parentInfo = dataManager.getParentInfo()
            view?.cpi_givenName?.setNullableText(parentInfo.firstName)
            view?.cpi_familyName?.setNullableText(parentInfo.lastName)
            view?.cpi_emailAddress?.setNullableText(parentInfo.email)
            view?.cpi_confirmEmailAddress?.setNullableText(parentInfo.email)
            view?.cpi_phoneNumber?.setNullableText(parentInfo.phone)

        } else {
            // Student and non-parent modes share one info block shape but read different stored
            // records.
            val nonparentUserInfo =
                if(type == TYPE_USERS_STUDENT)
                    dataManager.getStudentInfo()
                else dataManager.getNonparentUserInfo()
            view?.cpi_givenName?.setNullableText(nonparentUserInfo.firstName)
            view?.cpi_familyName?.setNullableText(nonparentUserInfo.lastName)
            view?.cpi_studentId?.setNullableText(nonparentUserInfo.studentID)
            view?.cpi_emailAddress?.setNullableText(nonparentUserInfo.email)
            view?.cpi_confirmEmailAddress?.setNullableText(nonparentUserInfo.email)
            view?.cpi_phoneNumber?.setNullableText(nonparentUserInfo.phone)
        }
    }

    // When the setting requires an ID, it is required if "Student ID" or "Credit card" is allowed.
    // Otherwise it is required only when "Student ID" is the single payment type. Example: with
    // the setting off, ["Student ID"] requires it but ["Student ID", "Credit card"] does not.
    private fun shouldRequireStudentId() =
        orderForm.orderFormSettings!!.require_student_id.let{
            if(it) paymentTypes.contains("Student ID") || paymentTypes.contains("Credit card")
            else paymentTypes.contains("Student ID") && paymentTypes.count() == 1
        }

    // Shared by non-parent and student modes. Every field may be null when nothing has been saved.
    data class NonparentUserOrStudentInfoBlock(
        val firstName: String?,
        val lastName: String?,
        val studentID: String?,
        val email: String?,
        val phone: String?
    )

    // The parent record has no student ID, matching the hidden field in parent mode.
    data class ParentInfoBlock(
        val firstName: String?,
        val lastName: String?,
        val email: String?,
        val phone: String?
    )

    companion object {
        const val TYPE_NONPARENT_USER = 0
        const val TYPE_PARENT_USER = 1
        const val TYPE_USERS_STUDENT = 2

        const val screenName: String = "Checkout form: customer info"
        const val parentScreenName: String = "Checkout form: parent info"
        const val studentScreenName = "Checkout form: student info"
        const val parentFormName: String = "primary_info_step"
        const val studentFormName = "secondary_info_step"

        private const val ARGUMENT_TYPE = "type"

        /**
         * The only way to set the type read by the lazy type field. Pass one of the three TYPE
         * constants.
         */
        fun newInstance(type: Int): CkPersonalInfoStep {
            return CkPersonalInfoStep().apply {
                arguments = Bundle().apply {
                    putInt(ARGUMENT_TYPE, type)
                }
            }
        }
    }
}
