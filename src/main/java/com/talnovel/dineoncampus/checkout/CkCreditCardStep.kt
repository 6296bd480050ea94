/*
 * Collects the cardholder's name, card number, expiration date and CVV as a blocking checkout
 * step, storing them in the parent fragment, which must be a CkDataManager. When the view is
 * created, a formatter is attached to the expiration field and a watcher that tints the brand
 * icons as the card number changes. Each time the step is selected, the fields are refilled from
 * the data manager. Verification sets inline errors and logs an analytics attempt. Complete saves
 * the trimmed values and submits, while Back clears the saved card data first.
 */
package com.talnovel.dineoncampus.checkout

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.util.TwoDigitsCardTextWatcher
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.cardValidation.CardValidator
import com.talnovel.dineoncampus.util.extensions.setNullableText
import com.talnovel.dineoncampus.util.extensions.validateTrimmedContentWith
import com.talnovel.dineoncampus.util.isACvv
import com.talnovel.dineoncampus.util.isCreditCardExpirationDate
import com.talnovel.dineoncampus.util.notEmptyOrExtremelyLong
import com.stepstone.stepper.BlockingStep
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.VerificationError

import java.util.Locale

/**
 * Its onNextClicked throws, so this step only works where the stepper offers Complete instead of
 * Next.
 */
class CkCreditCardStep : Fragment(), BlockingStep {

    /**
     * Every field is nullable so an empty or cleared store can be represented; updateFields passes
     * each value to setNullableText.
     */
    data class CreditCardInfoBlock(
        val cardFirstName: String?, val cardLastName: String?,
        val cardType: String?, val cardNumber: String?, val expiration: String?, val cvv: String?,
    )

    /**
     * The cast runs on first use rather than at construction, after the fragment is attached; it
     * throws if the parent is missing or is not a CkDataManager.
     */
    val dataManager by lazy {
        parentFragment as CkDataManager
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.ck_credit_card_step, container, false)
        val exp = v.findViewById<TextInputEditText>(R.id.ccc_expirationDate)
        exp.addTextChangedListener(
            TwoDigitsCardTextWatcher(v.findViewById(R.id.ccc_expirationDate))
        )
        val amexIcon = v.findViewById<ImageView>(R.id.cc_amex_icon)
        val visaIcon = v.findViewById<ImageView>(R.id.cc_visa_icon)
        val mastercardIcon = v.findViewById<ImageView>(R.id.cc_mastercard_icon)

        // cache resource colors
        val amexColor = resources.getColor(R.color.amexColor, context?.theme)
        // The colors are read once here and captured by the watcher below, instead of being looked
        // up on every keystroke.
        val visaColor = resources.getColor(R.color.visaColor, context?.theme)
        val mastercardColor = resources.getColor(R.color.mastercardColor, context?.theme)
        val inactiveColor = resources.getColor(R.color.moreTextColor, context?.theme)
        // tint icons when card number is changed
        v.findViewById<TextInputEditText>(R.id.ccc_cardNumber).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is treated as an empty string, so the validator always gets
                    // a non-null input.
                    val validator = CardValidator((s ?: "").toString())
                    // There is no else branch, so a type string other than these four leaves the
                    // icons tinted as they were after the previous change.
                    when (validator.cardType()) {
                        "INVALID_CARD" -> {
                            amexIcon.setColorFilter(inactiveColor)
                            visaIcon.setColorFilter(inactiveColor)
                            mastercardIcon.setColorFilter(inactiveColor)
                        }
                        "American Express" -> {
                            amexIcon.setColorFilter(amexColor)
                            visaIcon.setColorFilter(inactiveColor)
                            mastercardIcon.setColorFilter(inactiveColor)
                        }
                        "MasterCard" -> {
                            amexIcon.setColorFilter(inactiveColor)
                            visaIcon.setColorFilter(inactiveColor)
                            mastercardIcon.setColorFilter(mastercardColor)
                        }
                        "Visa" -> {
                            amexIcon.setColorFilter(inactiveColor)
                            visaIcon.setColorFilter(visaColor)
                            mastercardIcon.setColorFilter(inactiveColor)
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                    // do nothing
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {
                    // do nothing
                }

            }
        )

