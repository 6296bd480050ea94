package com.stepstone.stepper

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.stepstone.stepper.adapter.StepAdapter
import com.stepstone.stepper.internal.widget.ColorableProgressBar
import com.talnovel.dineoncampus.R

/**
 * Stand-in for the stepstone stepper library's `StepperLayout`, written from the app's calls.
 *
 * A vertical layout that shows one step of a multi-step form at a time: a container
 * (`R.id.ms_stepPager`) holding the current step's fragment, an overlay with an indeterminate
 * progress bar (`R.id.ms_stepPagerProgressBar`) for [showProgress], and a bottom navigation with
 * back, next and complete buttons around a [ColorableProgressBar] (`R.id.ms_stepProgressBar`) that
 * shows how far the user is.
 *
 * Next and complete first call the current step's [Step.verifyStep]; an error goes to
 * [Step.onError] and [StepperListener.onError] and the layout stays put. A verified [BlockingStep]
 * gets the click with a callback and decides when to move; another step moves at once (complete
 * reports [StepperListener.onCompleted]). Back does not verify; a [BlockingStep] gets it with a
 * callback, and going back from the first step reports [StepperListener.onReturn]. Each step that
 * becomes current gets [Step.onSelected] once its view exists, and the listener
 * [StepperListener.onStepSelected].
 *
 * XML attributes (declare-styleable `StepperLayout` in stubs/res): `ms_stepperType`
 * (`progress_bar` or `none`), `ms_backButtonColor`, `ms_nextButtonColor`, `ms_completeButtonColor`,
 * `ms_backButtonText`, `ms_nextButtonText`, `ms_completeButtonText`,
 * `ms_showBackButtonOnFirstStep`, `ms_showBottomNavigation`.
 */
class StepperLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Hears what happens in the stepper. */
    interface StepperListener {

        /** The last step verified and completed; [completeButton] is the button that was clicked. */
        fun onCompleted(completeButton: View)

        /** The current step did not verify. */
        fun onError(verificationError: VerificationError)

        /** The step at [newStepPosition] became the current step. */
        fun onStepSelected(newStepPosition: Int)

        /** The user went back from the first step. */
        fun onReturn()
    }

    /** Given to [BlockingStep.onNextClicked]: moves on from the step it was made for. */
    inner class OnNextClickedCallback internal constructor(private val fromPosition: Int) {

        /** The layout this callback belongs to. */
        val stepperLayout: StepperLayout
            get() = this@StepperLayout

        /** Moves to the next step, if the layout is still on the step this callback was made for. */
        fun goToNextStep() {
            if (currentPosition == fromPosition) moveToStep(fromPosition + 1)
        }
    }

    /** Given to [BlockingStep.onBackClicked]: moves back from the step it was made for. */
    inner class OnBackClickedCallback internal constructor(private val fromPosition: Int) {

        /** The layout this callback belongs to. */
        val stepperLayout: StepperLayout
            get() = this@StepperLayout

        /**
         * Moves to the previous step (from the first step: reports [StepperListener.onReturn]), if
         * the layout is still on the step this callback was made for.
         */
        fun goToPrevStep() {
            if (currentPosition == fromPosition) goBackFrom(fromPosition)
        }
    }

    /** Given to [BlockingStep.onCompleteClicked]: completes the stepper. */
    inner class OnCompleteClickedCallback internal constructor(private val fromPosition: Int) {

        /** The layout this callback belongs to. */
        val stepperLayout: StepperLayout
            get() = this@StepperLayout

        /** Reports [StepperListener.onCompleted], if the layout is still on the step this callback was made for. */
        fun complete() {
            if (currentPosition == fromPosition) listener?.onCompleted(completeButton)
        }
    }

    private val stepContainer: FrameLayout
    private val overlay: View
    private val pagerProgressBar: ProgressBar
    private val pagerProgressMessage: TextView
    private val bottomNavigation: View
    private val bottomNavigationDivider: View
    private val backButton: TextView
    private val nextButton: TextView
    private val completeButton: TextView
    private val stepProgressBar: ColorableProgressBar

    private var stepAdapter: StepAdapter? = null
    private var currentPosition = 0
    private var inProgress = false
    private var showStepProgressBar = true

    /** Hears completion, errors, step changes and returns; null for none. */
    var listener: StepperListener? = null

    /** Whether the back button shows on the first step too (back from there reports [StepperListener.onReturn]). */
    var showBackButtonOnFirstStep: Boolean = false
        set(value) {
            field = value
            updateNavigation()
        }

    /** The adapter supplying the steps; set it with [setAdapter]. */
    val adapter: StepAdapter
        get() = stepAdapter ?: throw IllegalStateException("No adapter has been set on this StepperLayout")

    /** Position (0-based) of the step shown; change it with [setCurrentStepPosition]. */
    val currentStepPosition: Int
        get() = currentPosition

    /** True between [showProgress] and [hideProgress]. */
    val isInProgress: Boolean
        get() = inProgress

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.ms_stepper_layout, this, true)
        stepContainer = part(R.id.ms_stepPager)
        overlay = part(R.id.ms_stepPagerOverlay)
        pagerProgressBar = part(R.id.ms_stepPagerProgressBar)
        pagerProgressMessage = part(R.id.ms_stepPagerProgressMessage)
        bottomNavigation = part(R.id.ms_bottomNavigation)
        bottomNavigationDivider = part(R.id.ms_bottomNavigationDivider)
        backButton = part(R.id.ms_stepPrevButton)
        nextButton = part(R.id.ms_stepNextButton)
        completeButton = part(R.id.ms_stepCompleteButton)
        stepProgressBar = part(R.id.ms_stepProgressBar)

        val a = context.obtainStyledAttributes(attrs, R.styleable.StepperLayout, defStyleAttr, 0)
        try {
            showStepProgressBar = a.getInt(R.styleable.StepperLayout_ms_stepperType, TYPE_PROGRESS_BAR) == TYPE_PROGRESS_BAR
            a.getColorStateList(R.styleable.StepperLayout_ms_backButtonColor)?.let { backButton.setTextColor(it) }
            a.getColorStateList(R.styleable.StepperLayout_ms_nextButtonColor)?.let { nextButton.setTextColor(it) }
            a.getColorStateList(R.styleable.StepperLayout_ms_completeButtonColor)?.let { completeButton.setTextColor(it) }
            a.getText(R.styleable.StepperLayout_ms_backButtonText)?.let { backButton.text = it }
            a.getText(R.styleable.StepperLayout_ms_nextButtonText)?.let { nextButton.text = it }
            a.getText(R.styleable.StepperLayout_ms_completeButtonText)?.let { completeButton.text = it }
            showBackButtonOnFirstStep = a.getBoolean(R.styleable.StepperLayout_ms_showBackButtonOnFirstStep, false)
            if (!a.getBoolean(R.styleable.StepperLayout_ms_showBottomNavigation, true)) {
                bottomNavigation.visibility = GONE
                bottomNavigationDivider.visibility = GONE
            }
        } finally {
            a.recycle()
        }

        backButton.setOnClickListener { onBackClicked() }
        nextButton.setOnClickListener { onNextClicked() }
        completeButton.setOnClickListener { onCompleteClicked() }
        updateNavigation()
    }

    /** The view [id] of the stepper's own layout. */
    private fun <T : View> part(id: Int): T =
        findViewById(id) ?: throw IllegalStateException("The stepper layout lacks ${resources.getResourceEntryName(id)}")

    /**
     * Sets the adapter that supplies the steps and shows its first step (null clears the stepper).
     */
    fun setAdapter(adapter: StepAdapter?) {
        stepAdapter = adapter
        currentPosition = 0
        hideProgress()
        if (adapter != null && adapter.getCount() > 0) moveToStep(0) else updateNavigation()
    }

    /**
     * Shows the step at [position] at once, without verifying the current step; the step gets
     * [Step.onSelected]. A position outside the adapter's steps is ignored.
     */
    fun setCurrentStepPosition(position: Int) {
        moveToStep(position)
    }

    /** Colour of the back button's text. */
    fun setBackButtonColor(color: Int) = backButton.setTextColor(color)

    /** Colour of the next button's text. */
    fun setNextButtonColor(color: Int) = nextButton.setTextColor(color)

    /** Colour of the complete button's text. */
    fun setCompleteButtonColor(color: Int) = completeButton.setTextColor(color)

    /**
     * Covers the current step with an indeterminate progress bar and [progressMessage] (none when
     * empty) and disables the navigation buttons until [hideProgress].
     */
    fun showProgress(progressMessage: String) {
        inProgress = true
        pagerProgressMessage.text = progressMessage
        pagerProgressMessage.visibility = if (progressMessage.isEmpty()) GONE else VISIBLE
        overlay.visibility = VISIBLE
        setButtonsEnabled(false)
    }

    /** Removes what [showProgress] put up and enables the navigation buttons again. */
    fun hideProgress() {
        inProgress = false
        overlay.visibility = GONE
        setButtonsEnabled(true)
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        backButton.isEnabled = enabled
        nextButton.isEnabled = enabled
        completeButton.isEnabled = enabled
    }

    private fun currentStep(): Step? = stepAdapter?.findStep(currentPosition)

    private fun onNextClicked() {
        if (inProgress) return
        val step = currentStep() ?: return
        if (!verify(step)) return
        if (step is BlockingStep) step.onNextClicked(OnNextClickedCallback(currentPosition))
        else moveToStep(currentPosition + 1)
    }

    private fun onCompleteClicked() {
        if (inProgress) return
        val step = currentStep() ?: return
        if (!verify(step)) return
        if (step is BlockingStep) step.onCompleteClicked(OnCompleteClickedCallback(currentPosition))
        else listener?.onCompleted(completeButton)
    }

    private fun onBackClicked() {
        if (inProgress) return
        val step = currentStep()
        if (step is BlockingStep) step.onBackClicked(OnBackClickedCallback(currentPosition))
        else goBackFrom(currentPosition)
    }

    /** Runs the step's check; on an error tells the step and the listener and returns false. */
    private fun verify(step: Step): Boolean {
        val error = step.verifyStep() ?: return true
        step.onError(error)
        listener?.onError(error)
        return false
    }

    private fun goBackFrom(position: Int) {
        if (position <= 0) listener?.onReturn() else moveToStep(position - 1)
    }

    private fun moveToStep(position: Int) {
        val adapter = stepAdapter ?: return
        if (position !in 0 until adapter.getCount()) return
        currentPosition = position
        updateNavigation()
        adapter.showStep(stepContainer, position) { step ->
            if (stepAdapter === adapter && currentPosition == position) step.onSelected()
        }
        listener?.onStepSelected(position)
    }

    private fun updateNavigation() {
        val count = stepAdapter?.getCount() ?: 0
        val last = count == 0 || currentPosition >= count - 1
        backButton.visibility = if (count > 0 && (currentPosition > 0 || showBackButtonOnFirstStep)) VISIBLE else INVISIBLE
        nextButton.visibility = if (last) GONE else VISIBLE
        completeButton.visibility = if (last && count > 0) VISIBLE else GONE
        stepProgressBar.visibility = if (showStepProgressBar && count > 0) VISIBLE else INVISIBLE
        stepProgressBar.max = maxOf(count, 1)
        stepProgressBar.progress = if (count == 0) 0 else currentPosition + 1
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()).also { it.position = currentPosition }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        if (state.position != currentPosition) moveToStep(state.position)
    }

    /** The current position, kept across the view's recreation. */
    private class SavedState : BaseSavedState {
        var position = 0

        constructor(superState: Parcelable?) : super(superState)

        constructor(source: Parcel) : super(source) {
            position = source.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(position)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(source)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    private companion object {
        /** Values of the `ms_stepperType` attribute. */
        const val TYPE_PROGRESS_BAR = 0
    }
}
