/*
 * A checkout step lets the user choose a payment type and optionally enter a promo code before the
 * order continues. Each time the step is shown, the spinner is refilled from the parent
 * CkDataManager and the saved choice is restored. On Next, an empty promo field goes straight to
 * proceedForward. Otherwise the stepper callback is parked in mPendingCallback while the code is
 * sent to the API, and the Retrofit callback checks the response with validatePromo and posts its
 * UI work to mHandler. The parent fragment must be a CkDataManager, and the activity must be both
 * a MainActivity and a Cart.
 */
package com.talnovel.dineoncampus.checkout

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.PromoCode
import com.talnovel.dineoncampus.models.PromoCodeResponse
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.extensions.HintSpinnerAdapter
import com.talnovel.dineoncampus.util.extensions.asScheduleCalendar
import com.talnovel.dineoncampus.util.extensions.initialize
import com.talnovel.dineoncampus.util.extensions.setNullableText
import com.talnovel.dineoncampus.util.extensions.validateSelected
import com.stepstone.stepper.BlockingStep
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.VerificationError
import java.util.GregorianCalendar
import java.util.TimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CkPaymentTypeStep : Fragment(), BlockingStep {
    /**
     * Resolved on first use by casting the parent fragment, so hosting this step under any other
     * parent throws ClassCastException on first access.
     */
    val dataManager: CkDataManager by lazy { parentFragment as CkDataManager }

    internal val tracker: Analytics by lazy { (activity as MainActivity).tracker }

    /**
     * Set only by newInstance; a fragment built without that argument fails with a
     * NullPointerException the first time the site id is read.
     */
    private val mSiteId: String by lazy { arguments!!.getString(ARGUMENT_SITE_ID)!! }

    private val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }

    /**
     * Holds the Next callback while promo validation is in flight; both response paths take it and
     * null it before doing anything else.
     */
    var mPendingCallback: StepperLayout.OnNextClickedCallback? = null
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the response paths post their UI work there.
     */
    val mHandler = Handler()

    private var paymentTypeAdapter: HintSpinnerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ck_payment_type_step, container, false)

        // Find the Spinner by ID
        val pType = getString(R.string.payment_type)
        // The adapter starts with one blank entry; updateFields replaces it with the hint and the
        // allowed methods when the step is selected.
        paymentTypeAdapter = HintSpinnerAdapter(context!!, pType, arrayListOf(""))
        val spinner = view.findViewById<AppCompatSpinner>(R.id.cpt_paymentType)
        spinner.adapter = paymentTypeAdapter

        spinner.initialize(getString(R.string.payment_type))

        return view
    }

    override fun onResume() {
        super.onResume()
        dataManager.trackerInstance.trackScreen(screenName)
    }

    /**
     * This runs on every visit to the step, so the spinner list and promo text always reflect the
     * data manager's current state.
     */
    override fun onSelected() {
        updateFields()
        // move focus off the input fields
        view!!.findViewById<View>(R.id.dummyFocusGrabber).requestFocus()
    }

    override fun onError(error: VerificationError) {
    }

    /**
     * Going back discards the saved payment type and any promo error, so returning to this step
     * starts from a fresh choice.
     */
    override fun onBackClicked(callback: StepperLayout.OnBackClickedCallback) {
        dataManager.clearPaymentType()
        val promoCode = view!!.findViewById<TextInputEditText>(R.id.cpt_promoCode)
        promoCode.error = null

        dataManager.trackerInstance.trackEvent(screenName, Analytics.Events.CHECKOUT_BACK_SELECTED, bundleOf(
                Analytics.Params.FORM_NAME to formName))
        callback.goToPrevStep()
    }

    override fun verifyStep(): VerificationError? {
        val spinner = view!!.findViewById<AppCompatSpinner>(R.id.cpt_paymentType)
        // The message is shown on the spinner itself; the VerificationError below carries an empty
        // text only to make the stepper stay on this step.
        val valid = spinner.validateSelected("Please select a payment type")
        val promoCode = view!!.findViewById<TextInputEditText>(R.id.cpt_promoCode)
        dataManager.trackerInstance.trackEvent(screenName, Analytics.Events.CHECKOUT_STEP_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_NAME to formName,
                Analytics.Params.FORM_VALID to valid,
                Analytics.Params.ITEM_OPTIONAL to "payment_type: ${spinner.selectedItem.toString().trim()}|promo_value: ${promoCode.text.toString().trim()}"))
        return if (valid) null else VerificationError("")
    }

    override fun onNextClicked(callback: StepperLayout.OnNextClickedCallback) {
        val promoCode = view!!.findViewById<TextInputEditText>(R.id.cpt_promoCode)
        // The raw text is compared here, so a field holding only spaces takes the network path and
        // sends an empty trimmed code.
        if (promoCode.text.toString() == "") {
            // No promo code entered, just save and continue
            val pType = view!!.findViewById<AppCompatSpinner>(R.id.cpt_paymentType).selectedItem.toString()
            proceedForward(pType.trim(), null, callback)
            return
        }

        // The callback is stored and progress is shown because the stepper waits until
        // goToNextStep or hideProgress is called later from the response handlers.
        mPendingCallback = callback
        callback.stepperLayout?.showProgress("")

        tracker.trackEvent(screenName, Analytics.Events.PROMO_CODE_ATTEMPTED, bundleOf(
                Analytics.Params.FIELD_VALUE to promoCode.text.toString()
        ))
        tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED, bundleOf(
                Analytics.Params.FORM_NAME to "promo_code",
                Analytics.Params.FIELD_VALUE to promoCode.text.toString()
        ))

        // The code is sent trimmed along with the site id, and the outcome arrives in
        // validatePromoCodeCallback.
        docApi.validatePromoCode(promoCode.text.toString().trim(), mSiteId, validatePromoCodeCallback)
    }


    private val validatePromoCodeCallback = object : Callback<PromoCodeResponse> {
        override fun onResponse(call: Call<PromoCodeResponse>, response: Response<PromoCodeResponse>) {
            // The callback is taken and cleared at once, so a later response finds null and cannot
            // drive the stepper a second time.
            val thePendingCallback = mPendingCallback
            mPendingCallback = null

            // Success needs both a 2xx status and a parsed body; anything else falls through to
            // the generic-error branch.
            if (response.body() != null && response.isSuccessful) {
                if (thePendingCallback == null) {
                    throw IllegalStateException("thePendingCallback was null")
                }
                val resp = validatePromo(response.body()!!)
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_SUCCEEDED, bundleOf(
                        Analytics.Params.FORM_NAME to "promo_code",
                        Analytics.Params.API_RESPONSE to true,
                        Analytics.Params.VALUE to response.body()?.promo_code?.code
                ))

                if (resp == null) {
                    val promo_code = response.body()?.promo_code
                    tracker.trackEvent(screenName, Analytics.Events.PROMO_CODE_APPLIED, bundleOf(
                            Analytics.Params.VALUE to promo_code?.code,
                            Analytics.Params.ITEM_ID to promo_code?.id
                    ))

                    // This stores the promo only while the screen is resumed; proceedForward
                    // stores it again once the post runs.
                    if (activity != null && isResumed)
                        (activity as Cart).promo = promo_code

                    // Posting defers navigation to the handler's thread. The resumed check is
                    // repeated there because the fragment may have paused in between, and in that
                    // case progress is only hidden.
                    mHandler.post {
                        if (activity != null && isResumed) {
                            val pType = view!!.findViewById<AppCompatSpinner>(R.id.cpt_paymentType).selectedItem.toString()
                            proceedForward(pType.trim(), promo_code, thePendingCallback)
                        } else {
                            thePendingCallback.stepperLayout?.hideProgress()
                        }
                    }
                } else {
                    // On a rejected code, progress is hidden and validatePromo's message is shown
                    // as the error on the promo field, but only while the fragment is resumed.
                    mHandler.post {
                        thePendingCallback.stepperLayout?.hideProgress()

                        val promoCode = view?.findViewById<TextInputEditText>(R.id.cpt_promoCode)
                        tracker.trackEvent(screenName, Analytics.Events.PROMO_CODE_INVALID, bundleOf(
                                Analytics.Params.VALUE to response.body()!!.promo_code?.code,
                                Analytics.Params.ITEM_ID to response.body()!!.promo_code?.id,
                                Analytics.Params.FIELD_VALUE to promoCode?.text?.toString(),
                                Analytics.Params.ITEM_OPTIONAL to "invalid_code: $resp"))

                        if (activity != null && isResumed) {
                            promoCode?.error = resp
                        }
                    }
                }
            } else {
                // An HTTP error or a missing body is logged with API_RESPONSE true, and a generic
                // snackbar is shown through the grandparent CheckoutFragment if there is one.
                mHandler.post {
                    thePendingCallback?.stepperLayout?.hideProgress()

                    val promoCode = view?.findViewById<TextInputEditText>(R.id.cpt_promoCode)
                    tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                            Analytics.Params.FORM_NAME to "promo_code",
                            Analytics.Params.API_RESPONSE to true,
                            Analytics.Params.FIELD_VALUE to promoCode?.text?.toString()
                    ))

                    if (activity != null && isResumed) {
                        ((parentFragment?.parentFragment as? CheckoutFragment)?.longSnackBar(R.string.generic_error))
                    }
                }
            }
        }

        // A transport failure mirrors the error branch but sends API_RESPONSE false, which
        // separates it from a server reply.
        override fun onFailure(call: Call<PromoCodeResponse>, t: Throwable) {
            t.printStackTrace()
            val thePendingCallback = mPendingCallback
            mPendingCallback = null

            mHandler.post {
                thePendingCallback?.stepperLayout?.hideProgress()

                val promoCode = view?.findViewById<TextInputEditText>(R.id.cpt_promoCode)
                tracker.trackEvent(screenName, Analytics.Events.SUBMIT_FAILED, bundleOf(
                        Analytics.Params.FORM_NAME to "promo_code",
                        Analytics.Params.API_RESPONSE to false,
                        Analytics.Params.FIELD_VALUE to promoCode?.text?.toString()
                ))

                if (activity != null && isResumed) {
                    ((parentFragment?.parentFragment as? CheckoutFragment)?.longSnackBar(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Returns null if valid, or a String error message if invalid
     */
    fun validatePromo(promoResponse: PromoCodeResponse) : String? {
        // The checks run in order and the first failing rule wins. For example, an active code
        // whose end date has passed returns "Promo code expired" before the subtotal is looked at.
        if (promoResponse.status == "error") {
            return promoResponse.msg
        }

        // Any status other than "error" is expected to include promo_code; a null here throws.
        val promo_code = promoResponse.promo_code!!

        if (!promo_code.active) {
            return "Promo code not active"
        }

        val today = GregorianCalendar()
        // Start and end are read in the device's default time zone, so the same code can flip in
        // or out of effect at different instants on devices set to different zones.
        val start = promo_code.start.asScheduleCalendar(TimeZone.getDefault())
        val end = promo_code.end.asScheduleCalendar(TimeZone.getDefault())

        if (today < start) {
            return "Promo code not yet in effect"
        }
        if (today > end) {
            return "Promo code expired"
        }

        val cartTotal = (activity as Cart).cartSubtotal
        // For example, a cart subtotal of 8.50 against a minimum_purchase_amount of 10 returns the
        // minimum-purchase message.
        if (cartTotal < promo_code.minimum_purchase_amount) {
            return "Minimum purchase amount not met for promo code"
        }

        // A code passes only when the cart contains an entry matched by the text "Meal Plan".
        if (!(activity as Cart).contains("Meal Plan")) {
            return "Promo code requires purchase of meal plan"
        }

        return null
    }

    /**
     * This stores the promo on the Cart and saves the code and type in the data manager, then
     * hides progress before navigating.
     */
    internal fun proceedForward(paymentType: String, promoCode: PromoCode?, pendingCallback: StepperLayout.OnNextClickedCallback) {
        (activity as Cart).promo = promoCode
        dataManager.savePaymentType(promoCode?.code, paymentType)
        pendingCallback.stepperLayout?.hideProgress()

        // Only an exact match with METHOD_CREDIT_CARD moves to the next step; any other type, such
        // as Student ID, submits the order from here.
        if (paymentType == METHOD_CREDIT_CARD)
            pendingCallback.goToNextStep()
        else {
            dataManager.submit()
        }
    }

    override fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback) {
        // This step is never the last one in the stepper, so completion is not expected to be
        // reached here.
        throw IllegalStateException("This method should never be called")
    }

    /**
     * Holds the saved payment type and promo text that updateFields restores into the form.
     */
    data class PaymentTypeBlock(val paymentType: String?,
                                     val promocode: String?)

    private fun updateFields() {
        val allowedMethods = dataManager.validPaymentTypes.toMutableList()
        val pTypeBlock = dataManager.paymentType
        /**
         * A saved type is restored only if it is still among the allowed methods; otherwise no
         * prior choice is selected.
         */
        val startingPaymentType = if (allowedMethods.contains(pTypeBlock.paymentType))
            pTypeBlock.paymentType
        else
            null

        val promoCode = view!!.findViewById<TextInputEditText>(R.id.cpt_promoCode)
        promoCode.setNullableText(pTypeBlock.promocode)

        val pType = getString(R.string.payment_type)
        /**
         * The hint goes in at index 0, which shifts every real method one position down in the
         * spinner.
         */
        allowedMethods.add(0, pType)
        paymentTypeAdapter!!.clear()
        paymentTypeAdapter!!.addAll(allowedMethods)
        paymentTypeAdapter!!.notifyDataSetChanged()

        val pTypeSpinner = view!!.findViewById<AppCompatSpinner>(R.id.cpt_paymentType)
        /**
         * For example, with allowed methods [Student ID, Credit card] and "Credit card" saved, the
         * list becomes [hint, Student ID, Credit card] and position 2 is selected.
         */
        pTypeSpinner.setSelection(allowedMethods.indexOf(startingPaymentType))
    }

    companion object {
        /**
         * The site id is passed through the arguments Bundle so that it is available again when
         * the fragment is recreated.
         */
        fun newInstance(
                siteId: String): CkPaymentTypeStep {
            val args = Bundle()
            args.putString(ARGUMENT_SITE_ID, siteId)
            val paymentTypeStep = CkPaymentTypeStep()
            paymentTypeStep.arguments = args
            return paymentTypeStep
        }

        const val ARGUMENT_SITE_ID = "siteid"
        const val METHOD_STUDENT_ID = "Student ID"
        /**
         * Spinner text is compared against this exact string after trimming, so the labels in
         * validPaymentTypes must match it for the card step to be reached.
         */
        const val METHOD_CREDIT_CARD = "Credit card"
        const val formName = "payment_type_step"
        const val screenName = "Checkout form: payment"
    }

}
