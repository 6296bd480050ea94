/*
 * Lets a buyer enter a declining balance amount and add it to the cart, either as a one-time
 * purchase or, when the availability service allows it, as a recurring payment with a start date
 * and a duration of 1 to 12. The fragment reads the order form, site, cart and availability
 * service from its host activity, which must be both a Cart and a MainActivity. Recurring mode
 * needs a signed-in user: without one, the add button opens a login dialog. The login result,
 * onResume and the segment toggle all go through displayRecurringBasedOnUser to switch the button
 * and views. Each successful add checks the minimum, builds an OutPlan, puts it in the cart, logs
 * an analytics event, refreshes product availability and shows the cart.
 */
package com.talnovel.dineoncampus.buy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.analytics.cartItemCypPrices
import com.talnovel.dineoncampus.analytics.cartItemDbInfo
import com.talnovel.dineoncampus.analytics.cartItemEnd
import com.talnovel.dineoncampus.analytics.cartItemId
import com.talnovel.dineoncampus.analytics.cartItemName
import com.talnovel.dineoncampus.analytics.cartItemPrice
import com.talnovel.dineoncampus.analytics.cartItemStart
import com.talnovel.dineoncampus.analytics.cartItemTax
import com.talnovel.dineoncampus.analytics.cartItemType
import com.talnovel.dineoncampus.analytics.cartItemValue
import com.talnovel.dineoncampus.login.AccountDialogFragment
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.InDecliningBalance
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.extensions.toUSD
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import kotlinx.android.synthetic.main.buy_db_selector.view.*

import java.util.Calendar

class DBSelectorFragment : Fragment(){

    /**
     * Resolved lazily on first access, so it is only valid once the fragment is attached to an
     * activity that implements Cart.
     */
    private val mOrderForm: OrderFormResponse by lazy { (activity as Cart).orderForm }

    private val productAvailabilityService: AvailableProducts? by lazy { (activity as Cart).productAvailabilityService }

    private val mSite: Site by lazy { (activity as MainActivity).storedSite }

    private val mPrimaryColor: Int by lazy { mSite.brandColorOrBlack }

    /**
     * Uses the first declining balance entry of the order form; a null list throws here, and so
     * does an empty one.
     */
    private val mDBSettings: InDecliningBalance by lazy { mOrderForm.decliningBalance!![0] }

    private var mDBMinPurchaseAmount = 0.0

    /**
     * Null means no signed-in user. It is re-read from the activity in onCreate, after the login
     * result and in onResume.
     */
    internal var mAuthenticatedUser: AuthenticatedUser? = null

    /**
     * When null, neither submit path enforces a minimum; when positive, the header message is
     * shown as well.
     */
    internal val minimumDBAmount: Float? by lazy { mDBSettings.minimum_purchase }

    /**
     * Posts the recurring and login view switches so they run as a later message on this handler's
     * looper, after the current callback returns.
     */
    private val mHandler = Handler()
    /**
     * Blocks a second login dialog while one is pending; it is cleared only when a result with
     * mLoginRequestCode arrives.
     */
    private var loginLaunched = false
    /**
     * Passed both to the dialog and to setTargetFragment, so onActivityResult can tell the login
     * result apart from others.
     */
    private val mLoginRequestCode = 7777777

