package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.transition.TransitionSet
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.talnovel.dineoncampus.R

/**
 * Stand-in for the `BottomNavigationViewEx` library, written from the app's calls.
 *
 * A material [BottomNavigationView] (1.2.1) with switches for the bar's shifting behaviour and
 * selection animation and setters for the label text sizes:
 * - [enableShiftingMode]: off shows every item's label (items of equal width), on shows only the
 *   selected item's label;
 * - [enableItemShiftingMode]: the horizontal shift of items when the selection changes;
 * - [enableAnimation]: the animated change of selection (the menu view's transition and the label
 *   scaling);
 * - [setSmallTextSize] / [setLargeTextSize]: label size of unselected / selected items, in sp.
 *
 * The settings are applied to the item views that exist, and again after [inflateMenu] builds new
 * ones.
 */
class BottomNavigationViewEx @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.bottomNavigationStyle
) : BottomNavigationView(context, attrs, defStyleAttr) {

    /** False while the superclass constructor runs (it may inflate the menu before these fields exist). */
    private var ready = false
    private var animationEnabled = true
    private var smallTextSizeSp: Float? = null
    private var largeTextSizeSp: Float? = null

    /** Duration the menu view's transition had before [enableAnimation] turned it off. */
    private var defaultTransitionDuration: Long? = null

    init {
        ready = true
    }

    /** Shows every item's label (off) or only the selected item's label (on). */
    fun enableShiftingMode(enable: Boolean) {
        labelVisibilityMode = if (enable) LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
        else LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }

    /** Turns the horizontal shifting of items on selection on or off. */
    fun enableItemShiftingMode(enable: Boolean) {
        isItemHorizontalTranslationEnabled = enable
    }

    /** Turns the animated change of selection (transition and label scaling) on or off. */
    fun enableAnimation(enable: Boolean) {
        animationEnabled = enable
        applyAnimation()
        applyLabelSizes()
    }

    /** Sets the label size of unselected items, in sp. */
    fun setSmallTextSize(sp: Float) {
        smallTextSizeSp = sp
        applyLabelSizes()
    }

    /** Sets the label size of the selected item, in sp. */
    fun setLargeTextSize(sp: Float) {
        largeTextSizeSp = sp
        applyLabelSizes()
    }

    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        if (!ready) return
        applyAnimation()
        applyLabelSizes()
    }

    private fun menuView(): BottomNavigationMenuView? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is BottomNavigationMenuView) return child
        }
        return null
    }

    private fun itemViews(): List<BottomNavigationItemView> {
        val menuView = menuView() ?: return emptyList()
        return (0 until menuView.childCount).mapNotNull { menuView.getChildAt(it) as? BottomNavigationItemView }
    }

    /** Sets the duration of the menu view's selection transition to 0, or back to what it was. */
    private fun applyAnimation() {
        val menuView = menuView() ?: return
        val transition = try {
            BottomNavigationMenuView::class.java.getDeclaredField("set")
                .apply { isAccessible = true }
                .get(menuView) as? TransitionSet
        } catch (e: ReflectiveOperationException) {
            null
        } ?: return
        if (defaultTransitionDuration == null) defaultTransitionDuration = transition.duration
        transition.duration = if (animationEnabled) defaultTransitionDuration!! else 0L
    }

    /**
     * Puts the chosen sizes on each item's small and large label. With animation off the selected
     * label takes the small size too, so nothing scales. The item's scale factors are then
     * recomputed from the new sizes.
     */
    private fun applyLabelSizes() {
        for (item in itemViews()) {
            val small = item.findViewById<TextView>(R.id.smallLabel) ?: continue
            val large = item.findViewById<TextView>(R.id.largeLabel) ?: continue
            smallTextSizeSp?.let { small.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
            val largeSp = if (animationEnabled) largeTextSizeSp else (largeTextSizeSp ?: smallTextSizeSp)
            largeSp?.let { large.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
            if (!animationEnabled && largeTextSizeSp == null && smallTextSizeSp == null) {
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.textSize)
            }
            recalculateScaleFactors(item, small.textSize, large.textSize)
            item.requestLayout()
        }
    }

    private fun recalculateScaleFactors(item: View, smallPx: Float, largePx: Float) {
        try {
            BottomNavigationItemView::class.java
                .getDeclaredMethod("calculateTextScaleFactors", Float::class.javaPrimitiveType, Float::class.javaPrimitiveType)
                .apply { isAccessible = true }
                .invoke(item, smallPx, largePx)
        } catch (e: ReflectiveOperationException) {
            // The visible label already has its size; only the scaling of the hidden one is left stale.
        }
    }
}
