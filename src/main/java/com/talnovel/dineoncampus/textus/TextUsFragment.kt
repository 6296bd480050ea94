/*
 * Lets the user pick a location that has an SMS number and then opens an SMS app addressed to that
 * number. The location list comes from the host activity's cache and is filtered to entries with a
 * non-null sms_number. Their names are collected in onAttach and shown in a hint spinner. On
 * submit, the chosen spinner text is matched back to a location by name, an analytics event is
 * logged, a loader is shown and an ACTION_SENDTO intent is started. The loader is hidden when that
 * activity returns, or right away if no app can take the intent. The host must be both
 * MainActivity and Cache, and also Cart when mobile transactions are on.
 */
package com.talnovel.dineoncampus.textus

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.main.Cache
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.Location
import com.talnovel.dineoncampus.util.anActivityCanReceiveIntent
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.extensions.HintSpinnerAdapter
import com.talnovel.dineoncampus.util.extensions.initialize

class TextUsFragment : Fragment() {
    companion object {
        const val PAGE_TITLE = "Text Us"
        const val screenName = "Text the school"
        const val INTENT_REQUEST_CODE = 51115
    }

    /**
     * These lazy casts run on first access, so they need an attached host activity of the right
     * type.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }
    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }

    private val mLocations by lazy { (activity as Cache).locations }
    /**
     * This throws if the cache has no location list. The filter keeps the cache's order.
     */
    private val mLocationsWithSms by lazy { mLocations!!.filter { it.sms_number != null } }
    private val mLocationsWithSmsNames: ArrayList<String> = ArrayList()

    private val tracker by lazy { (activity as MainActivity).tracker }

    /**
     * The names are filled here, before onCreateView builds the spinner adapter from this list.
     * They are in the same order as mLocationsWithSms.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        for (location in mLocationsWithSms) {
            mLocationsWithSmsNames.add(location.name)
        }
    }

    private fun trackEvent(event: String, location: Location) {
        // The location must have a status, or the non-null assertion throws before any event is
        // sent.
        val statusString = location.status!!.message
        tracker.trackEvent(
            screenName,
            event,
            bundleOf(
                Analytics.Params.ITEM_NAME to location.name,
                Analytics.Params.ITEM_ID to location.id,
                Analytics.Params.ITEM_STATUS to statusString,
                Analytics.Params.ITEM_TYPE to Location.getLocationType(location)
            )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.location_picker, container, false)

        val pageTitle: TextView = v.findViewById(R.id.pageTitle)
        pageTitle.text = PAGE_TITLE

        val siteName: TextView = v.findViewById(R.id.siteName)
        siteName.text = mSite.name

        // Only a nonzero color tints the header and the submit button. A value of zero leaves the
        // layout's own styling.
        if (mPrimaryColor != 0) {
            v.colorHeader(mPrimaryColor)

            // Change background.
            val btnSubmit = v.findViewById<Button>(R.id.lp_btnSubmit)
            // This relies on the button background being a RippleDrawable with a GradientDrawable
            // layer whose id is border. Any other background makes these casts throw.
            val shape = btnSubmit.background as RippleDrawable
            val circle: GradientDrawable = shape.findDrawableByLayerId(R.id.border) as GradientDrawable
            // The stroke width of 5 is in pixels.
            circle.setStroke(5, mPrimaryColor)

            // Change text color in Button.
            v.findViewById<Button>(R.id.lp_btnSubmit)
                    .setTextColor(mPrimaryColor)
        }

        // Hide the cart button if there's no mobile transactions.
        if (!mSite.mobile_transactions) {
            v.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }

        // The spinner is given the select-location string as its hint, along with the SMS location
        // names.
        v.findViewById<AppCompatSpinner>(R.id.lp_location).apply {
            adapter = HintSpinnerAdapter(
                this@TextUsFragment.context!!, getString(R.string.select_location), mLocationsWithSmsNames)
            initialize(
                getString(R.string.select_location)
            )
        }

        v.findViewById<Button>(R.id.lp_btnSubmit).setOnClickListener {
            showLocation(it)
        }

        return v
    }

    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        // The cast to Cart happens only when mobile transactions are on. The badge is refreshed
        // each time the fragment resumes.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

    private fun showLocation(v: View) {
        // The selected item's text is compared by name. If two locations share a name, the first
        // one wins. Text that matches no location name gives null.
        val location = view!!.findViewById<AppCompatSpinner>(R.id.lp_location).selectedItem.toString()
        val toSend = mLocationsWithSms.firstOrNull { it.name == location }

        if (toSend == null) {
            (activity as? MainActivity)?.longSnackBar("Please select a location.")
        } else {
            trackEvent(Analytics.Events.LOCATION_SELECTED, toSend)
            (activity as MainActivity).showLoader(true)
            val number = toSend.sms_number
            // For example, a number of 5551234 gives the URI smsto:5551234. ACTION_SENDTO with
            // this URI asks for a messaging app addressed to that number.
            val uri = Uri.parse("smsto:$number")
            val intent = Intent(Intent.ACTION_SENDTO, uri)

            // The check is made before launching. If no activity resolves the intent, the loader
            // is turned off again and the user is told why.
            if (anActivityCanReceiveIntent(context!!, intent)) {
                startActivityForResult(intent, INTENT_REQUEST_CODE)
            } else {
                (activity as MainActivity).showLoader(false)
                (activity as? MainActivity)
                    ?.longSnackBar("You have no SMS apps installed and enabled.")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The loader is hidden whatever the result code, so both a sent message and a cancelled
        // one end the wait.
        if (requestCode == INTENT_REQUEST_CODE) {
            (activity as MainActivity).showLoader(false)
        }
    }
}