    internal val tracker by lazy { (activity as MainActivity).tracker }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAuthenticatedUser = (activity as MainActivity).authenticatedUserIfSet
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not checked. The user is re-read instead, and only a non-null user
        // redraws the recurring views, so a cancelled login leaves the login button in place.
        if (requestCode == mLoginRequestCode) {
            mAuthenticatedUser = (activity as MainActivity).authenticatedUserIfSet
            mAuthenticatedUser?.let { displayRecurringBasedOnUser(mAuthenticatedUser) }
            loginLaunched = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view =  inflater.inflate(R.layout.buy_db_selector, container, false)

        colorHeader(view, mSite.brandColorOrBlack)

        val headerContainer = view.header
        headerContainer.findViewById<TextView>(R.id.siteName).text = mSite.name
        headerContainer.findViewById<TextView>(R.id.pageTitle).text = mDBSettings.name

        //set up the minimum message
        minimumDBAmount?.let {
            // A zero or negative minimum shows no message, and mDBMinPurchaseAmount stays 0.0.
            if (it > 0) {
                mDBMinPurchaseAmount = it.toDouble()
                view.dbMinimumMsg.text = getString(R.string.db_min_message, it.toDouble().toUSD())
                view.dbMinimumMsg.visibility = View.VISIBLE
            }
        }

        view.dbAddButton.background.setColorFilter(mPrimaryColor, PorterDuff.Mode.MULTIPLY)
        // Single purchase is the default action; the recurring branch replaces this listener
        // through displayRecurringBasedOnUser.
        view.dbAddButton.setOnClickListener { submitSingleToCart() }

        //display the appropriate options if the buyer can do recurring payments
        val segmentedGroup = view.dbSelectorSegment
        val placeholder = view.dbSelectorSegmentPlaceholder
        // Throws if the host activity has no availability service.
        val availableProducts = productAvailabilityService!!
        // If recurring payments are not allowed for the current cart, the segment stays hidden and
        // only single purchase is possible.
        if (availableProducts.canUserPurchaseRecurringPayment((activity as Cart).cart)) {
            segmentedGroup.visibility = View.VISIBLE
            placeholder.visibility = View.GONE

            segmentedGroup.setTintColor(mPrimaryColor)
            segmentedGroup.setOnCheckedChangeListener(selectorListener)

            //set up date stuff
            val datePicker = view.dbRecDatePicker
            datePicker.background.setColorFilter(mPrimaryColor, PorterDuff.Mode.MULTIPLY)
            //let's come up with tomorrow's date as the default
            val cal = Calendar.getInstance()
            // Adding one day to today rolls correctly over month and year ends, so the earliest
            // start is always tomorrow.
            cal.add(Calendar.DATE, 1)
            // The field now holds this same Calendar instance. The builder below copies plain
            // integers from it, so later edits by the date callback do not move the picker's min
            // and max.
            mDBRecDateStart = cal
            datePicker.text = formatRecDateString(cal, true)
            view.dbRecDurationPicker.minValue = 1
            view.dbRecDurationPicker.maxValue = 12

            // The picker range runs from tomorrow to the same day two years after tomorrow.
            val dialogBuilder = SpinnerDatePickerDialogBuilder()
                .context(context)
                .callback(datePickerCallback)
                .spinnerTheme(R.style.NumberPickerStyle)
                .minDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
                .maxDate(cal.get(Calendar.YEAR) + 2, cal.get(Calendar.MONTH), cal.get(Calendar.DATE))

            datePicker.setOnClickListener {
                // The default date is read at click time, so reopening the dialog shows the last
                // date the user picked.
                dialogBuilder.defaultDate(mDBRecDateStart.get(Calendar.YEAR), mDBRecDateStart.get(Calendar.MONTH), mDBRecDateStart.get(Calendar.DATE)).build().show()
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the user on every resume. The recurring views are redrawn only while the
        // recurring segment is checked, so a login finished elsewhere is picked up.
        tracker.trackScreen(screenName)

        (activity as Cart).updateCartBadge()

        mAuthenticatedUser = (activity as MainActivity).authenticatedUserIfSet
        view?.dbSelectorSegment?.let { segment ->
            if (segment.checkedRadioButtonId == R.id.dbRecurringPurchase) displayRecurringBasedOnUser(mAuthenticatedUser)
        }
    }

    /**
     * Both branches post to mHandler and reach views through view?. If the view is gone by the
     * time the post runs, the changes are skipped. A user shows the start and duration controls
     * and submits recurring; null shows the login message and a login button.
     */
    internal fun displayRecurringBasedOnUser(user: AuthenticatedUser?) {
        user?.let {
            mHandler.post {
                view?.dbLoginMsg?.visibility = View.GONE
                view?.dbRecStartContainer?.visibility = View.VISIBLE
                view?.dbRecDurationMsgContainer?.visibility = View.VISIBLE
                view?.dbAddButton?.text = getString(R.string.db_add_button)
                view?.dbAddButton?.setOnClickListener { submitRecurringToCart() }
            }
        } ?: run {
            mHandler.post {
                view?.dbLoginMsg?.visibility = View.VISIBLE
                view?.dbRecStartContainer?.visibility = View.GONE
                view?.dbRecDurationMsgContainer?.visibility = View.GONE
                view?.dbAddButton?.text = getString(R.string.db_login_button)
                view?.dbAddButton?.setOnClickListener { launchLogin() }
            }
        }
    }

    /**
     * Read from the duration picker only at recurring submit, so the date-set analytics before
     * that report the default of 1.
     */
    internal var mDBRecDuration = 1
    /**
     * Replaced by tomorrow in onCreateView when recurring is offered; the date callback then edits
     * it in place.
     */
    internal var mDBRecDateStart: Calendar = Calendar.getInstance()

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
     */
    internal val datePickerCallback = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->

        mDBRecDateStart.set(Calendar.YEAR, year)
        mDBRecDateStart.set(Calendar.MONTH, monthOfYear)
        mDBRecDateStart.set(Calendar.DATE, dayOfMonth)

        //attempt to trigger analytics
        var dbAmount = 0.0
        // On the UI thread, runOnUiThread runs the block at once, so dbAmount holds the parsed
        // input before trackEvent. Empty or non-numeric text leaves it at 0.0.
        requireActivity().runOnUiThread {
            val dbInputStr = view?.dbAmountInput?.text?.toString() ?: ""
            if (dbInputStr.isNotEmpty()) dbAmount = dbInputStr.toDoubleOrNull() ?: 0.0
        }

        tracker.trackEvent(screenName, Analytics.Events.RECURRING_DATE_SET, bundleOf(
            Analytics.Params.PRICE to dbAmount,
            Analytics.Params.ITEM_OPTIONAL to "minimum: $minimumDBAmount|duration: $mDBRecDuration",
            Analytics.Params.START_DATE to formatRecDateString(mDBRecDateStart, true)
        ))

        // Updates the picker label last, after the calendar fields are set and the event is
        // logged.
        updateRecurringDateStart()
    }

    @SuppressLint("SetTextI18n")
    internal fun updateRecurringDateStart() {
        view?.dbRecDatePicker?.text = formatRecDateString(mDBRecDateStart, true)
    }

    /**
     * A four-digit year keeps only its last two digits. The slash form is unpadded and used for
     * display. The padded MMDDYY form is what the recurring OutPlan receives as its start.
     */
    internal fun formatRecDateString(calendar: Calendar, withSlash: Boolean): String {
        val year = calendar.get(Calendar.YEAR).toString().substring(2, 4)
        // Calendar months are zero-based: month index 2 and day 5 give "3/5/" plus the year with
        // slashes, and "0305" plus the year without.
        val month = calendar.get(Calendar.MONTH).inc().toString()
        val day = calendar.get(Calendar.DATE).toString()

        return if (withSlash) {
            "$month/$day/$year"
        } else {
            month.padStart(2, '0') + day.padStart(2, '0') + year
        }
    }

    /**
     * The single branch hides the recurring views directly and restores the single submit. The
     * recurring branch uses the cached user, which may be null and then shows the login button.
     */
    internal val selectorListener = RadioGroup.OnCheckedChangeListener { _, checkedId ->

        val type = if(checkedId == R.id.dbSinglePurchase){
            //ensure that stuff related to recurring is hidden
            view?.dbLoginMsg?.visibility = View.GONE
            view?.dbRecStartContainer?.visibility = View.GONE
            view?.dbRecDurationMsgContainer?.visibility = View.GONE
            view?.dbAddButton?.text = getString(R.string.db_add_button)
            view?.dbAddButton?.setOnClickListener { submitSingleToCart() }

            "single"
        } else {
            displayRecurringBasedOnUser(mAuthenticatedUser)
            "recurring"
        }

        tracker.trackEvent(screenName, Analytics.Events.DB_TYPE_TOGGLED, bundleOf(
            Analytics.Params.ITEM_TYPE to type
        ))
    }

    internal fun submitSingleToCart() {
        // A missing input view gives the string "null", which fails to parse and ends in the
        // amount alert like empty text does.
        val dbInputStr = view?.dbAmountInput?.text.toString()
        val dbAmount = dbInputStr.toDoubleOrNull()

        if (dbAmount == null) {
            requireAmountAlert()
        } else {

            var totalAmount = dbAmount
            var dbRecAmount: Double?

            //ensure that it meets the minimums set by the customer
            minimumDBAmount?.let {
                // The minimum applies to the newly entered amount only, before any merge with a
                // cart item.
                if (dbAmount < it) {
                    minimumAmountAlert()
                    return
                }
            }

            //merge with a declining balance that is already in the cart
            val cart = activity as Cart
            // Keeps a single declining balance in the cart. For example, an existing 50 plus a new
            // 30 is removed and re-added as one item of 80.
            val recurring = cart.cart.find { it.planType == "Declining Balance" }
            if (recurring != null) {
                dbRecAmount = recurring.decliningBalance!!
                totalAmount += dbRecAmount

                //remove the existing one
                cart.cart.remove(recurring)
            }

            //determine if the DB should be taxed
            val dbTax = if (mOrderForm.orderFormSettings!!.tax_declining_balance == true) {
                (mOrderForm.orderFormSettings!!.tax_rate?.times(0.01)?.times(totalAmount)) ?: 0.0
            } else {
                0.0
            }

            hideSoftKeyboard()

            // Tax is on the merged total. With tax_rate 6 and a total of 80, dbTax = 6 × 0.01 × 80
            // = 4.8. A null rate, or a flag that is not true, gives 0.0.
            val outPlanned = OutPlan.createDecliningBalance(totalAmount, dbTax)

            if (activity != null) {
                //add it to the cart and navigate as appropriate
                (activity as Cart).cart.add(outPlanned)

                // The replaced item's amount is passed along so the event records the merge; it is
                // null when nothing was merged.
                tracker.trackEvent(screenName, Analytics.Events.ADD_TO_CART, bundleOf(
                    Analytics.Params.ITEM_TYPE to outPlanned.cartItemType(),
                    Analytics.Params.ITEM_ID to outPlanned.cartItemId(),
                    Analytics.Params.ITEM_NAME to outPlanned.cartItemName(),
                    Analytics.Params.PRICE to outPlanned.cartItemPrice(),
                    Analytics.Params.VALUE to outPlanned.cartItemValue(),
                    Analytics.Params.ITEM_OPTIONAL to outPlanned.cartItemDbInfo(
                        minimumDBAmount ?: 0f,
                        recurring?.amount
                    ),
                    Analytics.Params.START_DATE to outPlanned.cartItemStart(),
                    Analytics.Params.END_DATE to outPlanned.cartItemEnd(),
                    Analytics.Params.SECONDARY_ITEM_OPTIONAL to outPlanned.cartItemCypPrices(),
                    Analytics.Params.TAX to outPlanned.cartItemTax()
                ))

                //refresh which products can still be bought
                val availableProducts = productAvailabilityService!!
                // Availability is recomputed after the cart changes. Then the cart is shown and,
                // only on the single path, the buy stack's children are cleared.
                availableProducts.updateBasedOnCart((activity as Cart).cart)
                (activity as Cart).showFeatureCart()

                //reset the buy stack
                (activity as MainActivity).buyStack.destroyAnyChildren()
            }
        }
    }

    /**
     * Uses the window token of the fragment's root view; a null view passes a null token.
     */
    private fun hideSoftKeyboard() {
        val inputManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = view
        inputManager.hideSoftInputFromWindow(currentFocus?.applicationWindowToken, 0)

    }

    /**
     * Unlike the single path, nothing is merged and no tax is passed, so each submit adds a
     * separate recurring item.
     */
    internal fun submitRecurringToCart() {
        val dbInputStr = view?.dbAmountInput?.text.toString()
        val dbAmount = dbInputStr.toDoubleOrNull()

        if (dbAmount == null) {
            requireAmountAlert()
        } else {
            val dbRecAmount: Double

            //ensure that it meets the minimums set by the customer
            minimumDBAmount?.let {
                if (dbAmount < it) {
                    minimumAmountAlert()
                    return
                }
            }

            dbRecAmount = dbAmount
            hideSoftKeyboard()

            // The picker is bounded to 1..12 in onCreateView; view!! throws if called after the
            // view is destroyed.
            mDBRecDuration = view!!.dbRecDurationPicker.value

            // The same calendar is formatted twice: padded without slashes for the plan's start,
            // and with slashes for display.
            val dateStart = formatRecDateString(mDBRecDateStart, false)
            val dateStartDisplay = formatRecDateString(mDBRecDateStart, true)
            val outPlanned = OutPlan.createRecurringPayment(dbRecAmount, dateStart, dateStartDisplay, mDBRecDuration)

            if (activity != null) {
                //add it to the cart and navigate as appropriate
                (activity as Cart).cart.add(outPlanned)

                tracker.trackEvent(screenName, Analytics.Events.ADD_TO_CART, bundleOf(
                    Analytics.Params.ITEM_TYPE to outPlanned.cartItemType(),
                    Analytics.Params.ITEM_ID to outPlanned.cartItemId(),
                    Analytics.Params.ITEM_NAME to outPlanned.cartItemName(),
                    Analytics.Params.PRICE to outPlanned.cartItemPrice(),
                    Analytics.Params.VALUE to outPlanned.cartItemValue(),
                    Analytics.Params.ITEM_OPTIONAL to outPlanned.cartItemDbInfo(
                        minimumDBAmount ?: 0f,
                        null,
                        outPlanned.count
                    ),
                    Analytics.Params.START_DATE to outPlanned.cartItemStart(),
                    Analytics.Params.END_DATE to outPlanned.cartItemEnd(),
                    Analytics.Params.SECONDARY_ITEM_OPTIONAL to outPlanned.cartItemCypPrices(),
                    Analytics.Params.TAX to outPlanned.cartItemTax()
                ))

                //refresh which products can still be bought
                val availableProducts = productAvailabilityService!!
                availableProducts.updateBasedOnCart((activity as Cart).cart)
                (activity as Cart).showFeatureCart()
            }
        }
    }

    internal fun launchLogin() {
        if (!loginLaunched) {
            // Set before the dialog opens, so a repeated tap cannot open a second login dialog.
            loginLaunched = true
            tracker.trackEvent(screenName, Analytics.Events.LOGIN_LAUNCHED, bundleOf(
                Analytics.Params.SOURCE to "declining_balance"
            ))

            val dialogFragment = AccountDialogFragment.newInstance(mLoginRequestCode)
            // Makes the dialog's result reach this fragment's onActivityResult under
            // mLoginRequestCode.
            dialogFragment.setTargetFragment(this, mLoginRequestCode)
            dialogFragment.show(requireFragmentManager(), null)
        }
    }

    /**
     * Shown when the input is empty or not a number.
     */
    private fun requireAmountAlert() {
        val dialogBuilder = AlertDialog.Builder(requireActivity())
        dialogBuilder.setTitle(R.string.invalid_entry)
        dialogBuilder.setMessage(R.string.require_dollar)
        dialogBuilder.setCancelable(true)

        val alert = dialogBuilder.create()
        alert.show()
    }

    private fun minimumAmountAlert() {
        // Only reached after a non-null minimum failed the check, so the !! on minimumDBAmount
        // holds.
        val dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder.setTitle(R.string.error)
        dialogBuilder.setMessage(getString(R.string.db_min_required, minimumDBAmount!!.toDouble().toUSD()))
        dialogBuilder.setCancelable(true)

        val alert = dialogBuilder.create()
        alert.show()
    }

    companion object {
        /**
         * Used as the screen name for the screen view and for every analytics event in this
         * fragment.
         */
        const val screenName = "Declining balance"

        private const val ARGUMENT_CUSTOMER_SETTING = "customer_setting"

        /**
         * Stores the CustomerSetting as a Serializable argument, so it is kept in the fragment's
         * arguments if the fragment is recreated.
         */
        fun newInstance(customerInfo: CustomerSetting): DBSelectorFragment {
            val args = Bundle()
            args.putSerializable(ARGUMENT_CUSTOMER_SETTING, customerInfo)
            val fragment = DBSelectorFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
