package com.tolstykh.textviewrichdrawable

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Stand-in for the textviewrichdrawable library's `TextViewRichDrawable`, written from the app's
 * calls.
 *
 * An [AppCompatTextView] whose compound drawables can be vectors given in XML
 * (`app:drawableStartVector` ...) and can be drawn at a size set in XML
 * (`app:compoundDrawableWidth` / `app:compoundDrawableHeight`); see [RichDrawableHelper]. The app
 * otherwise uses it as a plain text view (text colour, compound drawable tint, clicks).
 */
open class TextViewRichDrawable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        RichDrawableHelper(this).init(context, attrs, defStyleAttr)
    }
}
