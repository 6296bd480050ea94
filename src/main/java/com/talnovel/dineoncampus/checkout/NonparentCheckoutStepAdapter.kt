/*
 * Supplies a stepper with the four checkout steps for a non-parent user: personal info, user
 * address, payment type for the given site, then credit card. Asking for any other position
 * throws.
 */
package com.talnovel.dineoncampus.checkout

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.stepstone.stepper.Step
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter

class NonparentCheckoutStepAdapter(private val siteId: String, fm: FragmentManager, context: Context) :
        AbstractFragmentStepAdapter(fm, context) {

    override fun getCount(): Int {
        return 4 // personal info, address, paytype, credit card
    }

    /**
     * siteId is passed only to the payment-type step.
     */
    override fun createStep(position: Int): Step {
        return when (position) {
            0 -> CkPersonalInfoStep.newInstance(CkPersonalInfoStep.TYPE_NONPARENT_USER)
            1 -> CkAddressStep.newInstance(CkAddressStep.TYPE_USER)
            2 -> CkPaymentTypeStep.newInstance(siteId)
            3 -> CkCreditCardStep()
            else -> throw IllegalArgumentException("Invalid value for position (i.e. not 0, 1, 2, or 3)")
        }
    }
}
