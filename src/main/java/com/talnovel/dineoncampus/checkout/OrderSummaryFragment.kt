/*
 * Shows the checkout receipt for the customer, each cart plan and the cost totals in an Epoxy
 * list, and submits the cart through RestAPI when the user places the order. Its inputs come from
 * the fragment arguments and from the host activity, which is cast to MainActivity and Cart,
 * through lazy properties that must not be read before the fragment is attached. placeOrder hides
 * the list and buttons, shows the parent's loader and posts the cart. postCartCallback then
 * records analytics and, through mHandler, either restores the UI or shows the success message. If
 * the result arrives while the fragment isn't resumed, the mRestoreOnResume or mSucceededOnResume
 * flag moves that work to onResume.
 */
package com.talnovel.dineoncampus.checkout

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.airbnb.epoxy.EpoxyRecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.analytics.cartCypInfo
import com.talnovel.dineoncampus.analytics.cartDbAmount
import com.talnovel.dineoncampus.analytics.cartPlanIds
import com.talnovel.dineoncampus.analytics.cartRecurringInfo
import com.talnovel.dineoncampus.analytics.cartSubscriptionInfo
import com.talnovel.dineoncampus.analytics.cartTrackingAmounts
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.CartCostSummary_
import com.talnovel.dineoncampus.models.CartItemView_
import com.talnovel.dineoncampus.models.CustomerInfoSummary_
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutCustomer
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.PaymentInstallmentPlan
import com.talnovel.dineoncampus.models.PostCartResponse
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.HeaderHolder
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.calculateDBPriceAndSavings
import com.talnovel.dineoncampus.util.calculateDbTax
import com.talnovel.dineoncampus.util.extensions.toUSD
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A fragment showing a summary of items and customer entered as a receipt. A button bar is
 * present in this fragment that allows the user to return to creating their cart. This class is
 * responsible for communicating with the API. Upon successful order placement, a `clear()` call
 * is send to the [Cart]. Errors are handled in this fragment.
 *
 * When an order was successfully completed, this fragment displays an informational message
 * to the user.
 *
 * This fragment requires an [OutCustomer] object passed to it as an argument.
 */
class OrderSummaryFragment : Fragment() {

    /**
     * Built lazily because getString needs an attached context. The API base address comes from a
     * string resource.
     */
    private val docApi: RestAPI by lazy {
        RestAPI(getString(R.string.DOC_API))
    }

