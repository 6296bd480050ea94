/*
 * Shows a page whose title and body come from two string resource ids, rendered as HTML below a
 * header styled from the activity's stored site. newInstance packs the two ids into the argument
 * Bundle, and onCreateView reads them back with getInt, so the fragment has to be created through
 * newInstance. The site and the tracker are read lazily from the host activity, which must
 * therefore be a MainActivity. When the site has mobile transactions enabled, the host must also
 * implement Cart.
 */
package com.talnovel.dineoncampus.main

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R

class TermsOfUseFragment : Fragment() {

    /**
     * Resolved on first access, which happens only after the fragment is attached; the cast throws
     * if the host is not a MainActivity.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }
    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }
    private val tracker by lazy { (activity as MainActivity).tracker }

    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        // The cast to Cart is made only when mobile transactions are enabled.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.terms_of_use, container, false)

		val pageTitle = view.findViewById<TextView>(R.id.pageTitle)
		val pageText  = view.findViewById<TextView>(R.id.pageText)
		// Without a Bundle the !! throws; when a key is missing, getInt returns 0 and getString
		// then fails to find resource 0.
		val title = getString(arguments!!.getInt(ARGUMENT_TITLE))
		val formattedText = getString(arguments!!.getInt(ARGUMENT_BODY_TEXT))

		val header = view.findViewById<LinearLayout>(R.id.header)
		val headerSeparator = header.findViewById<View>(R.id.headerSeparator)
        // A color of 0 leaves the layout's own separator background in place.
        if (mPrimaryColor != 0) headerSeparator.background = ColorDrawable(mPrimaryColor)

		val headerTitle = header.findViewById<TextView>(R.id.headerTitle)
		headerTitle.setText(mSite.name)

		if (!mSite.mobile_transactions) {
	 		(header.findViewById<View>(R.id.cartButton) as ConstraintLayout)
				 .visibility = View.GONE
		 }

		// Android N and later use FROM_HTML_MODE_LEGACY; older versions fall back to the
		// deprecated one-argument fromHtml.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			pageTitle.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
			pageText.text = Html.fromHtml(formattedText, Html.FROM_HTML_MODE_LEGACY)
		} else {
			@Suppress("DEPRECATION")
			pageTitle.text = Html.fromHtml(title)
			@Suppress("DEPRECATION")
			pageText.text = Html.fromHtml(formattedText)
		}
		return view
	}

	companion object {

		const val screenName = "Terms of use"

		private const val ARGUMENT_TITLE = "title"
		private const val ARGUMENT_BODY_TEXT = "bodyText"

		fun newInstance(panelTitle: Int, panelBodyText: Int): TermsOfUseFragment{
			val arguments = Bundle().also {
				it.putInt(ARGUMENT_TITLE, panelTitle)
				it.putInt(ARGUMENT_BODY_TEXT, panelBodyText)
			}
			return TermsOfUseFragment().apply {
			    setArguments(arguments)
            }
		}
	}
}
