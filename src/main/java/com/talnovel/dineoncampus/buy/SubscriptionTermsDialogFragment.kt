/*
 * Shows the meal plan subscription terms in a full-screen dialog styled with the current site's
 * brand color. The site, order form and tracker are read lazily from the hosting activity, which
 * is cast to both MainActivity and Cart, so the host must be both. Accepting the terms reports
 * back to the target fragment through onActivityResult, passing the request code given to
 * newInstance as the result code. Closing or declining only dismisses the dialog and sends nothing
 * back. The fragment must be built through newInstance and given a target fragment before it is
 * shown.
 */
package com.talnovel.dineoncampus.buy

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.Site

class SubscriptionTermsDialogFragment : DialogFragment() {
    /**
     * The request code from newInstance comes back to the target as the result code; the non-null
     * assertion means the fragment needs the arguments that newInstance sets.
     */
    private val sourceTargetCode by lazy { arguments!!.getInt(ARGUMENT_REQUEST_CODE) }
    private val mSite by lazy { (activity as MainActivity).storedSite }
    private val mOrderform by lazy { (activity as Cart).orderForm }
    private val tracker by lazy { (activity as MainActivity).tracker }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BlackTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.buy_subscription_terms, container, false)

        val collegeTitleBar = v.findViewById<LinearLayout>(R.id.subscriptionTermsTitleBar)
        collegeTitleBar.background = ColorDrawable(mSite.brandColorOrBlack)
        // The status bar gets the brand color darkened to 60 percent, so a red channel of 200
        // becomes 120.
        dialog!!.window?.statusBarColor = manipulateColor(mSite.brandColorOrBlack, 0.6F)

        //close button
        val cancel: ImageButton = v.findViewById(R.id.subscriptionTermsDialogClose)
        cancel.setOnClickListener{dialog!!.dismiss()}

        val terms: TextView = v.findViewById(R.id.subscriptionTerms)
        // The order form's settings must be non-null here, or the dialog fails while building its
        // view.
        terms.text = mOrderform.orderFormSettings!!.subscription_terms

        //accept-terms button
        val accept: Button = v.findViewById(R.id.subscriptionTermsAcceptButton)
        // MULTIPLY tints the button's existing background drawable with the brand color rather
        // than replacing it.
        accept.background.setColorFilter(mSite.brandColorOrBlack, PorterDuff.Mode.MULTIPLY)
        accept.setOnClickListener{acceptTerms()}

        //cancel-terms button
        val decline: Button = v.findViewById(R.id.subscriptionTermsCancelButton)
        decline.setOnClickListener{dialog!!.dismiss()}

        return v
    }

    override fun onResume() {
        super.onResume()
        // The screen is tracked on every resume, not only the first time the dialog appears.
        tracker.trackScreen(screenName)
    }

    private fun acceptTerms() {
        val target = targetFragment
        // The target receives its own target request code, the stored code in the result-code
        // slot, and no Intent data.
        target!!.onActivityResult(targetRequestCode, sourceTargetCode, null)
        dialog!!.dismiss()
    }

    /**
     * Each RGB channel is scaled by the factor and capped at 255, and alpha is kept, so factor 0.6
     * turns (200, 100, 50) into (120, 60, 30).
     */
    private fun manipulateColor(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255))
    }

    companion object {
        private const val screenName: String = "Meal plan subscription terms"
        private const val ARGUMENT_REQUEST_CODE: String = "target_request_code"

        /** Creates the [DialogFragment] that shows the meal plan subscription terms. */
        fun newInstance(requestCode: Int): SubscriptionTermsDialogFragment {
            val args = Bundle()
            args.putInt(ARGUMENT_REQUEST_CODE, requestCode)
            val f = SubscriptionTermsDialogFragment()
            f.arguments = args
            return f
        }
    }
}
