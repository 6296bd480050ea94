/*
 * Builds the nutrition disclaimer screen: onCreateView inflates the layout, fills the title and
 * site name, then uses the site flags to pick one of two icon sets and fills each label with a
 * bold heading followed by definition text from getMenuDefinitions. The site and the analytics
 * tracker are read lazily from the hosting MainActivity, so the fragment must be attached before
 * either is used. onResume reports the screen to analytics and refreshes the cart badge when the
 * site allows mobile transactions.
 */
package com.talnovel.dineoncampus.menu

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.getMenuDefinitions

class NutritionDisclaimerFragment : Fragment() {
    /**
     * Resolved on first access and then cached for the fragment's lifetime, so a later change to
     * storedSite on the activity is not seen here; the cast requires the host to be a
     * MainActivity.
     */
    val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }

    private val tracker: Analytics by lazy {
        (activity as MainActivity).tracker
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.nutrition_disclaimer, container, false)
        val header: TextView = view.findViewById(R.id.pageTitle)
        header.text = PAGE_TITLE
        val siteName: TextView = view.findViewById(R.id.siteName)
        siteName.text = mSite.name
        // A brand color of zero skips colorHeader and leaves the layout's default header colors.
        if (mSite.brandColorOrBlack != 0) {
            colorHeader(view, mSite.brandColorOrBlack)
        }
        // GONE removes the cart button from the layout, not just from view; onResume checks the
        // same flag before it touches the cart badge.
        if (!mSite.mobile_transactions) {
            view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }
        context.let {
            val menuDefinitions = getMenuDefinitions(it!!)
            // Only one of the two balanced rows is shown: the old icon set shows textView2 with
            // the Balanced text and hides the Protein row (textView11, imageView7), and the new
            // set does the reverse and also swaps the three diet icons for their new drawables.
            if (!mSite.howGoodIconsNew) {
                // Have Balanced icon(s)
                val balanced = SpannableStringBuilder(
                    "Balanced\n" + menuDefinitions!!.menu_label_balanced
                )
                // Bolds only the heading: "Balanced" has 8 characters, so the span covers indices
                // 0 to 7 and stops at the newline; with INCLUSIVE_EXCLUSIVE, text inserted at
                // index 0 would also turn bold but text after the heading would not.
                balanced.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    BALANCED_BOLD_LENGTH,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                val textView2: TextView = view.findViewById(R.id.textView2)
                textView2.text = SpannableString(balanced)

                // Hide New Balanced string
                val textView11: TextView = view.findViewById(R.id.textView11)
                textView11.visibility = View.GONE

                // Hide New Balanced icon
                val imageView: ImageView = view.findViewById(R.id.imageView7)
                imageView.visibility = View.GONE
            } else {
                // Hide Balanced string
                val textView2: TextView = view.findViewById(R.id.textView2)
                textView2.visibility = View.GONE

                // Hide Balanced icon
                val imageView: ImageView = view.findViewById(R.id.imageView)
                imageView.visibility = View.GONE

                // Set new icons
                val vegetarianIcon: ImageView = view.findViewById(R.id.imageView2)
                vegetarianIcon.setImageResource(R.drawable.icon_vegetarian_new)
                val veganIcon: ImageView = view.findViewById(R.id.imageView3)
                veganIcon.setImageResource(R.drawable.icon_vegan_new)
                val glutenIcon: ImageView = view.findViewById(R.id.imageView4)
                glutenIcon.setImageResource(R.drawable.icon_gluten_new)

                // Have New Balanced string
                val textView11: TextView = view.findViewById(R.id.textView11)
                val newBalanced = SpannableStringBuilder(
                    "Protein\n" + menuDefinitions!!.menu_label_protein
                )
                // The length 7 matches "Protein", so only that word is bold and the definition
                // after the newline keeps normal weight.
                newBalanced.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    NEW_BALANCED_BOLD_LENGTH,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                textView11.text = SpannableString(newBalanced)
            }

            // Have Vegetarian icon
            val vegetarian = SpannableStringBuilder(
                "Vegetarian\n" + menuDefinitions!!.menu_label_vegetarian
            )
            // Each bold length constant must equal its heading's length ("Vegetarian" 10, "Vegan"
            // 5, "Gluten" 6); if a heading is renamed without updating its constant, the bold
            // either stops short or runs into the definition text.
            vegetarian.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                VEGETARIAN_BOLD_LENGTH,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val textView5: TextView = view.findViewById(R.id.textView5)
            textView5.text = SpannableString(vegetarian)

            // Have Vegan icon
            val vegan = SpannableStringBuilder(
                "Vegan\n" + menuDefinitions.menu_label_vegan
            )
            vegan.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                VEGAN_BOLD_LENGTH,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val textView6: TextView = view.findViewById(R.id.textView6)
            textView6.text = SpannableString(vegan)

            // Have Gluten Free icon
            val glutenFree = SpannableStringBuilder(
                "Gluten\n" + menuDefinitions.menu_label_avoiding_gluten
            )
            glutenFree.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                GLUTEN_FREE_BOLD_LENGTH,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val textView7: TextView = view.findViewById(R.id.textView7)
            textView7.text = SpannableString(glutenFree)

            // Climate Friendly Option
            if ((mSite.howGoodIconsNew) && (mSite.howGoodIcons)) {
                // Have Planet Friendly icon
                val planetFriendly = SpannableStringBuilder(
                    "Climate Friendly\n" + menuDefinitions.menu_label_climate_friendly
                )
                // The length 16 covers "Climate Friendly" including the space between the two
                // words.
                planetFriendly.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    CLIMATE_FRIENDLY_BOLD_LENGTH,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                val textView12: TextView = view.findViewById(R.id.textView12)
                textView12.text = SpannableString(planetFriendly)
            } else {
                // Hide Climate Friendly disclaimer and string
                val textView12: TextView = view.findViewById(R.id.textView12)
                textView12.visibility = View.GONE
                val imageView8: ImageView = view.findViewById(R.id.imageView8)
                imageView8.visibility = View.GONE
            }

            // Nutrition disclaimer copy
            val disclaimer: TextView = view.findViewById(R.id.textView8)
            disclaimer.text = menuDefinitions.menu_nutrition_disclaimer
        }
        return view
    }

    /**
     * Runs each time the screen returns to the foreground, so the screen is tracked on every
     * visit, not once per creation.
     */
    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        // When the site allows mobile transactions, the host activity must also implement Cart, or
        // this cast throws.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

    companion object {
        const val PAGE_TITLE = "Nutrition Disclaimer"
        const val screenName = "Nutritional disclaimer"

        // Bolded string length
        private const val BALANCED_BOLD_LENGTH = 8
        private const val NEW_BALANCED_BOLD_LENGTH = 7
        private const val VEGETARIAN_BOLD_LENGTH = 10
        private const val VEGAN_BOLD_LENGTH = 5
        private const val GLUTEN_FREE_BOLD_LENGTH = 6
        private const val CLIMATE_FRIENDLY_BOLD_LENGTH = 16
    }
}
