package com.stepstone.stepper

/**
 * Stand-in for the stepstone stepper library's `VerificationError`, written from the app's calls.
 *
 * A step returns one from [Step.verifyStep] to keep the [StepperLayout] on that step; the layout then
 * hands it to [Step.onError] and to [StepperLayout.StepperListener.onError].
 *
 * @property errorMessage text describing why the step did not verify (the app passes "").
 */
class VerificationError(val errorMessage: String) {

    override fun toString(): String = "VerificationError(errorMessage=$errorMessage)"
}
