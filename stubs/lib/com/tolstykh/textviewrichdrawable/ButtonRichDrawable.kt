package com.tolstykh.textviewrichdrawable

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.talnovel.dineoncampus.R

/**
 * Stand-in for the textviewrichdrawable library's `ButtonRichDrawable`, written from the app's
 * calls.
 *
 * An [AppCompatButton] with the same compound drawable attributes as [TextViewRichDrawable]
 * (vectors from XML, size from XML); see [RichDrawableHelper]. The app uses it as a plain button.
 */
open class ButtonRichDrawable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        RichDrawableHelper(this).init(context, attrs, defStyleAttr)
    }
}
