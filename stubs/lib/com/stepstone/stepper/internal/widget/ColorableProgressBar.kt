package com.stepstone.stepper.internal.widget

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.talnovel.dineoncampus.R

/**
 * Stand-in for the stepstone stepper library's `ColorableProgressBar`, written from the app's calls.
 *
 * The horizontal bar in a [com.stepstone.stepper.StepperLayout]'s bottom navigation that shows how
 * far the user is through the steps. Its progress drawable is a [LayerDrawable] with an
 * `android.R.id.background` layer and a clipped `android.R.id.progress` layer, so callers can
 * recolour either layer (the app looks up the progress layer and puts a colour filter on it).
 */
class ColorableProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private val backgroundLayer = GradientDrawable().apply {
        cornerRadius = resources.getDimension(R.dimen.ms_stepProgressBarHeight) / 2
        setColor(ContextCompat.getColor(context, R.color.ms_stepProgressBarBackgroundColor))
    }

    private val progressLayer = GradientDrawable().apply {
        cornerRadius = resources.getDimension(R.dimen.ms_stepProgressBarHeight) / 2
        setColor(ContextCompat.getColor(context, R.color.ms_stepProgressBarProgressColor))
    }

    init {
        isIndeterminate = false
        val layers = LayerDrawable(
            arrayOf(backgroundLayer, ClipDrawable(progressLayer, Gravity.START, ClipDrawable.HORIZONTAL))
        )
        layers.setId(0, android.R.id.background)
        layers.setId(1, android.R.id.progress)
        progressDrawable = layers
    }
}
