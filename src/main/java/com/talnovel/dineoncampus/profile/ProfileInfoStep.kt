/*
 * Shows the signed-in user's name and email above a list of profile actions. Each action logs an
 * analytics event and then hands off to the parent fragment, cast to ProfileDataManager. onCreate
 * reads the site from the parent. onCreateView inflates the layout, tints the links with the site
 * accent color, wires the click listeners and hides entries whose site flags are off.
 * updateUserInfo fills in the user fields when the view is created and again on every resume, so
 * changes made on other screens show up on return.
 */
package com.talnovel.dineoncampus.profile

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.bundleOf

class ProfileInfoStep : Fragment() {
    private lateinit var dataManager: ProfileDataManager
    /**
     * Lazy, so the tracker is only fetched on the first click, after onCreate has assigned
     * dataManager; reading it before onCreate would throw UninitializedPropertyAccessException.
     */
    private val tracker: Analytics by lazy { dataManager.parentTracker }
    /**
     * Assigned only in updateUserInfo; every click handler reads it, which works because
     * onCreateView calls updateUserInfo before the view is returned.
     */
    private lateinit var mUser: AuthenticatedUser
    private lateinit var mSite: Site

    private lateinit var nameField: TextView
    private lateinit var emailField: TextView
    private lateinit var resetPassword: TextView

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreateView, so the lateinit fields are already bound; this reloads
        // the user each time the fragment comes back to the foreground.
        updateUserInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requires the parent fragment to implement ProfileDataManager; if there is no parent, or
        // it has another type, the cast throws.
        dataManager = parentFragment as ProfileDataManager
        mSite = dataManager.site
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.account_profile_info, container, false)
        val accentColor = dataManager.siteColor

        nameField = view.findViewById(R.id.accountUserInfoName)
        emailField = view.findViewById(R.id.accountUserInfoEmail)
        resetPassword = view.findViewById(R.id.accountProfileResetPassword)


        val editUserInfo: TextView = view.findViewById(R.id.accountProfileEditInfo)
        val editAllergen: TextView = view.findViewById(R.id.accountProfileEditAllergen)
        val notificationPreferences: TextView = view.findViewById(R.id.accountProfileNotificationPreferences)
        val viewPurchases: TextView = view.findViewById(R.id.accountProfileViewPurchases)
        val viewRecurringPayments: TextView = view.findViewById(R.id.accountProfileViewRecurringPayments)
        val logout: Button = view.findViewById(R.id.accountProfileLogout)
        val viewReservations: TextView = view.findViewById(R.id.accountProfileViewReservations)

        // Both null and false hide the reservations row; only true shows it, tinted and clickable.
        if (mSite.reservations != null) {
            if (mSite.reservations!!) {
                viewReservations.setTextColor(accentColor)
                viewReservations.setOnClickListener {
                    trackProfileSelection(Analytics.Events.MY_RESERVATIONS_SELECTED)
                    dataManager.launchMyReservations()
                }
            } else {
                viewReservations.visibility = View.GONE
            }
        } else {
            viewReservations.visibility = View.GONE
        }

        resetPassword.setTextColor(accentColor)

        editUserInfo.setTextColor(accentColor)
        editAllergen.setTextColor(accentColor)
        notificationPreferences.setTextColor(accentColor)
        viewPurchases.setTextColor(accentColor)
        viewRecurringPayments.setTextColor(accentColor)
        logout.setTextColor(accentColor)

        // Relies on the layout giving the logout button a RippleDrawable background that contains
        // a GradientDrawable layer with id border; otherwise these casts throw. The stroke width
        // of 5 is in pixels.
        val logoutBackground: RippleDrawable = logout.background as RippleDrawable
        val border: GradientDrawable = logoutBackground.findDrawableByLayerId(R.id.border) as GradientDrawable
        border.setStroke(5, accentColor)

        resetPassword.setOnClickListener {
            // Unlike the other actions, password reset logs SUBMIT_ATTEMPTED with a form name, the
            // user id and whether a Facebook id is present.
            tracker.trackEvent(screenName, Analytics.Events.SUBMIT_ATTEMPTED, bundleOf(
                    Analytics.Params.FORM_NAME to "reset_password",
                    Analytics.Params.ITEM_ID to mUser.id,
                    Analytics.Params.FACEBOOK to (mUser.facebook_id != null)
            ))
            dataManager.attemptPasswordReset()
        }

        editUserInfo.setOnClickListener {
            trackProfileSelection(Analytics.Events.EDIT_ACCOUNT_INITIATED)
            dataManager.launchAccountEdit()
        }

        editAllergen.setOnClickListener {
            trackProfileSelection(Analytics.Events.ALLERGEN_PREFERENCES_SELECTED)
            dataManager.launchAllergenEdit()
        }

        notificationPreferences.setOnClickListener {
            trackProfileSelection(Analytics.Events.NOTIFICATION_PREFERENCES_SELECTED)
            dataManager.launchNotificationEdit()
        }

        viewPurchases.setOnClickListener {
            trackProfileSelection(Analytics.Events.PREVIOUS_PURCHASES_SELECTED)
            dataManager.launchMyPurchases()
        }

        viewRecurringPayments.setOnClickListener {
            trackProfileSelection(Analytics.Events.RECURRING_PURCHASES_SELECTED)
            dataManager.launchRecurringPayments()
        }

        logout.setOnClickListener {
            trackProfileSelection(Analytics.Events.LOGOUT_SELECTED)
            dataManager.logout()
        }

        if (!mSite.recurring_billing) {
            viewRecurringPayments.visibility = View.GONE
        }

        if (!mSite.mobile_transactions) {
            viewPurchases.visibility = View.GONE
        }

        // Notification preferences stay visible if either allergen_card or food_insecurity is
        // true; they are hidden only when both are false.
        if (!mSite.allergen_card) {
            if (!mSite.food_insecurity) {
                notificationPreferences.visibility = View.GONE
            }
        }

        if (!mSite.allergen_card) {
            editAllergen.visibility = View.GONE
        }

        // Sets mUser and the text fields before any listener can fire.
        updateUserInfo()

        return view
    }

    /**
     * Every menu selection except password reset is logged through here, tagged only with the user
     * id.
     */
    private fun trackProfileSelection(preference: String) {
        tracker.trackEvent(screenName, preference, bundleOf(
            Analytics.Params.ITEM_ID to mUser.id
        ))
    }

    private fun updateUserInfo() {
        // Reads the parent again so the most recent user object is shown.
        dataManager = parentFragment as ProfileDataManager
        mUser = dataManager.user

        // Users with a Facebook id get no reset-password link, and everyone else gets it back;
        // because the visibility is set in both cases, the row also reappears on resume after that
        // account changes.
        if (mUser.facebook_id != null) {
            resetPassword.visibility = View.GONE
        } else {
            resetPassword.visibility = View.VISIBLE
        }

        val name = "${mUser.first_name} ${mUser.last_name}"
        val city = mUser.city
        val state = mUser.state
        val zip = mUser.zip
        // The location text is assembled but not displayed.
        var location = ""
        if (city != null) {
            location += city
            if (state != null || zip != null) {
                location += ","
                if (state != null) {
                    location += " $state"
                }
            }
        } else if (state != null) {
            location += state
        }

        nameField.text = name
        emailField.text = mUser.email
    }

    companion object {
        /**
         * Passed as the screen argument of every trackEvent call in this fragment.
         */
        const val screenName = "Profile"
        fun newInstance() = ProfileInfoStep()
    }
}
