package com.stepstone.stepper

/**
 * Stand-in for the stepstone stepper library's `Step`, written from the app's calls.
 *
 * One page of a [StepperLayout]. The layout calls [verifyStep] before it moves past the step (next
 * or complete), [onError] when that returned an error, and [onSelected] each time the step becomes
 * the current one, once the step's view exists.
 */
interface Step {

    /** Checks the step's input; null lets the stepper move on, an error keeps it on this step. */
    fun verifyStep(): VerificationError?

    /** Called when this step becomes the current step and its view is ready. */
    fun onSelected()

    /** Called with the error [verifyStep] returned. */
    fun onError(error: VerificationError)
}
