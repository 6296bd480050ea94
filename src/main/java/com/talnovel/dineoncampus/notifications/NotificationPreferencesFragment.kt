/*
 * Shows a screen where the signed-in user turns allergen alerts and food insecurity messages on or
 * off for the current site. onCreateView reads the user and site from the hosting MainActivity and
 * hides or dims each section by the site's and the user's feature flags. It then checks each
 * segmented toggle from the user's stored values and attaches listeners. Each listener sends the
 * new choice through RestAPI and, on success, stores the returned customer back in the activity;
 * on failure it flips the local flag and re-checks the previous button. A pending flag per
 * preference blocks a second request while one is outstanding, and the helpers post their UI work
 * through runOnUiThread.
 */
package com.talnovel.dineoncampus.notifications

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.shopify.promises.Promise
import info.hoang8f.android.segmented.SegmentedGroup

/**
 * Class that will allow users to enable/disable allergen alerts & food insecurity messages
 */
class NotificationPreferencesFragment : Fragment() {

    /**
     * Resolved on first use, so it depends on mSite and therefore on the fragment already being
     * attached to a MainActivity.
     */
    private val mPrimaryColor: Int by lazy { mSite.brandColorOrBlack }
    /**
     * While true, the allergen listener ignores checked changes, so no second update request
     * starts before the current one completes.
     */
    internal var allergenPending: Boolean = false
    internal var foodInsecurityPending: Boolean = false
    internal var mUser: AuthenticatedUser? = null
    /**
     * Read once in onCreateView so saveUpdatedUser can pass the same Facebook status back when
     * storing the refreshed user.
     */
    private var mUserFacebookStatus: Boolean = false
    internal val docApi: RestAPI by lazy { RestAPI(getString(R.string.DOC_API)) }
    internal val tracker: Analytics by lazy { (activity as MainActivity).tracker }
    internal val mSite: Site by lazy { (activity as MainActivity).storedSite }
    private var mHandler: Handler = Handler()
    /**
     * Current local value of each preference. It is seeded from mUser, overwritten by a listener
     * before its request, and inverted again if that request fails.
     */
    internal var notifyFoodInsecurity: Boolean = false
    internal var notifyAllergen: Boolean = false


    companion object {
        /**
         * Screen name sent to Analytics.trackScreen in onResume.
         */
        const val screenName = "Notification preferences"

        fun newInstance(): NotificationPreferencesFragment {
            return NotificationPreferencesFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.notification_preferences, container, false)

        // Color the header with the site's brand color
        colorHeader(view, mPrimaryColor)

        // Set header for Notification Preferences screen
        val layout = view.findViewById(R.id.header) as LinearLayout
        (layout.findViewById(R.id.siteName) as TextView).text = mSite.name
        (layout.findViewById(R.id.pageTitle) as TextView).text = getString(R.string.notification_preferences)
        // The cart button only shows when the site allows mobile transactions; onResume updates
        // the cart badge under the same condition.
        if (!mSite.mobile_transactions) {
            view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }

        // getUser uses !!, so this throws when the activity has no authenticated user; the later
        // mUser!! calls rely on this having succeeded.
        mUser = getUser()
        mUserFacebookStatus = getUserFacebookStatus()

        // Parse user's food insecurity notification preferences value
        if (mUser!!.food_insecurity) {
            // Checked Setting for Food Messages
            notifyFoodInsecurity = true
        } else {
            // Unchecked Setting for Food Messages
            notifyFoodInsecurity = false
        }
        Log.w("WTF", mUser!!.food_insecurity.toString())
        // Parse user's allergen alert notification preferences value
        if (mUser!!.allergen_alerts) {
            // Checked Setting for allergen alerts
            notifyAllergen = true
        } else {
            // Unchecked Setting for allergen alerts
            notifyAllergen = false
        }

        // Check if the Allergen Cards feature is available and hide accordingly
        if (!mSite.allergen_card) {
            // Without allergen cards on the site, the whole allergen section and the divider
            // between the two sections are hidden.
            view.findViewById<LinearLayout>(R.id.nPrefAllergenWrapper).visibility = View.GONE
            view.findViewById<View>(R.id.nAllergenFoodDivider).visibility = View.GONE
        } else {
            // The site offers allergen cards but this user has none: the section stays visible,
            // shows a notice, is faded to 30% opacity and both buttons stop taking clicks.
            if (!mUser!!.allergen_card) {
                view.findViewById<TextView>(R.id.nAllergenCardNotice).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.nPrefAllergenWrapper).alpha = .3f
                view.findViewById<RadioButton>(R.id.mPrefAllergenOff).isClickable = false
                view.findViewById<RadioButton>(R.id.mPrefAllergenOn).isClickable = false
            }
        }

