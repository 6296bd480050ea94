/*
 * Hosts checkout as a fullscreen dialog whose header takes the site's brand color and name. Its
 * child container starts with the step form, and the order summary or installments screen replaces
 * it on the child back stack, so makeChanges can pop back to the form. When no user is signed in,
 * a login icon opens an account dialog that targets this fragment, and onActivityResult hands the
 * signed-in user to the form. Analytics events name the current screen from the form's step index,
 * which depends on whether the customer is a parent and whether the order was submitted.
 */
package com.talnovel.dineoncampus.checkout

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment

import com.google.android.material.snackbar.Snackbar
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.login.AccountDialogFragment
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.OutCustomer
import com.talnovel.dineoncampus.models.PaymentInstallmentPlan
import com.talnovel.dineoncampus.util.HeaderHolder
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader

/**
 * Fullscreen dialog displaying the checkout flow consisting of several forms.
 */
class CheckoutFragment : DialogFragment(), HeaderHolder {
    companion object {
        const val screenName = "Checkout"

        fun newInstance() = CheckoutFragment()
    }

    /**
     * Guards launchLogin so a second tap cannot open another account dialog; it is cleared in
     * onActivityResult when the login request code comes back, whether or not a user is then set.
     */
    private var loginLaunched = false
    private var orderSubmitted = false
    /**
     * Resolved on first use, which is in onCreateView, so the host activity must be a MainActivity
     * by then.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }
    /**
     * Created with this fragment and kept for its whole life, so setAuthenticatedUser and
     * getCurrentStep always reach the same form instance, which onActivityCreated adds to the
     * container.
     */
    private val ckFormFragment = CkFormFragment.newInstance()
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Passed both to the account dialog and as the target request code; onActivityResult ignores
     * results that carry any other code.
     */
    private val mLoginRequestCode = 39393939
    /**
     * Computed once: true when the customer settings' who name contains "Parent" or "parent", and
     * false when who or its name is null, though the settings themselves must be non-null. It
     * selects the seven-step parent flow in analytics and is passed to the form together with the
     * user.
     */
    private val userIsParent : Boolean by lazy {
        (activity as Cart).customerSettings!!.who?.name?.contains(Regex("[Pp]arent")) ?: false
    }
    private val tracker by lazy { (activity as MainActivity).tracker }

    /**
     * Maps the form's step index to an analytics screen label and form name. Parents fill in info
     * and address for themselves and then for the student, so payment is step 4 for them; other
     * customers reach payment at step 2. For example, step 2 is "student info" for a parent but
     * "payment" otherwise. The last step reads as the order summary until orderSubmitted is
     * called, then as the thank-you screen. A step outside the listed ones leaves the map empty.
     */
    private fun getCheckoutScreen(): HashMap<String, String> {
        val screen = hashMapOf<String, String>()
        val currentStep = ckFormFragment.getCurrentStep()
        if (userIsParent) {
            when (currentStep) {
                0 -> {
                    screen["screen"] = "Checkout form: parent info"
                    screen["form"]  = "primary_info_step"
                }
                1 -> {
                    screen["screen"] = "Checkout form: parent address"
                    screen["form"]  = "primary_address_step"
                }

                2 -> {
                    screen["screen"] = "Checkout form: student info"
                    screen["form"]  = "secondary_info_step"
                }
                3 -> {
                    screen["screen"] = "Checkout form: student address"
                    screen["form"]  = "secondary_address_step"
                }
                4 -> {
                    screen["screen"] = "Checkout form: payment"
                    screen["form"]  = "payment_type_step"
                }
                5 -> {
                    screen["screen"] = "Checkout form: credit card"
                    screen["form"]  = "credit_card_step"
                }
                6 -> {
                    screen["screen"] = if (!orderSubmitted) "Order summary" else "Thank you"
                    screen["form"]  = if (!orderSubmitted) "order_summary_step" else "thank_you_step"
                }
            }
        } else {
            when (currentStep) {
                0 -> {
                    screen["screen"] = "Checkout form: customer info"
                    screen["form"]  = "primary_info_step"
                }
                1 -> {
                    screen["screen"] = "Checkout form: customer address"
                    screen["form"]  = "primary_address_step"
                }

                2 -> {
                    screen["screen"] = "Checkout form: payment"
                    screen["form"]  = "payment_type_step"
                }

                3 -> {
                    screen["screen"] = "Checkout form: credit card"
                    screen["form"]  = "credit_card_step"
                }
                4 -> {
                    screen["screen"] = if (!orderSubmitted) "Order summary" else "Thank you"
                    screen["form"]  = if (!orderSubmitted) "order_summary_step" else "thank_you_step"
                }
            }
        }

        return screen
    }

