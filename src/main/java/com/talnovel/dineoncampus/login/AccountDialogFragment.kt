/*
 * Shows a full-screen dialog whose pager holds a login page at index 0 and three account-creation
 * steps (info, address, password) at 1 to 3. It implements AccountDataManager, whose methods move
 * the pager, keep each step's entered values in this fragment's fields and finally send them
 * through attemptAccountCreation. The reply arrives in accountCreationCallback, which hides the
 * loader, sets one-shot clear-form flags read back by clearForms and shows an alert that can
 * return the pager to the login page. On closing, or after a login is saved, a target fragment is
 * notified through onActivityResult if newInstance was given a nonzero request code. Analytics
 * screen and event calls follow each page change and submission.
 */
package com.talnovel.dineoncampus.login

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.snackbar.Snackbar
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AccountCreationResponse
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.PostCreateAccountBody
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.NoSwipeViewPager
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.extensions.sanitize

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountDialogFragment : DialogFragment(), AccountDataManager {

    /**
     * Changed only through toggleResetPassword and read only by the close button on page 0, where
     * it picks between the reset_password and login form names for the dismiss event.
     */
    private var resetPasswordToggled = false
    /**
     * Assigned in onCreateView; the pager navigation methods, the close handler and the OK button
     * of displayAlert all read it, so none of them may run before the view exists.
     */
    private lateinit var mPager: NoSwipeViewPager

    /**
     * Request code stored by newInstance, read on first use; 0 means no target fragment is
     * notified. The arguments!! read throws if the fragment was built without arguments.
     */
    private val sourceTargetCode: Int by lazy { this.arguments!!.getInt(ARGUMENT_REQUEST_CODE) }

    /**
     * The cast throws unless the host activity is MainActivity; this site's brand color tints the
     * loader, title bar and status bar.
     */
    private val mSite: Site by lazy { (activity as MainActivity).storedSite }

    /**
     * Built from the DOC_API string resource only when the first account-creation request is sent.
     */
    private val docApi: RestAPI by lazy { RestAPI(getString(R.string.DOC_API)) }

    /**
     * A Handler created with no looper argument binds to the looper of the thread that constructs
     * the fragment; displayAlert and onFailure post their UI work to it.
     */
    internal val mHandler = Handler()

    /**
     * Also handed to the step pages through parentTracker, so all pages log to the same tracker.
     */
    internal val tracker: Analytics by lazy { (activity as MainActivity).tracker }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, com.talnovel.dineoncampus.R.style.BlackTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.account_dialog, container, false)

        rootView.findViewById<ProgressBar>(R.id.accountLoader).indeterminateTintList =
                ColorStateList.valueOf(mSite.brandColorOrBlack)

        val titleBar = rootView.findViewById<LinearLayout>(R.id.AccountDialogTitleBar)
        titleBar.background = ColorDrawable(mSite.brandColorOrBlack)

        // The status bar gets a darker shade of the brand color: manipulateColor scales each RGB
        // channel by 0.6, so a red channel of 200 becomes 120.
        dialog!!.window?.apply {
            statusBarColor = manipulateColor(mSite.brandColorOrBlack, 0.6f)
        }

        val closeButton: ImageButton = rootView.findViewById(R.id.AccountDialogClose)

        closeButton.setOnClickListener {
            // Maps the current page to a pair of form-name parameter and screen name for the
            // dismiss event; any index above 2 counts as the password step.
            val form = when (mPager.currentItem) {
                0 -> {
                    if (resetPasswordToggled) {
                        Pair("reset_password", "Login")
                    } else {
                        Pair("login", "Login")
                    }
                }
                1 -> Pair("info", "Account creation info")
                2 -> Pair("address", "Account creation address")
                else -> Pair("password", "Account creation password")
            }

            tracker.trackEvent(form.second, Analytics.Events.ACCOUNT_DIALOG_DISMISSED,
                    bundleOf(Analytics.Params.FORM_NAME to form.first))

            // A nonzero code means a caller asked to be told: the target gets its own request
            // code, the stored code as result code and null data. targetFragment!! throws if no
            // target was set.
            if (sourceTargetCode != 0) {
                targetFragment!!.onActivityResult(targetRequestCode, sourceTargetCode, null)
            }
            dialog!!.dismiss()
        }

        mPager = rootView.findViewById(R.id.AccountPager)
        // The child fragment manager keeps the step pages nested inside this dialog rather than in
        // the activity.
        val pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager)
        mPager.adapter = pagerAdapter

        tracker.trackScreen("Login")

        return rootView
    }

    /**
     * Read-and-reset: returns the flag for step 1, 2 or 3 and sets it back to false, so each true
     * is reported once. After a server reply all three are true; a first clearForms(2) returns
     * true and a second returns false. Any other step returns false.
     */
    override fun clearForms(step: Int): Boolean {
        when (step) {
            1 -> {
                val clear = mAccountCreationInfoClearForm
                mAccountCreationInfoClearForm = false
                return clear
            }
            2 -> {
                val clear = mAccountCreationLocationClearForm
                mAccountCreationLocationClearForm = false
                return clear
            }
            3 -> {
                val clear = mAccountCreationPasswordClearForm
                mAccountCreationPasswordClearForm = false
                return clear
            }
        }
        return false
    }

    override fun goBackScreen() {
        // Moves back exactly one page and restores the matching title and screen name; on page 0
        // nothing happens. Only landing on page 0 brings back the login title.
        when (mPager.currentItem) {
            3 -> {
                mPager.currentItem--
                view?.findViewById<TextView>(R.id.AccountDialogTitle)?.text = getString(R.string.account_creation)
                tracker.trackScreen("Account creation address")
            }
            2 -> {
                mPager.currentItem--
                view?.findViewById<TextView>(R.id.AccountDialogTitle)?.text = getString(R.string.account_creation)
                tracker.trackScreen("Account creation info")
            }
            1 -> {
                mPager.currentItem--
                view?.findViewById<TextView>(R.id.AccountDialogTitle)?.text = getString(R.string.user_login)
                tracker.trackScreen("Login")
            }
        }
    }

    override fun goForwardScreen() {
        // Moves forward one page at most up to page 3; on page 3 the pager does not move.
        when (mPager.currentItem) {
            0 -> {
                mPager.currentItem++
                tracker.trackScreen("Account creation info")
            }
            1 -> {
                mPager.currentItem++
                tracker.trackScreen("Account creation address")
            }
            2 -> {
                mPager.currentItem++
                tracker.trackScreen("Account creation password")
            }
        }
        // Runs for every case, including page 3 where nothing moved, so the title always reads as
        // account creation after this call.
        view?.findViewById<TextView>(R.id.AccountDialogTitle)?.text = getString(R.string.account_creation)
    }

    override fun getSiteColor(): Int = mSite.brandColorOrBlack

    /**
     * Logs the login under whatever screen the tracker reports as current, then hands the user to
     * the host activity, which must implement LoginManager or the cast throws, and finally
     * notifies the target and closes just like the close button.
     */
    override fun setAuthenticatedUserAndNavigate(user: AuthenticatedUser, facebook: Boolean) {
        tracker.trackEvent(tracker.currentScreen, Analytics.Events.LOGGED_IN,
                bundleOf(Analytics.Params.ITEM_ID to user.id,
                        Analytics.Params.FACEBOOK to facebook))

        (activity as AccountDialogFragment.LoginManager).saveAuthenticatedUser(user, facebook)
        if (sourceTargetCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, sourceTargetCode, null)
        }
        dialog!!.dismiss()
    }

    /**
     * Values from the info step, kept until submission; null means that step has not been saved
     * yet.
     */
    private var mAccCreationFirstName: String? = null
    private var mAccCreationLastName: String? = null
    private var mAccCreationStudentID: String? = null
    private var mAccCreationPhoneNumber: String? = null
    private var mAccCreationEmailAddress: String? = null

    override fun savePersonalInfo(firstName: String, lastName: String, studentID: String?,
                                  phoneNumber: String, emailAddress: String) {
        mAccCreationFirstName = firstName
        mAccCreationLastName = lastName
        mAccCreationStudentID = studentID
        mAccCreationPhoneNumber = phoneNumber
        mAccCreationEmailAddress = emailAddress
    }

    /**
     * Builds a fresh map with the keys first, last, studentId, phone and email; any value is null
     * until savePersonalInfo has run.
     */
    override fun getPersonalInfo(): HashMap<String, String?> {
        val details = HashMap<String, String?>()
        details["first"] = mAccCreationFirstName
        details["last"] = mAccCreationLastName
        details["studentId"] = mAccCreationStudentID
        details["phone"] = mAccCreationPhoneNumber
        details["email"] = mAccCreationEmailAddress
        return details
    }

    /**
     * Values from the address step; saveAddressInfo overwrites all four together.
     */
    private var mAccCreationAddress: String? = null
    private var mAccCreationCity: String? = null
    private var mAccCreationState: String? = null
    private var mAccCreationZip: String? = null
    override fun saveAddressInfo(address: String, city: String, state: String, zip: String) {
        mAccCreationAddress = address
        mAccCreationCity = city
        mAccCreationState = state
        mAccCreationZip = zip
    }

    /**
     * Value from the password step, sent as stored without sanitize.
     */
    private var mAccCreationPassword: String? = null
    override fun savePassword(password: String) {
        mAccCreationPassword = password
    }

    /**
     * Set to true by accountCreationCallback whenever the reply has a body, and consumed one at a
     * time by clearForms.
     */
    private var mAccountCreationInfoClearForm = false
    private var mAccountCreationLocationClearForm = false
    private var mAccountCreationPasswordClearForm = false

    /**
     * Keeps the last reply, stored before it is inspected, so it can be null.
     */
    internal var mAccountCreationResponse: Response<AccountCreationResponse>? = null

    override fun attemptAccountCreation() {
        hideSoftKeyboard()

        // All ten fields must be non-null. savePersonalInfo accepts a null student ID, so saving
        // the info step with no student ID alone makes the submission invalid.
        var valid = mAccCreationFirstName != null &&
                        mAccCreationLastName != null &&
                        mAccCreationStudentID != null &&
                        mAccCreationPhoneNumber != null &&
                        mAccCreationEmailAddress != null &&
                        mAccCreationAddress != null &&
                        mAccCreationCity != null &&
                        mAccCreationState != null &&
                        mAccCreationZip != null &&
                        mAccCreationPassword != null

        if (valid) {
            // runOnUiThread runs the block at once when already on the UI thread, otherwise it is
            // queued there.
            requireActivity().runOnUiThread { displayLoading(true) }

            // Names, student ID and address parts go through sanitize; phone, email and password
            // are passed as stored, and the last argument is null.
            val post = PostCreateAccountBody.create(
                    mAccCreationFirstName!!.sanitize(),
                    mAccCreationLastName!!.sanitize(),
                    mAccCreationStudentID!!.sanitize(),
                    mAccCreationPhoneNumber!!,
                    mAccCreationEmailAddress!!,
                    mAccCreationAddress!!.sanitize(),
                    mAccCreationCity!!.sanitize(),
                    mAccCreationState!!.sanitize(),
                    mAccCreationZip!!.sanitize(),
                    mAccCreationPassword!!,
                    null)

            // The call is asynchronous; the loader stays up until accountCreationCallback hides
            // it.
            docApi.createAccount(post, accountCreationCallback)
        } else {
            // A null message makes displayAlert show the generic error text under the error title.
            displayAlert(null)
        }
        // Logged for valid and invalid attempts alike, with the email as field value, which may be
        // null.
        tracker.trackEvent("Account creation password", Analytics.Events.SUBMIT_ATTEMPTED,
                bundleOf(Analytics.Params.FORM_NAME to "account_creation",
                        Analytics.Params.FIELD_VALUE to mAccCreationEmailAddress,
                        Analytics.Params.FORM_VALID to valid))
    }

    /**
     * Shows or hides the loader and its backdrop; while shown, FLAG_NOT_TOUCHABLE on the dialog
     * window stops touches reaching the dialog, and hiding clears it. The view lookups tolerate a
     * missing view, but dialog!! throws when there is no dialog.
     */
    override fun displayLoading(display: Boolean) {
        val loader = view?.findViewById<ProgressBar>(R.id.accountLoader)
        val background = view?.findViewById<View>(R.id.accountLoaderBackground)
        if (display) {
            loader?.apply {
                visibility = View.VISIBLE
                announceForAccessibility(this@AccountDialogFragment.getText(R.string.loading))
            }
            background?.visibility = View.VISIBLE
            dialog!!.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            loader?.apply {
                visibility = View.GONE
                announceForAccessibility(this@AccountDialogFragment.getText(R.string.finishedLoading))
            }
            background?.visibility = View.GONE
            dialog!!.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * A null title or message falls back to the error and generic error resources. With
     * returnToLogin the OK button jumps the pager straight to page 0 and restores the login title.
     */
    internal fun displayAlert(message: String?, title: String? = null, returnToLogin: Boolean = false) {
        val builder = AlertDialog.Builder(requireActivity()).apply {
            if (title == null) {
                setTitle(R.string.error)
            } else {
                setTitle(title)
            }
            if (message == null) {
                setMessage(R.string.generic_error)
            } else {
                setMessage(message)
            }
            setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                if (returnToLogin) {
                    mPager.setCurrentItem(0)
                    view?.findViewById<TextView>(R.id.AccountDialogTitle)?.text = getString(R.string.user_login)
                }
                dialog.dismiss()
            }
        }

        // The builder is set up on the calling thread, while create and show are posted to
        // mHandler and run on its looper after the current work finishes.
        mHandler.post {
            val alert = builder.create()
            alert.show()
        }
    }

    override fun hideSoftKeyboard() {
        // context!! throws once the fragment is detached; with no view the token passed is null.
        val imm: InputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.applicationWindowToken, 0)
    }

    override val parentTracker: Analytics get() = tracker

    override fun toggleResetPassword(value: Boolean) {
        resetPasswordToggled = value
    }

    /**
     * One callback object is reused for every submission and writes into this fragment's fields.
     */
    private val accountCreationCallback = object : Callback<AccountCreationResponse> {
        override fun onResponse(call: Call<AccountCreationResponse>?,
                                response: Response<AccountCreationResponse>?) {
            mAccountCreationResponse = response

            // A reply counts as success only with a body, a status of success and an HTTP 2xx
            // code. Both success and a server-reported failure set all clear flags and show
            // body.msg with returnToLogin, so the pager returns to login either way.
            if (response?.body() != null) {
                val body = response.body()!!
                if (body.status == "success" && response.isSuccessful) {
                    tracker.trackEvent("Account creation password", Analytics.Events.SUBMIT_SUCCEEDED,
                            bundleOf(Analytics.Params.FORM_NAME to "account_creation",
                                    Analytics.Params.API_RESPONSE to true))

                    mAccountCreationInfoClearForm = true
                    mAccountCreationLocationClearForm = true
                    mAccountCreationPasswordClearForm = true

                    requireActivity().runOnUiThread { displayLoading(false) }
                    displayAlert(body.msg, "Success", true)
                } else {
                    tracker.trackEvent("Account creation password", Analytics.Events.SUBMIT_FAILED,
                            bundleOf(Analytics.Params.FORM_NAME to "account_creation",
                                    Analytics.Params.FIELD_VALUE to mAccCreationAddress!!.sanitize(),
                                    Analytics.Params.API_RESPONSE to true))

                    mAccountCreationInfoClearForm = true
                    mAccountCreationLocationClearForm = true
                    mAccountCreationPasswordClearForm = true

                    requireActivity().runOnUiThread { displayLoading(false) }
                    displayAlert(body.msg, "Error", true)
                }
            } else {
                // With no body there is only the generic alert: the clear flags stay unchanged and
                // the pager stays on its current page.
                requireActivity().runOnUiThread { displayLoading(false) }

                tracker.trackEvent("Account creation password", Analytics.Events.SUBMIT_FAILED,
                        bundleOf(Analytics.Params.FORM_NAME to "account_creation",
                                Analytics.Params.FIELD_VALUE to mAccCreationAddress!!.sanitize(),
                                Analytics.Params.API_RESPONSE to true))
                displayAlert(null)
            }
        }

        // Called when no reply was received; the loader is hidden and a snackbar is shown instead
        // of an alert, and the pager and clear flags are left as they are.
        override fun onFailure(call: Call<AccountCreationResponse>?, t: Throwable?) {
            t?.printStackTrace()

            tracker.trackEvent("Account creation password", Analytics.Events.SUBMIT_FAILED,
                    bundleOf(Analytics.Params.FORM_NAME to "account_creation",
                            Analytics.Params.FIELD_VALUE to mAccCreationAddress!!.sanitize(),
                            Analytics.Params.API_RESPONSE to false))

            mHandler.post {
                requireActivity().runOnUiThread {
                    displayLoading(false)
                }
                longSnackBar(R.string.generic_error)
            }
        }

    }

    /**
     * Multiplies each RGB channel by factor, rounds and caps it at 255 so factors above 1 cannot
     * overflow; alpha is kept. For 0xFF3366CC and 0.6 the channels 51, 102, 204 become 31, 61,
     * 122.
     */
    private fun manipulateColor(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255))
    }

    /**
     * view!! throws when there is no view; the snackbar appears only if its placeholder layout is
     * found.
     */
    fun longSnackBar(msgId: Int) {
        view!!.findViewById<CoordinatorLayout>(R.id.AccountDialogPlaceSnackbar)?.let {
            Snackbar.make(it, msgId, Snackbar.LENGTH_LONG).show()
        }
    }

    // Page adapter providing the login and account creation steps
    class ScreenSlidePagerAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm) {

        /**
         * Four pages, matching the indices 0 to 3 that the navigation methods and the close
         * handler expect.
         */
        override fun getCount(): Int = 4

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> AccountLoginStep.newInstance()
            1 -> AccountCreationInfoStep.newInstance()
            2 -> AccountCreationLocationStep.newInstance()
            3 -> AccountCreationPasswordStep.newInstance()
            else -> AccountDialogFragment()
        }

    }

    /**
     * Implemented by the host activity; setAuthenticatedUserAndNavigate casts the activity to it
     * to store the logged-in user.
     */
    interface LoginManager {
        fun performLogin(onSuccessCallback: (user: AuthenticatedUser) -> Unit)
        fun saveAuthenticatedUser(user: AuthenticatedUser, facebook: Boolean)
    }

    companion object {
        /**
         * A null request code is stored as 0, which turns off target notification on close and
         * after login.
         */
        fun newInstance(requestCode: Int?): AccountDialogFragment {
            val args = Bundle()
            args.putInt(ARGUMENT_REQUEST_CODE, requestCode ?: 0)
            val fragment = AccountDialogFragment()
            fragment.arguments = args
            return fragment
        }

        private const val ARGUMENT_REQUEST_CODE = "target_request_code"
        private const val accountCreationScreenName = "Account creation password"
    }
}