        // Check if the food insecurity feature is available and hide accordingly
        if (!mSite.food_insecurity) {
            view.findViewById<LinearLayout>(R.id.nPrefFoodInsecurityWrapper).visibility = View.GONE
            // The divider is hidden too, so it disappears when either section is absent.
            view.findViewById<View>(R.id.nAllergenFoodDivider).visibility = View.GONE
        }

        // Set the toggle value Allergen notification
        allergenAlertsToggle(notifyAllergen, view)
        // Set the checked-change listener for the segmented toggle view Allergen notification
        val segmentedView = view.findViewById<SegmentedGroup>(R.id.mPrefAllergenWrapper)
        segmentedView.setTintColor(mPrimaryColor)
        // Attached after allergenAlertsToggle has checked the initial button, so seeding the
        // toggle does not send a request. The id i decides the value; e.g. checking
        // mPrefAllergenOff gives notifyAllergen false.
        segmentedView.setOnCheckedChangeListener { _, i ->
            if (!allergenPending) {
                allergenPending = true
                // If the 'On' segmented toggle button is touched then set enabled to true,
                // otherwise false.
                notifyAllergen = i == R.id.mPrefAllergenOn
                displayLoader(true)

                docApi.updateAllergenNotifPref(mUser!!.id, mSite.id, notifyAllergen)
                    .whenComplete { task ->
                        if (activity == null) {
                            // The fragment is no longer attached, so only the pending flag is
                            // cleared: snackBar, displayLoader and the toggles call
                            // requireActivity, which would throw, and the loader is left as is.
                            allergenPending = false
                            return@whenComplete
                        }
                        when (task) {
                            is Promise.Result.Success -> {
                                val updatedUser = task.value
                                // The !! throws if a successful response has no customer. Storing
                                // it keeps MainActivity's user in step with the new preference
                                // values.
                                saveUpdatedUser(updatedUser.customer!!)
                                snackBar(R.string.updated_allergen_alerts)
                                // Only the allergen path logs this submit-succeeded event.
                                tracker.trackEvent("Notification preferences", Analytics.Events.SUBMIT_SUCCEEDED, bundleOf(Analytics.Params.FORM_NAME to "notifications", Analytics.Params.API_RESPONSE to true))
                            }
                            else -> {
                                // Restores the value from before the tap and re-checks its button;
                                // e.g. the user taps On (true), the request fails, the flag
                                // becomes false and Off is checked again.
                                notifyAllergen = !notifyAllergen
                                allergenAlertsToggle(notifyAllergen, view)
                                snackBar(R.string.generic_error)
                            }
                        }
                        // Cleared before hiding the loader; from here on a checked change sends a
                        // new request.
                        allergenPending = false
                        displayLoader(false)
                    }
            }
        }

