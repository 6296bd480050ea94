package com.stepstone.stepper.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.stepstone.stepper.Step

/**
 * Stand-in for the stepstone stepper library's `AbstractFragmentStepAdapter`, written from the
 * app's calls.
 *
 * A [StepAdapter] whose steps are fragments (each returned by [createStep] must be a [Fragment]).
 * The steps are added to [fragmentManager] in the stepper's container under a tag per position and
 * kept there: the current one is shown and the others hidden, so a step keeps its state when the
 * user comes back to it, and [findStep] finds it again (also after the fragment manager restored
 * them).
 *
 * @param fragmentManager manager that holds the step fragments (a fragment's child manager).
 * @param context context for subclasses.
 */
abstract class AbstractFragmentStepAdapter(
    private val fragmentManager: FragmentManager,
    protected val context: Context
) : StepAdapter {

    /** Fragment waiting for its view before its ready-callback runs, with that callback. */
    private var pending: Pair<Fragment, (Step) -> Unit>? = null

    private val viewCreatedCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            val waiting = pending ?: return
            if (waiting.first === f) {
                pending = null
                fragmentManager.unregisterFragmentLifecycleCallbacks(this)
                waiting.second(f as Step)
            }
        }
    }

    /** Id of the container the steps were last shown in; part of each step's tag. */
    private var containerId: Int = View.NO_ID

    override fun findStep(position: Int): Step? =
        fragmentManager.findFragmentByTag(tagFor(containerId, position)) as? Step

    override fun showStep(container: ViewGroup, position: Int, onReady: (Step) -> Unit) {
        require(position in 0 until getCount()) { "No step at position $position (count ${getCount()})" }
        require(container.id != View.NO_ID) { "The step container needs an id" }
        if (fragmentManager.isDestroyed) return
        containerId = container.id

        val transaction = fragmentManager.beginTransaction()
        val tag = tagFor(containerId, position)
        var fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            val step = createStep(position)
            fragment = step as? Fragment
                ?: throw IllegalArgumentException("createStep($position) must return a Fragment, got ${step.javaClass.name}")
            transaction.add(containerId, fragment, tag)
        } else if (fragment.isHidden) {
            transaction.show(fragment)
        }
        for (other in 0 until getCount()) {
            if (other == position) continue
            val otherFragment = fragmentManager.findFragmentByTag(tagFor(containerId, other))
            if (otherFragment != null && !otherFragment.isHidden) transaction.hide(otherFragment)
        }
        try {
            transaction.commitNowAllowingStateLoss()
        } catch (busy: IllegalStateException) {
            // The manager is in the middle of its own transactions: let it run this one next.
            transaction.commitAllowingStateLoss()
        }

        // A previous step still waiting for its view is no longer wanted.
        if (pending != null) {
            pending = null
            fragmentManager.unregisterFragmentLifecycleCallbacks(viewCreatedCallbacks)
        }
        if (fragment.view != null) {
            onReady(fragment as Step)
        } else {
            pending = fragment to onReady
            fragmentManager.registerFragmentLifecycleCallbacks(viewCreatedCallbacks, false)
        }
    }

    private fun tagFor(containerId: Int, position: Int) = "ms_step:$containerId:$position"
}