    private fun launchLogin() {
        if (!loginLaunched) {
            loginLaunched = true

            val screen = getCheckoutScreen()

            // Records which screen the login was opened from before the dialog is shown.
            tracker.trackEvent(screen["screen"]!!, Analytics.Events.LOGIN_LAUNCHED,
                bundleOf(Analytics.Params.SOURCE to "checkout", Analytics.Params.FORM_NAME to screen["form"])
            )

            AccountDialogFragment.newInstance(mLoginRequestCode).let {
                // Targeting this fragment with the same code lets the result arrive in
                // onActivityResult below.
                it.setTargetFragment(this, mLoginRequestCode)
                it.show(requireFragmentManager(), null)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == mLoginRequestCode) {
            // Only a user now set on the activity hides the login icon and fills the form; posting
            // to the main looper runs both steps after this callback returns.
            getUser()?.let { user ->
                mHandler.post {
                    view?.findViewById<ImageView>(R.id.checkoutLogin)?.visibility = View.GONE
                    ckFormFragment.setAuthenticatedUser(user, userIsParent)
                }
            }
            // Reset even when login produced no user, so the icon can launch the dialog again.
            loginLaunched = false
        }
    }

    private fun getUser(): AuthenticatedUser? = (activity as MainActivity).authenticatedUserIfSet

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fullscreen_dialog_w_header, container, false)

        view.colorHeader(mSite.brandColorOrBlack)

        view.findViewById<TextView>(R.id.pageTitle).text = mSite.name

        // A user who is already signed in goes straight to the form; otherwise the login icon is
        // shown and wired to launchLogin.
        getUser()?.let {
            ckFormFragment.setAuthenticatedUser(it, userIsParent)
        } ?: run {
            view.findViewById<ImageView>(R.id.checkoutLogin).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.checkoutLogin).setOnClickListener {
                launchLogin()
            }
        }

        view.findViewById<ProgressBar>(R.id.fsd_loader).indeterminateTintList =
                ColorStateList.valueOf(mSite.brandColorOrBlack)

        // The shared layout carries a cart button that checkout does not use.
        view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE

        view.findViewById<ImageView>(R.id.btnExit).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.btnExit).setOnClickListener {
            // Logs the dismissal with the screen the user left from, before the dialog closes.
            getCheckoutScreen().let {
                tracker.trackEvent(it["screen"]!!, Analytics.Events.CHECKOUT_DISMISSED,
                        bundleOf(
                                Analytics.Params.SOURCE to "checkout",
                                Analytics.Params.FORM_NAME to it["form"]
                        )
                )
            }
            dialog!!.dismiss()
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, so it is applied here rather than in
        // onCreateView.
        this.setStyle(STYLE_NORMAL, R.style.BlackTheme)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The form is the first entry in the container and is not put on the back stack, so
        // popping the summary or installments screen returns to it.
        childFragmentManager.beginTransaction().add(R.id.fsd_fragmentContainer, ckFormFragment).commit()
    }

    override fun setPageTitle(stringResource: Int) {
        // Requires the dialog to exist.
        dialog!!.findViewById<TextView>(R.id.pageTitle).setText(stringResource)
    }

    fun proceed(customer: OutCustomer, installment: PaymentInstallmentPlan?) {
        // Skips navigation unless the fragment is resumed, since a commit after its state is saved
        // would throw.
        if (!isResumed) { return }
        childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.fsd_fragmentContainer, OrderSummaryFragment.newInstance(customer, installment))
                .addToBackStack("ordersummary")
                .commit()
        // The login icon is hidden on the summary; makeChanges shows it again if nobody is signed
        // in.
        view?.findViewById<ImageView>(R.id.checkoutLogin)?.visibility = View.GONE
    }

    fun proceedToInstallments(customer: OutCustomer, installments: ArrayList<PaymentInstallmentPlan>) {
        childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.fsd_fragmentContainer, InstallmentsFragment.newInstance(customer, installments))
                .addToBackStack("installments")
                .commit()
    }

    fun makeChanges() {
        // With nothing on the back stack the form is already showing, so there is nothing to undo.
        if (childFragmentManager.backStackEntryCount == 0) { return }
        // popBackStack is asynchronous, so the previous screen comes back on a later frame rather
        // than before the next line.
        childFragmentManager.popBackStack()
        if (getUser() == null) {
            view?.findViewById<ImageView>(R.id.checkoutLogin)?.visibility = View.VISIBLE
        }
    }

    /**
     * Switches the last step's analytics label from order summary to thank you; nothing resets it
     * within this instance.
     */
    fun orderSubmitted() {
        orderSubmitted = true
    }

    fun showLoader(enable: Boolean) {
        if (enable) {
            // FLAG_NOT_TOUCHABLE stops the dialog window from receiving touches while the loader
            // shows, and clearFlags below restores input. Both branches need the view to exist.
            dialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            view!!.findViewById<ProgressBar>(R.id.fsd_loader).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.fsd_loaderBackground).visibility = View.VISIBLE
        } else {
            dialog?.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            view!!.findViewById<ProgressBar>(R.id.fsd_loader).visibility = View.GONE
            view!!.findViewById<View>(R.id.fsd_loaderBackground).visibility = View.GONE
        }
    }

    fun longSnackBar(msgId: Int) {
        // The snackbar is anchored in the layout's coordinator so it appears inside the dialog.
        view!!.findViewById<CoordinatorLayout>(R.id.fsd_place_snackbar)?.let {
            Snackbar.make(it, msgId, Snackbar.LENGTH_LONG).show()
        }
    }
}
