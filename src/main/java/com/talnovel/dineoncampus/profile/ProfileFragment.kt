/*
 * Hosts a three-page profile flow in a non-swipeable pager and acts as the ProfileDataManager its
 * child steps call back into. Page 0 shows the profile, page 1 edits personal details and page 2
 * edits the address. The two edit steps store their values in the mEdit fields through
 * savePersonalInfo and saveAddressInfo. attemptAccountInformationUpdate then checks those values
 * against mUser and posts them through RestAPI, and accountUpdateResponse replaces and saves the
 * user when the reply succeeds. The current user and Facebook status are reloaded from
 * MainActivity in each onResume, and most members cast the host to MainActivity.
 */
package com.talnovel.dineoncampus.profile

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.allergens.AllergenFragment
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AccountUpdateResponse
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.PostUpdateAccountBody
import com.talnovel.dineoncampus.models.PostUpdateAccountBodyNoStudentID
import com.talnovel.dineoncampus.models.ResetPasswordResponse
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.notifications.NotificationPreferencesFragment
import com.talnovel.dineoncampus.purchases.RecurringPaymentsFragment
import com.talnovel.dineoncampus.reservations.MyReservationsFragment
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.NoSwipeViewPager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : Fragment(), ProfileDataManager {

    /**
     * Set from the host in onResume; the user getter and most submit paths force-unwrap it, so
     * they assume onResume has already run.
     */
    internal var mUser: AuthenticatedUser? = null
    /**
     * Force-unwrapped when saving the user and in the success click handler, so it also relies on
     * onResume having run first.
     */
    internal var mUserFacebookStatus: Boolean? = null
    /**
     * Pending edits written by the edit steps. A null value means that field was not supplied yet,
     * which makes attemptAccountInformationUpdate treat the form as invalid; only mEditStudentId
     * may stay null.
     */
    private var mEditFirstName: String? = null
    private var mEditLastName: String? = null
    private var mEditStudentId: String? = null
    private var mEditPhone: String? = null
    private var mEditEmail: String? = null
    private var mEditAddress: String? = null
    private var mEditCity: String? = null
    private var mEditState: String? = null
    private var mEditZip: String? = null

    internal lateinit var mPager: NoSwipeViewPager
    /**
     * Resolved on first use, which is onCreateView, so the fragment must be attached to a
     * MainActivity that already has a stored site.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }
    private val mPrimaryColor by lazy { mSite.brandColorOrBlack }
    /**
     * The API base address comes from a string resource; the client is built once per fragment
     * instance.
     */
    private val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }
    internal val tracker: Analytics by lazy { (activity as MainActivity).tracker }

    companion object {

        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Shared by both update endpoints. The user is replaced and saved as soon as a successful
     * reply arrives. Dismissing the cancelable dialog without the OK button skips the click
     * handler, so it also skips the return to page 0.
     */
    private val accountUpdateResponse = object : Callback<AccountUpdateResponse> {
        override fun onResponse(
            call: Call<AccountUpdateResponse>,
            response: Response<AccountUpdateResponse>
        ) {
            // The loader is hidden before the detached check, and displayLoading returns
            // harmlessly on its own when there is no activity.
            displayLoading(false)
            if (activity == null) return
            // Falls back to the generic error text when the body is missing or carries no msg.
            val msg = response.body()?.msg ?: getString(R.string.generic_error)
            // Both conditions must hold: an HTTP 200 reply whose status is not "success" is still
            // shown as an error.
            val success = (response?.body()?.status == "success"
                    && response.isSuccessful)
            val title = if (success) "Success" else "Error"
            val onClick = DialogInterface.OnClickListener { _, _ ->
                if (success) {
                    tracker.trackEvent(
                        "Edit profile info", Analytics.Events.ACCOUNT_INFO_UPDATED,
                        bundleOf(Analytics.Params.ITEM_ID to mUser!!.id,
                        Analytics.Params.FACEBOOK to mUserFacebookStatus!!)
                    )
                }
                // Runs on OK for success and failure alike, so either outcome returns to the
                // profile page with its title restored.
                mPager.currentItem = 0 // jump to profile home page
                val headerSection = view?.findViewById<LinearLayout>(R.id.header)
                headerSection?.findViewById<TextView>(R.id.pageTitle)?.text = getString(R.string.my_profile)
            }
            val eventName = if (title == "Success") Analytics.Events.SUBMIT_SUCCEEDED else Analytics.Events.SUBMIT_FAILED
            // This event runs before a successful reply replaces mUser, so ITEM_ID and FACEBOOK describe
            // the user as it was before the update.
            tracker.trackEvent("Edit profile address", eventName,
                bundleOf(Analytics.Params.FORM_NAME to "edit_account",
                    Analytics.Params.ITEM_ID to mUser?.id,
                    Analytics.Params.FACEBOOK to (mUser?.facebook_id != null),
                    Analytics.Params.API_RESPONSE to true)
            )
            // The user is saved before the alert is shown, so the new data is stored even if the
            // dialog is dismissed without pressing OK.
            if (success) {
                mUser = response.body()!!.customer
                saveUpdatedUser(mUser!!)
            }
            displayAlert(msg, title, onClick)
        }

        // Only transport failures arrive here; HTTP error codes go to onResponse and are shown in
        // a dialog instead.
        override fun onFailure(call: Call<AccountUpdateResponse>, t: Throwable) {
            t.printStackTrace()
            displayLoading(false)
            tracker.trackEvent("Edit profile address", Analytics.Events.SUBMIT_FAILED,
                bundleOf(Analytics.Params.FORM_NAME to "edit_account",
                    Analytics.Params.ITEM_ID to mUser?.id,
                    Analytics.Params.FACEBOOK to (mUser?.facebook_id != null),
                    Analytics.Params.API_RESPONSE to false)
            )
            activity?.runOnUiThread {
                (activity as? MainActivity)?.longSnackBar(R.string.generic_error)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Builds the header from the stored site, then attaches a three-page adapter to the pager,
        // so mPager is only usable after this runs.
        val view = inflater.inflate(R.layout.account_profile, container, false)
        view.colorHeader(mPrimaryColor)
        val headerSection = view.findViewById<LinearLayout>(R.id.header)
        headerSection.findViewById<TextView>(R.id.siteName).text = mSite.name
        headerSection.findViewById<TextView>(R.id.pageTitle).text = getString(R.string.my_profile)
        //Hide cart if site does not support mobile transactions
        if (!mSite.mobile_transactions)
            view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        // The child fragment manager keeps the step fragments scoped to this fragment.
        val pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        mPager = view.findViewById(R.id.profilePager)
        mPager.adapter = pagerAdapter
        tracker.trackScreen("Profile")
        return view
    }

    /**
     * The cart cast requires the host to implement Cart whenever the site allows mobile
     * transactions.
     */
    override fun onResume() {
        if (mSite.mobile_transactions)
            (activity as Cart).updateCartBadge()
        if (activity != null) {
            // Throws if the host has no authenticated user, so this screen assumes a signed-in
            // session.
            mUser = (activity as MainActivity).authenticatedUserIfSet!!
            mUserFacebookStatus = (activity as MainActivity).getAuthenticatedUserFacebookStatus()
        }
        super.onResume()
    }

    /**
     * With a null title the dialog reads as an invalid entry. Without onClick no button is added,
     * so the dialog can only be cancelled, for example by back or by touching outside.
     */
    internal fun displayAlert(
        message: String, title: String? = null,
        onClick: DialogInterface.OnClickListener? = null
    ) {
        // Throws when detached; the response handlers return early on a null activity before they
        // reach this call.
        val builder = AlertDialog.Builder(this.activity!!)
        if (title == null) builder.setTitle(R.string.invalid_entry)
        else builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)
        onClick?.let { builder.setPositiveButton(R.string.ok, it) }
        // Posting to the UI thread lets callers on any thread show the dialog.
        requireActivity().runOnUiThread {
            builder.create().show()
        }
    }

    /**
     * Clears every pending edit so a later submit requires both edit steps to supply their values
     * again.
     */
    private fun resetEditInfo() {
        mEditFirstName = null
        mEditLastName = null
        mEditStudentId = null
        mEditPhone = null
        mEditEmail = null
        mEditAddress = null
        mEditCity = null
        mEditState = null
        mEditZip = null
    }

    internal fun saveUpdatedUser(user: AuthenticatedUser) {
        (activity as MainActivity).saveAuthenticatedUser(user, mUserFacebookStatus!!)
    }

    /* ProfileDataManager */

    override val siteColor: Int get() {
        return mPrimaryColor
    }

    override val user: AuthenticatedUser get() {
        return mUser!!
    }

    override val site: Site get() {
        return mSite
    }

    /**
     * Stores the values only; nothing is sent until attemptAccountInformationUpdate.
     */
    override fun savePersonalInfo(
        firstName: String,
        lastName: String,
        studentID: String?,
        phoneNumber: String,
        emailAddress: String
    ) {
        mEditFirstName = firstName
        mEditLastName = lastName
        mEditStudentId = studentID
        mEditPhone = phoneNumber
        mEditEmail = emailAddress
    }

    override fun saveAddressInfo(
        address: String,
        city: String,
        state: String,
        zip: String
    ) {
        mEditAddress = address
        mEditCity = city
        mEditState = state
        mEditZip = zip
    }

    /**
     * Requests a reset for the email already on file. The result dialog has no button, because no
     * click handler is passed.
     */
    override fun attemptPasswordReset() {
        displayLoading(true)
        docApi.requestPasswordReset(mUser!!.email, object : Callback<ResetPasswordResponse> {
                override fun onResponse(
                    call: Call<ResetPasswordResponse>,
                    response: Response<ResetPasswordResponse>
                ) {
                    if (activity == null) return
                    val message = response.body()?.msg
                        ?: getString(R.string.generic_error)
                    val success = (response?.body()?.status == "success"
                            && response.isSuccessful)
                    val title = if (success) "Success" else "Error"
                    displayLoading(false)
                    displayAlert(message, title)
                    val eventName = if (title == "Success") Analytics.Events.SUBMIT_SUCCEEDED else Analytics.Events.SUBMIT_FAILED
                    tracker.trackEvent("Profile", eventName,
                        bundleOf(Analytics.Params.FORM_NAME to "reset_password",
                            Analytics.Params.ITEM_ID to mUser?.id,
                            Analytics.Params.FACEBOOK to (mUser?.facebook_id != null),
                            Analytics.Params.API_RESPONSE to true)
                    )
                }

                override fun onFailure(call: Call<ResetPasswordResponse>, t: Throwable) {
                    t.printStackTrace()
                    displayLoading(false)
                    tracker.trackEvent("Profile", Analytics.Events.SUBMIT_FAILED,
                        bundleOf(Analytics.Params.FORM_NAME to "reset_password",
                            Analytics.Params.ITEM_ID to mUser?.id,
                            Analytics.Params.FACEBOOK to (mUser?.facebook_id != null),
                            Analytics.Params.API_RESPONSE to false)
                    )
                    activity?.runOnUiThread {
                        (activity as? MainActivity)?.longSnackBar(R.string.generic_error)
                    }
                }
        }) // requestPasswordReset
    }

    /**
     * Shows the loader first, and every branch either hides it again or leaves it to the response
     * callback.
     */
    override fun attemptAccountInformationUpdate() {
        displayLoading(true)
        // Student ID is left out of the check, so it is the only optional field.
        val formIsValid = (mEditFirstName != null && mEditLastName != null
                && mEditPhone != null && mEditEmail != null && mEditAddress != null
                && mEditCity != null && mEditState != null && mEditZip != null)
        var dataSubmitted = false
        if (!formIsValid) {
            displayLoading(false)
            val message = getString(R.string.generic_error)
            displayAlert(message, "Error")
        } else if ((mEditFirstName == mUser!!.first_name
                    && mEditLastName == mUser!!.last_name
                    && mEditPhone == mUser!!.phone
                    && mEditEmail == mUser!!.email
                    && mEditAddress == mUser!!.address
                    && mEditCity == mUser!!.city
                    && mEditState == mUser!!.state
                    && mEditZip == mUser!!.zip
                    && mEditStudentId.orEmpty() == mUser!!.student_id.orEmpty())) {
            mPager.currentItem = 0 // jump to profile home page
            displayLoading(false)
            return
        } else {
            // go through with request
            if (mEditStudentId.isNullOrEmpty()) {
                val body = PostUpdateAccountBodyNoStudentID(
                    mUser!!.id,
                    mEditFirstName!!,
                    mEditLastName!!,
                    mEditEmail!!,
                    mEditPhone!!,
                    mEditAddress!!,
                    mEditCity!!,
                    mEditState!!,
                    mEditZip!!
                )
                docApi.updateAccountNoStudentID(body, accountUpdateResponse)

            } else {
                val body = PostUpdateAccountBody(
                    mUser!!.id,
                    mEditFirstName!!,
                    mEditLastName!!,
                    mEditEmail!!,
                    mEditPhone!!,
                    mEditAddress!!,
                    mEditCity!!,
                    mEditState!!,
                    mEditZip!!,
                    mEditStudentId!!
                )
                docApi.updateAccount(body, accountUpdateResponse)
            }
            // Pending edits are cleared as soon as the request is queued, before any reply
            // arrives.
            resetEditInfo()
            dataSubmitted = true
        }
        // Logged for both the invalid and the submitted path. FORM_VALID is true only when a
        // request was actually sent.
        tracker.trackEvent("Edit profile address", Analytics.Events.SUBMIT_ATTEMPTED,
            bundleOf(Analytics.Params.FORM_NAME to "edit_account",
                Analytics.Params.ITEM_ID to mUser?.id,
                Analytics.Params.FACEBOOK to (mUser?.facebook_id != null),
                Analytics.Params.FORM_VALID to dataSubmitted)
        ) // track attempt
    }

    /**
     * Only advances the pager, so this moves from page 0 to 1 when called from the profile page.
     */
    override fun launchAccountEdit() {
        goForwardScreen()
    }

    override fun launchAllergenEdit() {
        // Reads the Facebook status fresh from the host rather than the cached
        // mUserFacebookStatus.
        val facebook = (activity as MainActivity).getAuthenticatedUserFacebookStatus()
        (activity as MainActivity).addChild(AllergenFragment.newInstance(facebook))
    }

    override fun launchNotificationEdit() {
        (activity as MainActivity).addChild(NotificationPreferencesFragment.newInstance())
    }

    override fun launchMyPurchases() {
        (activity as MainActivity).showFeaturePurchases()
    }

    override fun launchRecurringPayments() {
        (activity as MainActivity).addChild(RecurringPaymentsFragment.newInstance())
    }

    override fun launchMyReservations() {
        (activity as MainActivity).addChild(MyReservationsFragment.newInstance())
    }

    override fun logout() {
        // Pending edits are cleared before logout so they cannot be submitted under a later
        // session.
        resetEditInfo()
        val facebook = (activity as MainActivity).getAuthenticatedUserFacebookStatus()
        tracker.trackEvent("Edit profile info", Analytics.Events.LOGGED_OUT,
            bundleOf(Analytics.Params.ITEM_ID to mUser?.id,
                Analytics.Params.FACEBOOK to facebook)
        )
        (activity as MainActivity).logoutAuthenticatedUser()
    }

    /**
     * Moves forward one page at most, and does nothing on page 2. Only the 0 to 1 step changes the
     * header title; page 2 keeps the customer information title set on that step.
     */
    override fun goForwardScreen() {
        val headerSection = view?.findViewById<LinearLayout>(R.id.header)
        when (mPager.currentItem) {
            0 -> {
                mPager.currentItem = mPager.currentItem + 1
                headerSection?.findViewById<TextView>(R.id.pageTitle)?.text = getString(R.string.customer_information)
                tracker.trackScreen("Profile")
            }
            1 -> {
                mPager.currentItem = mPager.currentItem + 1
                tracker.trackScreen("Edit profile info")
            }
        }
    }

    /**
     * Mirrors goForwardScreen, and does nothing on page 0. Only the 1 to 0 step restores the my
     * profile title.
     */
    override fun goBackScreen() {
        val headerSection = view?.findViewById<LinearLayout>(R.id.header)
        when (mPager.currentItem) {
            2 -> {
                mPager.currentItem = mPager.currentItem - 1
                tracker.trackScreen("Edit profile address")
            }
            1 -> {
                mPager.currentItem = mPager.currentItem - 1
                headerSection?.findViewById<TextView>(R.id.pageTitle)?.text = getString(R.string.my_profile)
                tracker.trackScreen("Edit profile info")
            }
        }
    }

    override val parentTracker: Analytics get() {
        return tracker
    }

    /**
     * Skipped when detached. When attached, the loader toggle is posted to the UI thread so
     * callbacks can call it from any thread.
     */
    override fun displayLoading(display: Boolean) {
        if (activity == null) {
            return
        }
        requireActivity().runOnUiThread {
            (activity as MainActivity).showLoader(display)
        }
    }

    /**
     * Pages are fixed by position: profile, then personal info, then address, matching the 0 to 2
     * indices that the navigation methods switch on.
     */
    private class ScreenSlidePagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ProfileInfoStep.newInstance()
                1 -> ProfileEditInfoStep.newInstance()
                2 -> ProfileEditAddressStep.newInstance()
                else -> ProfileFragment()
            }
        }

        override fun getCount() = 3
    }

}
