package com.stepstone.stepper.adapter

import android.view.ViewGroup
import com.stepstone.stepper.Step

/**
 * Stand-in for the stepstone stepper library's `StepAdapter`, written from the app's calls.
 *
 * Supplies the steps of a [com.stepstone.stepper.StepperLayout]: how many there are, a new step for
 * a position, the step already made for a position, and showing one step in the layout's container.
 */
interface StepAdapter {

    /** Number of steps. */
    fun getCount(): Int

    /** Makes a new step for [position] (0-based). */
    fun createStep(position: Int): Step

    /** The step already made for [position], or null if none has been made (or it is gone). */
    fun findStep(position: Int): Step?

    /**
     * Shows the step at [position] in [container], hiding the other steps, making the step first
     * if needed. [onReady] is called with the step once its view exists: at once if it already
     * does, otherwise as soon as it has been created.
     */
    fun showStep(container: ViewGroup, position: Int, onReady: (Step) -> Unit)
}