        // Set the toggle value Food Insecurity notification
        foodInsecurityToggle(notifyFoodInsecurity, view)
        // Set the checked-change listener for the segmented toggle view Food Insecurity notification
        val segmentedFoodInsecurityView = view.findViewById<SegmentedGroup>(R.id.mPrefFoodInsecurityWrapper)
        segmentedFoodInsecurityView.setTintColor(mPrimaryColor)
        // Mirrors the allergen listener, except that the loader is shown before the value is read
        // and no analytics event is logged on success.
        segmentedFoodInsecurityView.setOnCheckedChangeListener { _, i ->
            if (!foodInsecurityPending) {
                foodInsecurityPending = true
                displayLoader(true)
                // If the 'On' segmented toggle button is touched then set enabled to true,
                // otherwise false.
                notifyFoodInsecurity = i == R.id.mPrefFoodInsecurityOn

                docApi.updateFoodInsecurityNotifPref(mUser!!.id, mSite.id, notifyFoodInsecurity)
                    .whenComplete { task ->
                        if (activity == null) {
                            foodInsecurityPending = false
                            return@whenComplete
                        }
                        when (task) {
                            is Promise.Result.Success -> {
                                val updatedUser = task.value
                                saveUpdatedUser(updatedUser.customer!!)
                                snackBar(R.string.updated_food_insecurity)
                            }
                            else -> {
                                notifyFoodInsecurity = !notifyFoodInsecurity
                                foodInsecurityToggle(notifyFoodInsecurity, view)
                                snackBar(R.string.generic_error)
                            }
                        }
                        foodInsecurityPending = false
                        displayLoader(false)
                    }
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first display.
        tracker.trackScreen(screenName)
        // The activity is cast to Cart only here, so a non-Cart host works only for sites without
        // mobile transactions.
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }


    private fun getUser(): AuthenticatedUser {
        val activity = activity as MainActivity
        // The !! throws if no authenticated user is set.
        return activity.authenticatedUserIfSet!!
    }

    private fun getUserFacebookStatus(): Boolean {
        val activity = activity as MainActivity
        return activity.getAuthenticatedUserFacebookStatus()
    }

    internal fun saveUpdatedUser(user: AuthenticatedUser) {
        val activity = activity as MainActivity
        // Stores the updated user together with the Facebook status captured when the view was
        // created.
        activity.saveAuthenticatedUser(user, mUserFacebookStatus)
    }

    /**
     * Posted through runOnUiThread so the request callbacks can call it; requireActivity throws if
     * the fragment is detached.
     */
    private fun snackBar(id: Int) {
        requireActivity().runOnUiThread {
            val activity = activity as MainActivity
            activity.longSnackBar(id)
        }
    }

    private fun snackBar(msg: String) {
        requireActivity().runOnUiThread {
            val activity = activity as MainActivity
            activity.longSnackBar(msg)
        }
    }

    /**
     * Called with true when a request starts and with false when it completes.
     */
    internal fun displayLoader(option: Boolean) {
        requireActivity().runOnUiThread {
            val activity = activity as MainActivity
            activity.showLoader(option)
        }
    }

    /**
     * Checking one RadioButton in the SegmentedGroup unchecks the other and fires the group's
     * listener; foodInsecurityPending decides whether that starts a request.
     */
    internal fun foodInsecurityToggle(enabled: Boolean, view: View) {
        requireActivity().runOnUiThread {
            if (enabled) {
                view.findViewById<RadioButton>(R.id.mPrefFoodInsecurityOn).isChecked = true
            } else {
                view.findViewById<RadioButton>(R.id.mPrefFoodInsecurityOff).isChecked = true
            }
        }
    }

    /**
     * Same as foodInsecurityToggle for the allergen buttons; allergenPending decides whether the
     * resulting checked change starts a request.
     */
    internal fun allergenAlertsToggle(enabled: Boolean, view: View) {
        requireActivity().runOnUiThread {
            if (enabled) {
                view.findViewById<RadioButton>(R.id.mPrefAllergenOn).isChecked = true
            } else {
                view.findViewById<RadioButton>(R.id.mPrefAllergenOff).isChecked = true
            }
        }
    }
}
