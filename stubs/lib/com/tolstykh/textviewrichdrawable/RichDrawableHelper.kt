package com.tolstykh.textviewrichdrawable

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.talnovel.dineoncampus.R

/**
 * Part of the stand-in for the textviewrichdrawable library, written from the app's calls: the
 * work shared by [TextViewRichDrawable] and [ButtonRichDrawable].
 *
 * Reads the declare-styleable `TextViewRichDrawable` (stubs/res): `drawableStartVector`,
 * `drawableTopVector`, `drawableEndVector`, `drawableBottomVector` (drawables, vectors included,
 * loaded through AppCompat and set as compound drawables) and `compoundDrawableWidth` /
 * `compoundDrawableHeight` (the size every compound drawable is drawn at; with only one of them
 * given the other follows the drawable's aspect ratio).
 */
internal class RichDrawableHelper(private val view: TextView) {

    private var drawableWidth = UNDEFINED
    private var drawableHeight = UNDEFINED

    /** Reads the attributes and puts the drawables, sized, on the view. */
    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextViewRichDrawable, defStyleAttr, 0)
        val start: Drawable?
        val top: Drawable?
        val end: Drawable?
        val bottom: Drawable?
        try {
            drawableWidth = a.getDimensionPixelSize(R.styleable.TextViewRichDrawable_compoundDrawableWidth, UNDEFINED)
            drawableHeight = a.getDimensionPixelSize(R.styleable.TextViewRichDrawable_compoundDrawableHeight, UNDEFINED)
            fun drawable(index: Int): Drawable? =
                a.getResourceId(index, 0).takeIf { it != 0 }?.let { AppCompatResources.getDrawable(context, it) }
            start = drawable(R.styleable.TextViewRichDrawable_drawableStartVector)
            top = drawable(R.styleable.TextViewRichDrawable_drawableTopVector)
            end = drawable(R.styleable.TextViewRichDrawable_drawableEndVector)
            bottom = drawable(R.styleable.TextViewRichDrawable_drawableBottomVector)
        } finally {
            a.recycle()
        }
        if (start != null || top != null || end != null || bottom != null) {
            val current = currentDrawables()
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                start ?: current[0], top ?: current[1], end ?: current[2], bottom ?: current[3]
            )
        }
        resizeDrawables()
    }

    /** Start, top, end, bottom drawables, whether they were set as relative or as left/right ones. */
    private fun currentDrawables(): Array<Drawable?> {
        val relative = view.compoundDrawablesRelative
        val absolute = view.compoundDrawables
        return arrayOf(relative[0] ?: absolute[0], relative[1], relative[2] ?: absolute[2], relative[3])
    }

    private fun resizeDrawables() {
        if (drawableWidth == UNDEFINED && drawableHeight == UNDEFINED) return
        val relative = view.compoundDrawablesRelative
        val useRelative = relative[0] != null || relative[2] != null
        val drawables = if (useRelative) relative else view.compoundDrawables
        drawables.forEach { it?.let(::sizeDrawable) }
        if (useRelative) view.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
        else view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    private fun sizeDrawable(drawable: Drawable) {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        val hasRatio = intrinsicWidth > 0 && intrinsicHeight > 0
        val width: Int
        val height: Int
        when {
            drawableWidth != UNDEFINED && drawableHeight != UNDEFINED -> {
                width = drawableWidth
                height = drawableHeight
            }
            drawableWidth != UNDEFINED -> {
                width = drawableWidth
                height = if (hasRatio) drawableWidth * intrinsicHeight / intrinsicWidth else drawableWidth
            }
            else -> {
                height = drawableHeight
                width = if (hasRatio) drawableHeight * intrinsicWidth / intrinsicHeight else drawableHeight
            }
        }
        drawable.setBounds(0, 0, width, height)
    }

    companion object {
        /** No size given. */
        const val UNDEFINED = -1
    }
}