        return v
    }

    override fun onResume() {
        super.onResume()
        // The screen view is reported on every resume, not only the first time.
        dataManager.trackerInstance.trackScreen(screenName)
    }

    override fun onSelected() {
        // Runs every time the step becomes active, so values saved earlier, or cleared by Back,
        // are what the user sees.
        updateFields()

        // Moving focus to this view takes it away from the text fields when the step opens.
        val grabber = requireView().findViewById<View>(R.id.dummyFocusGrabber)
        grabber.requestFocus()
    }

    override fun verifyStep(): VerificationError? {
        val cardNumber = requireView()
            .findViewById<TextInputEditText>(R.id.ccc_cardNumber).text.toString()
        val validator = CardValidator(cardNumber)

        // The check that builds success below reads each view's error, so these four validations
        // must run before it and are relied on to set or clear that error.
        requireView().findViewById<TextView>(R.id.ccc_firstName).validateTrimmedContentWith(
                ::notEmptyOrExtremelyLong, getString(R.string.cc_first_validation)
        )
        requireView().findViewById<TextView>(R.id.ccc_lastName).validateTrimmedContentWith(
                ::notEmptyOrExtremelyLong, getString(R.string.cc_last_validation)
        )
        requireView().findViewById<TextView>(R.id.ccc_expirationDate).validateTrimmedContentWith(
                ::isCreditCardExpirationDate, getString(R.string.cc_expiry_validation)
        )
        requireView().findViewById<TextView>(R.id.ccc_cvv).validateTrimmedContentWith(
                ::isACvv, getString(R.string.cc_security_validation)
        )

        // This is a var because the card-number check below can still turn a true result false.
        // The card number is not part of this sequence and is handled separately.
        var success = sequenceOf<TextView>(
            requireView().findViewById(R.id.ccc_firstName),
            requireView().findViewById(R.id.ccc_lastName),
            requireView().findViewById(R.id.ccc_expirationDate),
            requireView().findViewById(R.id.ccc_cvv)
        ).all { it.error == null }

        // Validity is checked before brand. A number that fails valid() gets the general message;
        // one that passes but has no known brand gets the type message. Only a valid number of a
        // known type clears the error.
        if (!validator.valid()) {
            requireView().findViewById<TextInputEditText>(R.id.ccc_cardNumber).error =
                getString(R.string.cc_card_validation)
            success = false
        } else if (validator.cardType() == "INVALID_CARD") {
            requireView().findViewById<TextInputEditText>(R.id.ccc_cardNumber).error =
                getString(R.string.cc_card_type_validation)
            success = false
        } else {
            requireView().findViewById<TextInputEditText>(R.id.ccc_cardNumber).error = null
        }

        // Logged on every attempt, whether it passes or fails. The card type is lowercased with
        // the default locale, so "Visa" is sent as "card_type: visa".
        dataManager.trackerInstance.trackEvent(
            screenName, Analytics.Events.CHECKOUT_STEP_ATTEMPTED,
            bundleOf(
                Analytics.Params.FORM_NAME to formName,
                Analytics.Params.FORM_VALID to success,
                Analytics.Params.ITEM_OPTIONAL to "card_type: ${validator.cardType().lowercase(Locale.getDefault())}",
            )
        )

        // The message is empty because errors are shown on the fields themselves and onError does
        // nothing with it.
        return if (success) null else VerificationError("")
    }

    override fun onError(error: VerificationError) {} // nothing to do, errors are shown directly

    override fun onBackClicked(callback: StepperLayout.OnBackClickedCallback) {
        // Saved card data is dropped when going back, so the next onSelected repopulates with
        // whatever the cleared store returns.
        dataManager.clearCreditCardInfo()

        dataManager.trackerInstance.trackEvent(
            screenName, Analytics.Events.CHECKOUT_BACK_SELECTED,
            bundleOf(Analytics.Params.FORM_NAME to formName)
        )

        callback.goToPrevStep()
    }

    override fun onNextClicked(callback: StepperLayout.OnNextClickedCallback) {
        // This step handles only Back and Complete.
        throw IllegalStateException("This method should never be called")
    }

    override fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback) {
        // The card type is worked out again from the current text, because nothing from verifyStep
        // is kept between calls.
        val cardNumber = requireView()
            .findViewById<TextInputEditText>(R.id.ccc_cardNumber).text.toString()
        val validator = CardValidator(cardNumber)

        // Every value is trimmed except the text used for the validator above, which gets the
        // untrimmed card number.
        dataManager.saveCreditCardInfo(
            cardFirstName = requireView().findViewById<TextInputEditText>(R.id.ccc_firstName).text.toString().trim(),
            cardLastName = requireView().findViewById<TextInputEditText>(R.id.ccc_lastName).text.toString().trim(),
            cardType = validator.cardType(),
            cardNumber = requireView().findViewById<TextInputEditText>(R.id.ccc_cardNumber).text.toString().trim(),
            expiration = requireView().findViewById<TextInputEditText>(R.id.ccc_expirationDate).text.toString().trim(),
            cvv = requireView().findViewById<TextInputEditText>(R.id.ccc_cvv).text.toString().trim(),
        )

        // The callback is never invoked here, so the stepper does not move on from this method;
        // what happens after saving is left to submit.
        dataManager.submit()
    }

    private fun updateFields() {
        // Reads the stored block and writes each field into the view, so it must run after
        // onCreateView has created the view.
        val cardBlock = dataManager.getCreditCardInfo()

        // populate cardholder name
        requireView().findViewById<TextInputEditText>(R.id.ccc_firstName)
            .setNullableText(cardBlock.cardFirstName)
        requireView().findViewById<TextInputEditText>(R.id.ccc_lastName)
            .setNullableText(cardBlock.cardLastName)

        // populate card details
        requireView().findViewById<TextInputEditText>(R.id.ccc_cardNumber)
            .setNullableText(cardBlock.cardNumber)
        requireView().findViewById<TextInputEditText>(R.id.ccc_expirationDate)
            .setNullableText(cardBlock.expiration)
        requireView().findViewById<TextInputEditText>(R.id.ccc_cvv)
            .setNullableText(cardBlock.cvv)
    }

    companion object {
        /**
         * Used both as the tracked screen name and as the screen argument of every event from this
         * step, while formName tags the event payloads.
         */
        const val screenName = "Checkout form: credit card"
        const val formName = "credit_card_step"
    }
}