    /**
     * The cast to MainActivity runs on first access, not at construction, so the host must be a
     * MainActivity by then.
     */
    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }

    /**
     * A value of 0 is treated everywhere in this class as "no brand color". In that case the
     * buttons and the list accents keep their layout defaults.
     */
    private val mPrimaryColor: Int by lazy {
        mSite.brandColorOrBlack
    }

    /**
     * The plans being ordered. This list feeds the receipt rows, both totals, every analytics
     * bundle and the postCart request.
     */
    internal val mCart: List<OutPlan> by lazy {
        (activity as Cart).finalCart
    }

    /**
     * Precondition: newInstance, or an equivalent Bundle, must have stored the customer under
     * ARGUMENT_CUSTOMER. Otherwise the non-null assertion or the cast throws on first access.
     */
    private val mCustomer: OutCustomer by lazy {
        arguments!!.getSerializable(ARGUMENT_CUSTOMER) as OutCustomer
    }

    /**
     * Stays null unless an installment argument was supplied, and onCreateView is what fills it.
     * Whether it is set decides both the installment row in the cost summary and which arguments
     * placeOrder passes to postCart.
     */
    private var mInstallmentPlan: PaymentInstallmentPlan? = null

    /**
     * Set when a failed submission completes while the fragment isn't resumed, so that onResume
     * can bring back the list and buttons.
     */
    private var mRestoreOnResume = false
    /**
     * Set when a successful submission completes while the fragment isn't resumed, so that
     * onResume can report the success.
     */
    private var mSucceededOnResume = false

    /**
     * Callback results are posted here rather than handled inline, so the resumed checks and UI
     * changes run as separate messages on this handler's looper.
     */
    internal val mHandler: Handler = Handler()

    /**
     * Passed to the declining-balance price and tax helpers in populateRecyclerView.
     */
    private val orderForm: OrderFormResponse by lazy {
        (activity as Cart).orderForm
    }

    /**
     * Chooses how Custom Plan savings are worded. If custom_meal_plan_as equals the bonus string
     * resource, savings are shown as an amount; any other value gives a percentage discount.
     * orderFormSettings must be non-null.
     */
    private val savingsType: Int by lazy {
        val orderFormSettings = (activity as Cart).orderForm.orderFormSettings
        if (orderFormSettings!!.custom_meal_plan_as == getString(R.string.bonus))
            SAVINGS_TYPE_BONUS_SAVINGS
        else
            SAVINGS_TYPE_PERCENT_DISCOUNT
    }

    /**
     * Name of the first declining-balance entry on the order form. It titles Declining Balance
     * rows and goes into their descriptions and into Custom Plan descriptions. The list must
     * contain at least one entry.
     */
    private val dbName: String by lazy {
        (activity as Cart).orderForm.decliningBalance!![0].name
    }

    // Analytics.
    internal val tracker: Analytics by lazy {
        (activity as MainActivity).tracker
    }

    /**
     * Argument keys, savings-type codes and analytics names shared by the factory, the callback
     * and the rendering code.
     */
    companion object {
        private const val ARGUMENT_CUSTOMER = "customer"

        private const val ARGUMENT_INSTALLMENT = "installmentPlan"

        private const val SAVINGS_TYPE_BONUS_SAVINGS = 0

        private const val SAVINGS_TYPE_PERCENT_DISCOUNT = 1

        /**
         * A response body with any other status, including a null status, takes the failure path.
         */
        private const val STRING_SUCCESS = "success"

        /**
         * Returns a new instance of [OrderSummaryFragment]. The [OutCustomer] is required.
         * A [PaymentInstallmentPlan] is passed on with the order when present, but is not
         * required, thus it is nullable.
         *
         * @param customer An instance of [OutCustomer].
         * @return A instance of [OrderSummaryFragment].
         */
        fun newInstance(customer: OutCustomer, installmentPlan: PaymentInstallmentPlan?): OrderSummaryFragment {

            // The customer is always stored. onCreateView and mCustomer read both keys back from
            // this Bundle.
            val arguments = Bundle()
            arguments.putSerializable(ARGUMENT_CUSTOMER, customer)
            // The installment key is written only when a plan exists, so onCreateView reads null
            // for orders paid in full.
            if (installmentPlan != null) {
                arguments.putSerializable(ARGUMENT_INSTALLMENT, installmentPlan)
            }
            return OrderSummaryFragment().apply {
                setArguments(arguments)
            }
        }

        // Analytics
        const val screenName = "Order summary"
        /**
         * formName is sent with the checkout-attempt event. The thank-you names are used by
         * showInfo and by onResume when the success message is already visible.
         */
        const val formName = "order_summary_step"
        const val thankYouScreenName = "Thank you"
        const val thankYouFormName = "thank_you_step"
    }

    /**
     * Receives the result of postCart. onResponse handles any HTTP answer. onFailure handles the
     * case where Retrofit could not obtain or process a response.
     */
    private val postCartCallback = object : Callback<PostCartResponse> {
        override fun onResponse(call: Call<PostCartResponse>?, response: Response<PostCartResponse>?) {

            // The body can be null, for example on a non-2xx response, so it is read with safe
            // calls below.
            val body = response?.body()

            Log.d("CART ", "RESPONSE BODY " + response!!.body())

            // Success requires both the "success" status in the body and a 2xx HTTP code. A 2xx
            // with another status, or a missing body, is handled as a failure and reports the
            // body's msg.
            if (body?.status == STRING_SUCCESS && response.isSuccessful) {
                // Record analytics
                tracker.trackEvent(screenName, Analytics.Events.CHECKOUT_SUCCEEDED, bundleOf(
                        Analytics.Params.SUBTOTAL to (activity as? Cart)?.cartSubtotal,
                        Analytics.Params.TAX to (activity as? Cart)?.cartTax,
                        Analytics.Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                        Analytics.Params.PLAN_IDS to cartPlanIds(mCart),
                        Analytics.Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                        Analytics.Params.DB_AMOUNT to cartDbAmount(mCart),
                        Analytics.Params.RECURRING_INFO to cartRecurringInfo(mCart),
                        Analytics.Params.CYP_IDS to cartCypInfo(mCart)))
                // The cart is cleared whenever an activity is attached, whether the success UI can
                // be shown now or has to wait for onResume.
                mHandler.post {
                    activity?.let {
                        (activity as Cart).clear()
                    }
                    // isResumed keeps view updates out of the paused state. The parent check
                    // matters because showLoadingIndicator and orderSubmitted both cast
                    // parentFragment.
                    if (parentFragment != null && isResumed) {
                        showLoadingIndicator(false)
                        (parentFragment as CheckoutFragment).orderSubmitted()
                        showInfo(R.string.order_success)
                    } else {
                        // Deferred: onResume later hides the loader, notifies the parent and shows
                        // the success message.
                        mSucceededOnResume = true
                    }
                }
            } else {
                // API_RESPONSE is true here because the server did answer, while onFailure sends
                // false. Unlike onFailure, this event is recorded even when the fragment isn't
                // resumed.
                tracker.trackEvent(screenName, Analytics.Events.CHECKOUT_FAILED, bundleOf(
                        Analytics.Params.API_RESPONSE to true,
                        Analytics.Params.RESPONSE to body?.msg,
                        Analytics.Params.SUBTOTAL to (activity as? Cart)?.cartSubtotal,
                        Analytics.Params.TAX to (activity as? Cart)?.cartTax,
                        Analytics.Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                        Analytics.Params.PLAN_IDS to cartPlanIds(mCart),
                        Analytics.Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                        Analytics.Params.DB_AMOUNT to cartDbAmount(mCart),
                        Analytics.Params.RECURRING_INFO to cartRecurringInfo(mCart),
                        Analytics.Params.CYP_IDS to cartCypInfo(mCart)))

                // If no activity is attached, the callback returns here before posting anything,
                // so neither the UI nor mRestoreOnResume is touched.
                val errorDialogBuilder = AlertDialog.Builder(this@OrderSummaryFragment.activity ?: return)
                        .setTitle(R.string.error)
                        .setPositiveButton(R.string.dismiss) { dialog, _ ->
                            dialog.dismiss()
                        }

                // The list and button bar come back so the user can retry or make changes after an
                // error.
                mHandler.post {
                    if (parentFragment != null && isResumed) {
                        showLoadingIndicator(false)
                        showButtonBar(true)
                        showList(true)

                        // A server message is shown in a dialog with a dismiss button. Without
                        // one, the parent shows its generic error snackbar.
                        if (body?.msg != null) {
                            errorDialogBuilder.setMessage(body.msg)
                            errorDialogBuilder.create().show()
                        } else {
                            (parentFragment as? CheckoutFragment)?.longSnackBar(R.string.generic_error)
                        }
                    } else {
                        // The fragment is not resumed, so onResume must undo what placeOrder hid.
                        mRestoreOnResume = true
                    }
                }
            }
        }

        // The stack trace is printed before any thread hop, so it is available even if the posted
        // block does nothing.
        override fun onFailure(call: Call<PostCartResponse>?, t: Throwable?) {
            t?.printStackTrace()

            // Analytics are recorded only when resumed here. Otherwise just the restore flag is
            // set for onResume.
            mHandler.post {
                if (parentFragment != null && isResumed) {
                    tracker.trackEvent(screenName, Analytics.Events.CHECKOUT_FAILED, bundleOf(
                            Analytics.Params.API_RESPONSE to false,
                            Analytics.Params.SUBTOTAL to (activity as Cart).cartSubtotal,
                            Analytics.Params.TAX to (activity as Cart).cartTax,
                            Analytics.Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                            Analytics.Params.PLAN_IDS to cartPlanIds(mCart),
                            Analytics.Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                            Analytics.Params.DB_AMOUNT to cartDbAmount(mCart),
                            Analytics.Params.RECURRING_INFO to cartRecurringInfo(mCart),
                            Analytics.Params.CYP_IDS to cartCypInfo(mCart)))
                    // Same restore sequence as the error branch of onResponse, undoing what
                    // placeOrder hid.
                    showLoadingIndicator(false)
                    showButtonBar(true)
                    showList(true)

                    (parentFragment as? CheckoutFragment)?.longSnackBar(R.string.generic_error)
                } else {
                    mRestoreOnResume = true
                }
            }
        }
    }

    /**
     * Inflates the layout, loads the optional installment plan, applies the brand color and wires
     * both buttons. The list itself is filled in onResume, not here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.order_summary_scene, container, false)
        val buttonMakeChanges: Button = view.findViewById(R.id.os_btnMakeChanges)
        val buttonPlaceOrder: Button = view.findViewById(R.id.os_btnPlaceOrder)

        // The nullable cast yields null when newInstance stored no plan, so an absent key is not
        // an error.
        val installmentPlanArg = arguments!!.getSerializable(ARGUMENT_INSTALLMENT)
                as PaymentInstallmentPlan?
        if (installmentPlanArg != null) {
            mInstallmentPlan = installmentPlanArg
        }


        // Both buttons get the brand color for their text and a matching tint for their compound
        // drawables.
        if (mPrimaryColor != 0) {
            val primaryColorStateList = ColorStateList.valueOf(mPrimaryColor)
            buttonMakeChanges.apply {
                setTextColor(mPrimaryColor)
                compoundDrawableTintList = primaryColorStateList
            }
            buttonPlaceOrder.apply {
                setTextColor(mPrimaryColor)
                compoundDrawableTintList = primaryColorStateList
            }
        }
        // Records the cart state, then asks the parent CheckoutFragment to return to cart editing.
        buttonMakeChanges.setOnClickListener {

            tracker.trackEvent(screenName, Analytics.Events.MAKE_CHANGES_SELECTED, bundleOf(
                    Analytics.Params.SUBTOTAL to (activity as Cart).cartSubtotal,
                    Analytics.Params.TAX to (activity as Cart).cartTax,
                    Analytics.Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                    Analytics.Params.PLAN_IDS to cartPlanIds(mCart),
                    Analytics.Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                    Analytics.Params.DB_AMOUNT to cartDbAmount(mCart),
                    Analytics.Params.RECURRING_INFO to cartRecurringInfo(mCart),
                    Analytics.Params.CYP_IDS to cartCypInfo(mCart)))
            (parentFragment as CheckoutFragment).makeChanges()
        }
        // placeOrder hides this bar first, so the button is not shown while a request is
        // outstanding.
        buttonPlaceOrder.setOnClickListener {
            placeOrder()
        }
        return view
    }

    /**
     * The parent must implement HeaderHolder, because the cast throws otherwise.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (parentFragment as HeaderHolder).setPageTitle(R.string.order_summary)
    }

    override fun onResume() {
        // After the super call, the screen is tracked as the thank-you screen if os_msgInfo is
        // already visible, which happens only after showInfo has run for this view.
        super.onResume()


        // Tracking
        tracker.trackScreen(when {
            (view?.findViewById<TextView>(R.id.os_msgInfo)?.visibility == View.VISIBLE) ->
                thankYouScreenName
            else ->
                screenName
        })

        // Only posts work when a failure was deferred. The posted block checks the flag again
        // because it runs later.
        if (mRestoreOnResume) {
            mHandler.post {
                // The flag is cleared before the UI changes, so if several onResume calls posted
                // blocks, only the first one restores.
                if (isResumed && mRestoreOnResume) {
                    mRestoreOnResume = false
                    showLoadingIndicator(false)
                    showButtonBar(true)
                    showList(true)
                }
            }
        }
        // Same deferral pattern for success, so orderSubmitted and the thank-you message run at
        // most once per deferred result.
        if (mSucceededOnResume) {
            mHandler.post {
                if (parentFragment != null && isResumed && mSucceededOnResume) {
                    mSucceededOnResume = false
                    showLoadingIndicator(false)
                    (parentFragment as CheckoutFragment).orderSubmitted()
                    showInfo(R.string.order_success)
                }
            }
        }

        // The list is rebuilt on every resume, so it is built from whatever mCart holds at that
        // moment.
        populateRecyclerView()
    }

    /**
     * Builds the receipt models. The customer summary uses id 0, the cost summary uses id 1, and
     * cart rows start at 2, so ids never collide. A three-item cart gets row ids 2, 3 and 4.
     */
    private fun populateRecyclerView() {


        // The Pair holds the declining-balance price and its savings message. Tax is computed from
        // that price only when the pair is non-null, so dbTax is null whenever the pair is.
        val dbPriceAndSavings: Pair<Double, String>? =
                calculateDBPriceAndSavings(orderForm, mCart)
        val dbTax = dbPriceAndSavings?.run { calculateDbTax(orderForm, first) }

        // The view must exist, which is true when this is called from onResume.
        view!!.findViewById<EpoxyRecyclerView>(R.id.os_list)
                .withModels {
                    CustomerInfoSummary_()
                            .id(0)
                            .customer(mCustomer)
                            .addTo(this)
                    // index(i) stays zero-based while the id is shifted by 2.
                    for (i in 0 until mCart.size) {
                        val cartItem = mCart[i]
                        CartItemView_()
                                .id(i + 2)
                                .index(i)
                                .apply {
                                    if (mPrimaryColor != 0) {
                                        accentColor(mPrimaryColor)
                                    }
                                    // The row content depends on the planType string. Any type not
                                    // listed here leaves the row's title, details, price and
                                    // savings unset.
                                    when(cartItem.planType) {
                                        "Declining Balance" -> {
                                            title(dbName)
                                            details(Cart.getDescription(cartItem, dbName))
                                            // A cart containing a Declining Balance item requires
                                            // calculateDBPriceAndSavings to have returned
                                            // non-null.
                                            price(dbPriceAndSavings!!.first.toUSD())
                                            savingsMsg(dbPriceAndSavings.second)
                                        }
                                        "Meal Plan" -> {
                                            title(cartItem.mealPlanName!!)
                                            details(Cart.getDescription(cartItem))
                                            price(cartItem.displayPrice.toUSD())
                                            // Meal Plan rows require a non-null mealPlanName and
                                            // message.
                                            savingsMsg(cartItem.message!!)
                                        }
                                        "Custom Plan" -> {
                                            title("Create Your Plan")
                                            details(Cart.getDescription(cartItem, dbName))
                                            price(cartItem.displayPrice.toUSD())
                                            // Bonus wording requires savings to be set, and
                                            // percentage wording requires discountPercentage to be
                                            // set.
                                            savingsMsg(when (savingsType) {
                                                SAVINGS_TYPE_BONUS_SAVINGS ->
                                                    Cart.toSavingsString(cartItem.savings!!)
                                                SAVINGS_TYPE_PERCENT_DISCOUNT ->
                                                    Cart.toPercentSavings(cartItem.discountPercentage!!,
                                                            "discount")
                                                else -> {
                                                    Cart.toSavingsString(cartItem.savings!!)
                                                }
                                            })
                                        }
                                        "Recurring Payment" -> {
                                            title("Recurring Payment")
                                            details(Cart.getDescription(cartItem))
                                            // Recurring Payment rows show empty strings for price
                                            // and savings.
                                            price("")
                                            savingsMsg("")
                                        }
                                    }
                                }
                                .addTo(this)
                    }

                    // These stay empty strings when there is no plan, and showInstallment is then
                    // false.
                    var installment = ""
                    var monthlyPayment = ""
                    var totalPayment = ""
                    if (mInstallmentPlan != null) {
                        // With a plan, installmentCount, monthlyCost and totalCost must all be
                        // non-null.
                        installment = mInstallmentPlan!!.installmentCount!!
                        monthlyPayment = mInstallmentPlan!!.monthlyCost!!.toUSD().toString()
                        totalPayment = mInstallmentPlan!!.totalCost!!.toDouble().toUSD()
                    }
                    // The subtotal and the taxes follow the same rule. Declining Balance uses the
                    // computed price or dbTax rather than the item's own fields, subscription Meal
                    // Plans add 0.0, and every other type adds displayPrice or tax.
                    CartCostSummary_()
                            .id(1)
                            .showDivider(true)
                            .itemCount(mCart.size)
                            .subtotal(
                                    mCart.fold(0.0) { acc, item ->
                                        acc + when (item.planType) {
                                            "Declining Balance" ->
                                                dbPriceAndSavings!!.first
                                            "Meal Plan" -> if (item.subscription == true) {
                                                // Example: a Declining Balance price of 100.0, a
                                                // subscription Meal Plan of 250.0 and a Custom Plan
                                                // of 80.0 give a subtotal of 100.0 + 0.0 + 80.0 =
                                                // 180.0.
                                                0.0
                                            } else {
                                                item.displayPrice
                                            }
                                            else ->
                                                item.displayPrice
                                        }
                                    }
                            )
                            .taxes(
                                    mCart.fold(0.0) { acc, item ->
                                        acc +
                                                when (item.planType) {
                                                    "Declining Balance" ->
                                                        dbTax!!
                                                    "Meal Plan" -> if (item.subscription == true) {
                                                        // As with the subtotal, a subscription Meal Plan's
                                                        // tax is left out of the summed taxes.
                                                        0.0
                                                    } else {
                                                        item.tax
                                                    }
                                                    else ->
                                                        item.tax
                                                }
                                    }
                            )
                            .showInstallment(mInstallmentPlan != null)
                            .installments(installment)
                            .monthlyPayment(monthlyPayment)
                            .totalPayment(totalPayment)
                            .addTo(this)
                }
    }

    /**
     * Makes API call to DOC to place the order.
     */
    private fun placeOrder() {
        // The UI is hidden before the request. The callback or onResume restores it on failure,
        // and on success only the loader is hidden again.
        showButtonBar(false)
        showList(false)
        showLoadingIndicator(true)
        // FORM_VALID is always sent as true at this point.
        tracker.trackEvent(screenName,
                Analytics.Events.CHECKOUT_ATTEMPTED,
                bundleOf(
                        Analytics.Params.FORM_NAME to formName,
                        Analytics.Params.FORM_VALID to true,
                        Analytics.Params.SUBTOTAL to (activity as Cart).cartSubtotal,
                        Analytics.Params.TAX to (activity as Cart).cartTax,
                        Analytics.Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                        Analytics.Params.PLAN_IDS to cartPlanIds(mCart),
                        Analytics.Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                        Analytics.Params.DB_AMOUNT to cartDbAmount(mCart),
                        Analytics.Params.RECURRING_INFO to cartRecurringInfo(mCart),
                        Analytics.Params.CYP_IDS to cartCypInfo(mCart)))

        // Without a plan, the seven installment parameters are all null. With a plan, the payment
        // type "Installments" is sent along with the plan's fields, each of which must be
        // non-null, as must the Cart's postIds.
        if (mInstallmentPlan == null) {
            docApi.postCart(
                    mCart,
                    mCustomer,
                    (activity as Cart).postIds!!,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    postCartCallback)
        } else {
            docApi.postCart(
                    mCart,
                    mCustomer,
                    (activity as Cart).postIds!!,
                    "Installments",
                    mInstallmentPlan!!.planId!!,
                    mInstallmentPlan!!.planIdRef!!,
                    mInstallmentPlan!!.tacId!!,
                    mInstallmentPlan!!.installmentCount!!,
                    mInstallmentPlan!!.totalCost!!,
                    mInstallmentPlan!!.orderId!!,
                    postCartCallback)
        }
    }

    /**
     * Conditionally displays the EpoxyRecyclerView list.
     *
     * @param enable Boolean for visibility of list.
     */
    fun showList(enable: Boolean) {
        // Does nothing unless resumed, which is why the callback defers to onResume instead of
        // relying on this call.
        if (!isResumed) return
        val list: EpoxyRecyclerView = view!!.findViewById(R.id.os_list)
        // INVISIBLE keeps the list's layout space while it is hidden, whereas the button bar uses
        // GONE.
        list.visibility = when (enable) {
            true -> View.VISIBLE
            else -> View.INVISIBLE
        }
    }

    /**
     * Enables visibility of the loading indicator.
     *
     * @param enable Boolean for visibility of loading indicator.
     */
    fun showLoadingIndicator(enable: Boolean) {
        (parentFragment as CheckoutFragment).showLoader(enable)
    }

    /**
     * Displays informational message to user about order.
     *
     * @param messageId The specified string resource to be displayed in the TextView.
     */
    fun showInfo(@StringRes messageId: Int) {
        // A call made while not resumed is dropped, so callers defer success through
        // mSucceededOnResume.
        if (!isResumed) return
        // Report analytics
        tracker.trackScreen(thankYouScreenName)
        // Making this view visible is what onResume later checks to report the thank-you screen.
        val displayText: TextView = view!!.findViewById(R.id.os_msgInfo)
        displayText.apply {
            setText(messageId)
            visibility = View.VISIBLE
        }

        // Tracking the thank-you screen and then this event records both a screen view and a
        // display event per call.
        tracker.trackEvent(thankYouScreenName, Analytics.Events.THANK_YOU_DISPLAY)
    }

    /**
     * Sets the visibility of the button bar.
     *
     * @param enable Boolean visibility of the button bar.
     */
    fun showButtonBar(enable: Boolean) {
        // Like showList, does nothing unless resumed.
        if (!isResumed) return
        // GONE removes the bar from layout entirely while it is hidden.
        view!!.findViewById<LinearLayout>(R.id.os_buttonBar).visibility = when (enable) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }
}
