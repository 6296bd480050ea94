package com.stepstone.stepper

/**
 * Stand-in for the stepstone stepper library's `BlockingStep`, written from the app's calls.
 *
 * A [Step] that decides itself when the stepper moves: after the step verified, the layout hands
 * the next/complete click to the step with a callback, and the move happens only when the step
 * calls that callback (for example after a server check). Back clicks are handed over the same way,
 * without verification.
 */
interface BlockingStep : Step {

    /** The next button was clicked and the step verified; call [StepperLayout.OnNextClickedCallback.goToNextStep] to move on. */
    fun onNextClicked(callback: StepperLayout.OnNextClickedCallback)

    /** The complete button was clicked and the step verified; call [StepperLayout.OnCompleteClickedCallback.complete] to finish. */
    fun onCompleteClicked(callback: StepperLayout.OnCompleteClickedCallback)

    /** The back button was clicked; call [StepperLayout.OnBackClickedCallback.goToPrevStep] to go back. */
    fun onBackClicked(callback: StepperLayout.OnBackClickedCallback)
}
