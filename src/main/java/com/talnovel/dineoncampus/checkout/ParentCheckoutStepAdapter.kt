/*
 * Supplies a stepper with six checkout steps for a parent user: the parent's personal info and
 * address, then the student's personal info and address, then payment type for the given site and
 * the credit card step.
 */
package com.talnovel.dineoncampus.checkout

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.stepstone.stepper.Step
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter

class ParentCheckoutStepAdapter(private val siteId: String, fm: FragmentManager, context: Context) :
        AbstractFragmentStepAdapter(fm, context) {

    override fun getCount(): Int {
        // Must equal the number of branches in createStep, or the stepper would ask for a position
        // that throws.
        return 6
    }

    override fun createStep(position: Int): Step {
        return when (position) {
            0 -> CkPersonalInfoStep.newInstance(CkPersonalInfoStep.TYPE_PARENT_USER)
            1 -> CkAddressStep.newInstance(CkAddressStep.TYPE_USER)
            2 -> CkPersonalInfoStep.newInstance(CkPersonalInfoStep.TYPE_USERS_STUDENT)
            3 -> CkAddressStep.newInstance(CkAddressStep.TYPE_USERS_STUDENT)
            4 -> CkPaymentTypeStep.newInstance(siteId)
            5 -> CkCreditCardStep()
            else -> throw IllegalArgumentException("Invalid value for position (i.e. not in the range [0,5]")
        }
    }
}
