/*
 * Shows one past account order as a table of items with its stored subtotal, tax and total, and
 * lets the user rebuild that order in the cart. Nothing is drawn until the activity's shared
 * order-form promise resolves. On success the result is stored in mOrderForm, handed to the
 * activity and the product availability service, and only then is the table built, so every later
 * step relies on that order being kept. Buy again may first clear the cart after confirmation. It
 * then matches the order's customer settings against the order form, turns each still-available
 * item into an OutPlan, and drops the whole list when no payment type is shared by every product.
 * The host activity is cast to both MainActivity and Cart, so it must be both.
 */
package com.talnovel.dineoncampus.purchases

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.analytics.cartCypInfo
import com.talnovel.dineoncampus.analytics.cartDbAmount
import com.talnovel.dineoncampus.analytics.cartPlanIds
import com.talnovel.dineoncampus.analytics.cartRecurringInfo
import com.talnovel.dineoncampus.analytics.cartSubscriptionInfo
import com.talnovel.dineoncampus.analytics.cartTrackingAmounts
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AccountOrder
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OrderedItem
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.OutPostIdSet
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.convertUTCSStringToFormattedDate
import com.talnovel.dineoncampus.util.extensions.toUSD
import com.shopify.promises.Promise

class PurchaseDetailFragment : Fragment() {
    /**
     * Set only in the success branch of executePromise. getItemDisplayType,
     * customerParametersAvailable and getItemsBasedOnOrder read it, so none of them may run before
     * that promise succeeds.
     */
    private lateinit var mOrderForm: OrderFormResponse
    private var mUser: AuthenticatedUser? = null
    /**
     * First read happens during buy again, after executePromise has called
     * initProductAvailabilityService. The non-null assertion throws if the activity has no service
     * yet.
     */
    private val productAvailabilityService: AvailableProducts by lazy { (this.activity as Cart).productAvailabilityService!! }
    private val mSite: Site by lazy { (this.activity as MainActivity).storedSite }
    private val mPrimaryColor: Int by lazy { mSite.brandColorOrBlack }
    /**
     * Read from the bundle written by newInstance, so a fragment created any other way throws on
     * first access.
     */
    private val mOrder: AccountOrder by lazy { arguments!!.getSerializable(ARGUMENT_ORDER) as AccountOrder }
    /**
     * The no-argument constructor binds this handler to the looper of the thread creating the
     * fragment. Dialogs are posted through it.
     */
    private val mHandler = Handler()
    // Ordered balance items merged into one cart item; they are not missing from the order.
    private var mergedItems = 0
    private val tracker by lazy { (activity as MainActivity).tracker }

    companion object {

        private const val ARGUMENT_ORDER = "selected_order"
        const val screenName = "Order detail"

        fun newInstance(selectedOrder: AccountOrder): PurchaseDetailFragment {

            val args = Bundle().apply {
                putSerializable(ARGUMENT_ORDER, selectedOrder)
            }

            return PurchaseDetailFragment().apply { arguments = args }
        }
    }


    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        if (mSite.mobile_transactions) {
            (activity as Cart).updateCartBadge()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.order_detail, container, false)

        // getUser asserts that a signed-in user exists, so opening this screen without one throws
        // here.
        getUser().let { if (mUser != it) mUser = it }
        colorHeader(view, mPrimaryColor)


        (view.findViewById<LinearLayout>(R.id.header)).apply {
            findViewById<TextView>(R.id.siteName).text = mSite.name
            // The header title shows the order's formatted creation date.
            findViewById<TextView>(R.id.pageTitle).text = convertUTCSStringToFormattedDate(mOrder.created_at)
        }

        if (!mSite.mobile_transactions) {
            view.findViewById<ConstraintLayout>(R.id.cartButton).visibility = View.GONE
        }

        // The table and buy button stay hidden until the promise succeeds and setupView makes them
        // visible.
        executePromise(view)

        return view
    }


    /**
     * Shows the loader and waits on the activity's shared order-form promise. UI changes made from
     * the callback go through runOnUiThread in showLoader, setupView and displayRetry.
     */
    internal fun executePromise(view: View) {
        showLoader(true)

        (activity as Cart).orderformPromise
            .whenComplete {
                // Once the fragment is detached, requireActivity and the activity casts below
                // would fail, so a late result is ignored.
                if (!isAdded) return@whenComplete
                showLoader(false)

                when (it) {
                    is Promise.Result.Success -> {

                        // Order matters here: the form is stored, published to the Cart and used
                        // to start the availability service before setupView. Buy again depends on
                        // all three.
                        mOrderForm = it.value
                        (activity as Cart).orderForm = mOrderForm
                        (activity as MainActivity).initProductAvailabilityService(mOrderForm)

                        setupView(view)
                    }
                    is Promise.Result.Error -> displayRetry(true, view)
                }
            }
    }

    private fun getUser() = (activity as MainActivity).authenticatedUserIfSet!!

    /**
     * Flags are checked in the order db, cyp, plan, and each match overwrites the text. An item
     * flagged as several kinds therefore shows the last one, and an item with no flag gets empty
     * text. For example, a custom plan with cyp_swipes 10.0 starts "10 swipes and " followed by
     * cyp_db in dollars.
     */
    internal fun getItemName(item: OrderedItem, textColor: Int): TextView = TextView(context).apply {
        if (item.db == true) {
            text = "Balance of " + item.db_amount?.toUSD()
        }

        if (item.cyp == true) {
            text = "${item.cyp_swipes?.toInt().toString()} swipes and ${
            item.cyp_db?.toUSD()}"
        }

        if (item.plan == true) {
            text = item.plan_name.toString()
        }

        textSize = 18F

        setTextColor(textColor)
    }

    internal fun getItemDisplayType(item: OrderedItem, subTextColor: Int): TextView = TextView(context).apply {
        if (item.db == true) {
            // Balance items are labelled with the first declining balance entry of the order form,
            // which must be non-null and non-empty.
            text = mOrderForm.decliningBalance!![0].name
        }

        if (item.cyp == true) {
            text = getString(R.string.custom_plan)
        }

        if (item.plan == true) {
            text = getString(R.string.meal_plan)
        }

        textSize = 12F

        setTextColor(subTextColor)
    }

    /**
     * Only the text and alignment are set here; the text colour is left at the default, unlike the
     * name and type views.
     */
    internal fun getItemDisplayPrice(item: OrderedItem): TextView = TextView(context).apply {
        if (item.db == true) {
            text = item.db_amount?.toUSD()
        }

        if (item.cyp == true) {
            // A missing part of a custom plan's price counts as zero: a db price of 120.0 with no
            // swipe price shows 120.0 in dollars.
            val dbPrice = item.cyp_db_price ?: 0.00
            val swipePrice = item.cyp_swipe_price ?: 0.00

            text = (dbPrice + swipePrice).toUSD()
        }

        if (item.plan == true) {
            text = item.plan_price?.toUSD()
        }

        textSize = 18F

        gravity = Gravity.END
    }

    /**
     * A non-empty cart needs confirmation before it is replaced. Yes logs the cart contents first,
     * because clearCart empties them. Cancel only closes the dialog, so nothing is added.
     */
    internal fun checkCartThenProceedToBuyAgain() {
        if ((activity as Cart).cart.isNotEmpty()) {

            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle(R.string.error)
            builder.setMessage(R.string.buy_again_empty_cart)

            val mCart = (activity as Cart).cart

            builder.setPositiveButton(R.string.yes) { dialog, which ->
                tracker.trackEvent(
                    screenName,
                    Analytics.Events.CART_CLEARED,
                    bundleOf(
                        Analytics.Params.SUBTOTAL to (activity as Cart).cartSubtotal,
                        Analytics.Params.TAX to (activity as Cart).cartTax,
                        Analytics.Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                        Analytics.Params.PLAN_IDS to cartPlanIds(mCart),
                        Analytics.Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                        Analytics.Params.DB_AMOUNT to cartDbAmount(mCart),
                        Analytics.Params.RECURRING_INFO to cartRecurringInfo(mCart),
                        Analytics.Params.CYP_IDS to cartCypInfo(mCart)
                    )
                )

                // Clearing before attemptBuyAgain ensures the rebuilt cart holds only this order's
                // products.
                clearCart()
                dialog.dismiss()
                attemptBuyAgain()
            }

            builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }

            mHandler.post {
                val alert = builder.create()
                alert.show()
            }
        } else {
            attemptBuyAgain()
        }
    }

    private fun clearCart() {
        (activity as Cart).clear()
    }

    /**
     * A null setting means at least one of the order's customer options no longer exists in the
     * order form. In that case nothing is added and an alert is shown instead.
     */
    private fun attemptBuyAgain() {
        customerParametersAvailable()?.let {
            addProductsToCart(getItemsBasedOnOrder(it), it)
        } ?: run {
            displayAlert(getString(R.string.customer_parameter_nomatch), null)
            tracker.trackEvent(
                screenName,
                Analytics.Events.CUSTOMER_TYPES_UNAVAILABLE,
                bundleOf(
                    Analytics.Params.ITEM_ID to mOrder.id,
                    Analytics.Params.SECONDARY_ITEM_ID to mUser?.id
                )
            )
        }
    }

    private fun customerParametersAvailable(): CustomerSetting? {
        // Each option is matched by name, with the order's status used as the year and the first
        // match winning. All four lists are asserted non-null.
        val customerType = mOrderForm.customerTypes!!.firstOrNull { it.name == mOrder.type }
        val customerYear = mOrderForm.customerYears!!.firstOrNull { it.name == mOrder.status }
        val customerLocation = mOrderForm.customerLocations!!.firstOrNull { it.name == mOrder.location }
        val customerTerm = mOrderForm.customerTerms!!.firstOrNull { it.name == mOrder.term }

        if (customerType != null
            && customerYear != null
            && customerLocation != null
            && customerTerm != null) {
            return CustomerSetting(customerType, customerYear, customerLocation, customerTerm)
        } else {
            return null
        }
    }

    /**
     * Resets mergedItems because addProductsToCart compares counts using it. An item enters a
     * branch only if its product kind is available for these settings; otherwise it is skipped
     * without notice.
     */
    private fun getItemsBasedOnOrder(selections: CustomerSetting): List<OutPlan> {
        val mCart = arrayListOf<OutPlan>()
        mergedItems = 0
        val items: List<OrderedItem> = mOrder.items!!
        val productService = productAvailabilityService.evaluateAvailableProductTypesBasedOnCustomerSettings(
            selections
        )
        val mMealPlans = productAvailabilityService.evaluateAvailableMealPlansBasedOnCustomerSettings(selections)
        val globalPaymentTypes = mutableMapOf<String, List<String>>()
        val mealPlanGlobalPaymentTypes = arrayListOf<List<String>>()

        items.forEach { item ->
            when {
                item.db == true && productService.decliningBalance -> {

                    // An unset minimum counts as 0, and balance amounts below the minimum are
                    // skipped.
                    if (item.db_amount!!.toFloat() >= (mOrderForm.decliningBalance!![0].minimum_purchase ?: 0f)) {

                        // Balance items collapse into one cart entry. For example, items of 25.0
                        // and 50.0 become one plan with total 75.0, and mergedItems becomes 1.
                        val decliningBalancePlan = mCart.firstOrNull { it.planType == "Declining Balance" }
                        var total: Double = item.db_amount!!
                        decliningBalancePlan?.let {
                            total = it.decliningBalance!! + item.db_amount!!
                            mCart.remove(it)
                            mergedItems++
                        }

                        var tax = 0.00
                        if (mOrderForm.orderFormSettings!!.tax_declining_balance == true) {
                            val taxRate = mOrderForm.orderFormSettings!!.tax_rate
                            if (taxRate != null) {
                                // tax_rate is treated as a percentage of the running total, so a
                                // rate of 6 on 75.0 gives 4.5. The merged entry is re-taxed on its
                                // new total.
                                tax = 0.01 * taxRate * total
                            }
                        }

                        mCart.add(OutPlan.createDecliningBalance(total, tax))
                        // Each product kind stores its payment types under one key, so repeated
                        // balance items overwrite the entry with the same list.
                        globalPaymentTypes["db"] = mOrderForm.orderFormSettings!!.declining_balance_payment_types!!
                    }
                }
                item.cyp == true && productService.customPlan -> {
                    // Both a swipe option and a db option with exactly the ordered values must
                    // still exist, compared as floats. Otherwise the item is dropped. Both ordered
                    // values are asserted non-null.
                    val swipePlan = mOrderForm.customMealPlans!!.firstOrNull { it.type == "swipe" && it.value == item.cyp_swipes!! }
                    val dbPlan = mOrderForm.customMealPlans!!.firstOrNull { it.type == "db" && it.value == item.cyp_db!!.toFloat() }

                    if (swipePlan != null && dbPlan != null) {
                        // The price is the sum of the two chosen options, for example 100 + 50 =
                        // 150.
                        val total = swipePlan.price + dbPlan.price
                        var tax = 0.00
                        if (mOrderForm.orderFormSettings!!.tax_custom_meal_plans == true) {
                            val taxRate = mOrderForm.orderFormSettings!!.tax_rate
                            if (taxRate != null) {
                                tax = 0.01 * taxRate * total
                            }
                        }

                        mCart.add(
                            OutPlan.createCustomPlan(
                                swipePlan.id,
                                swipePlan.price.toDouble(),
                                swipePlan.value.toInt(),
                                dbPlan.id,
                                dbPlan.price.toDouble(),
                                dbPlan.value.toDouble(),
                                total.toDouble(),
                                tax
                            )
                        )

                        globalPaymentTypes["cyp"] = mOrderForm.orderFormSettings!!.custom_meal_plan_payment_types!!
                    }
                }
                item.plan == true && productService.mealPlan -> {
                    // Matched by name only among meal plans available for these customer settings.
                    val plan = mMealPlans.firstOrNull { item.plan_name == it.name }

                    if (plan != null) {
                        val total = plan.price!!.toDouble()
                        var tax = 0.00
                        // Tax applies only when the site taxes meal plans and the plan itself has
                        // apply_tax set.
                        if (mOrderForm.orderFormSettings!!.tax_meal_plans == true && plan.apply_tax == true) {
                            val taxRate = mOrderForm.orderFormSettings!!.tax_rate
                            if (taxRate != null) {
                                tax = 0.01 * taxRate * total
                            }
                        }

                        mCart.add(
                            OutPlan.createMealPlan(
                                plan.name,
                                plan.id,
                                plan.desc!!,
                                total,
                                total,
                                "",
                                "",
                                tax
                            )
                        )

                        // Each meal plan keeps its own list so that they can be intersected below.
                        mealPlanGlobalPaymentTypes.add(plan.payment_types!!)
                    }
                }
            }
        }

        // Meal plans only share the payment types accepted by all of them
        if (mealPlanGlobalPaymentTypes.isNotEmpty()) {
            var mPaymentTypes = mealPlanGlobalPaymentTypes[0].toSet()

            if (mealPlanGlobalPaymentTypes.size > 1) {
                mealPlanGlobalPaymentTypes.forEach {
                    // For example, [card, cash] and [card] leave {card}. Intersecting with the
                    // first list again changes nothing.
                    mPaymentTypes = mPaymentTypes intersect it
                }
            }

            globalPaymentTypes["mp"] = mPaymentTypes.toList()
        }

        // Holds one list per product kind that produced a cart entry, at most three.
        val mAvailablePaymentTypes = globalPaymentTypes.values.toList()

        // Without a payment type common to every product nothing can be bought again
        if (mAvailablePaymentTypes.isEmpty()) {
            // An empty map means no product was added, so the cart is already empty.
            mCart.clear()
        } else {
            var existingTypes = mAvailablePaymentTypes[0].toSet()
            mAvailablePaymentTypes.forEach {
                existingTypes = existingTypes intersect it
            }
            // For example, db [card] and mp [cash] share nothing, so every product is dropped, not
            // just one.
            if (existingTypes.isEmpty()) mCart.clear()
        }

        return mCart
    }

    private fun addProductsToCart(products: List<OutPlan>, customerSetting: CustomerSetting) {
        if (products.isEmpty()) {
            // An empty result gets a message worded by how many items the order had.
            displayAlert((if (mOrder.items!!.size > 1) getString(R.string.customer_all_items_nomatch) else getString(R.string.customer_item_nomatch)), null)
        } else {
            products.forEach { product ->
                (activity as Cart).cart.add(product)
            }

            (activity as Cart).updateCartBadge()
            // Runs after the products are added, so the availability service is updated with the
            // new cart contents.
            updateCustomerOptions(customerSetting, (activity as Cart).cart)

            // Merged balance items still count as represented. An order of two balances and a plan
            // gives 2 products + 1 merged = 3, so there is no warning. If the plan were dropped,
            // the count would be 2 ≠ 3 and the warning would show before the cart opens.
            if (products.size + mergedItems != mOrder.items!!.size) {
                val builder = AlertDialog.Builder(activity!!)
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.customer_some_match)
                builder.setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    (activity as Cart).showFeatureCart()
                }

                requireActivity().runOnUiThread {
                    val alert = builder.create()
                    alert.show()
                }
            } else {
                (activity as Cart).showFeatureCart()
            }
        }

        // Logged on both paths, including when nothing was added, as added/ordered counts.
        tracker.trackEvent(
            screenName,
            Analytics.Events.ORDER_RECREATED,
            bundleOf(
                Analytics.Params.ITEM_ID to mOrder.id,
                Analytics.Params.ITEM_OPTIONAL to "${products.size}/${mOrder.items!!.size} items",
                Analytics.Params.SECONDARY_ITEM_ID to mUser?.id
            )
        )
    }

    private fun updateCustomerOptions(selections: CustomerSetting, cart: ArrayList<OutPlan>) {

        // A missing selection id becomes an empty string in the post id set.
        val who = selections.who?.id ?: ""
        val where = selections.where?.id ?: ""
        val year = selections.year?.id ?: ""
        val term = selections.term?.id ?: ""

        (activity as Cart).postIds = OutPostIdSet.create(mSite.id, who, where, year, term)
        (activity as Cart).customerSettings = selections
        productAvailabilityService.updateBasedOnCart(cart, selections)
    }

    /**
     * A null title falls back to the generic error title.
     */
    private fun displayAlert(message: String, title: String?) {
        val builder = AlertDialog.Builder(activity!!)

        if (title == null) {
            builder.setTitle(R.string.error)
        } else {
            builder.setTitle(title)
        }

        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setNegativeButton(R.string.dismiss) { dialog, _ ->
            dialog.dismiss()
        }

        mHandler.post {
            val alert = builder.create()
            alert.show()
        }
    }

    private fun showLoader(show: Boolean) {
        requireActivity().runOnUiThread {
            (activity as MainActivity).showLoader(show)
        }
    }

    /**
     * The listener is attached only when the retry view is shown. A tap hides it, resets the
     * activity's shared promise so a new request is made, and reruns executePromise.
     */
    internal fun displayRetry(show: Boolean, view: View) {
        requireActivity().runOnUiThread {
            view.findViewById<LinearLayout>(R.id.retryLoaderView).apply {
                visibility = if (show) View.VISIBLE else View.GONE
                if (show) setOnClickListener {
                    displayRetry(false, view)
                    (activity as MainActivity).resetOrderFormPromise()
                    executePromise(view)
                }
            }
        }
    }

    private fun setupView(view: View) {
        requireActivity().runOnUiThread {
            view.findViewById<ScrollView>(R.id.orderDetailTableWrapper).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.orderDetailBuyAgain).visibility = View.VISIBLE

            (view.findViewById<Button>(R.id.orderDetailBuyAgain)).apply {
                ((background as RippleDrawable)
                    .findDrawableByLayerId(R.id.border) as GradientDrawable).apply {
                    setStroke(5, mPrimaryColor)
                }

                setTextColor(mPrimaryColor)

                setOnClickListener {
                    tracker.trackEvent(
                        screenName,
                        Analytics.Events.ORDER_AGAIN_INITIATED,
                        bundleOf(
                            Analytics.Params.ITEM_ID to mOrder.id,
                            Analytics.Params.ITEM_OPTIONAL to "length: ${mOrder.items!!.size}",
                            Analytics.Params.SECONDARY_ITEM_ID to mUser?.id
                        )
                    )
                    checkCartThenProceedToBuyAgain()
                }
            }

            // Item names use the black colour and type labels use moreTextColor, both resolved
            // against the activity's theme.
            val mainGray = resources.getColor(R.color.black, activity!!.theme)
            val subGray = resources.getColor(R.color.moreTextColor, activity!!.theme)

            (view.findViewById<TableLayout>(R.id.orderDetailTable)).apply {
                // Starting at 1 leaves the table's first child in place. Item k (counting from 0)
                // fills children 1+2k and 2+2k: a name and price row, then a type row.
                var rowIndex = 1
                mOrder.items!!.forEach {
                    val itemRow = TableRow(this@PurchaseDetailFragment.context)
                    val itemTypeRow = TableRow(this@PurchaseDetailFragment.context)

                    val rowParams = TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The top margin separates each item's name row from the rows above it.
                    rowParams.setMargins(0, 10, 0, 0)

                    val itemTypeRowParams = TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The bottom margin separates each item's type row from the next item.
                    itemTypeRowParams.setMargins(5, 0, 0, 15)

                    itemRow.layoutParams = rowParams
                    itemTypeRow.layoutParams = itemTypeRowParams

                    val mName = getItemName(it, mainGray)
                    val mTypeName = getItemDisplayType(it, subGray)
                    val mPrice = getItemDisplayPrice(it)

                    itemRow.addView(mName, 0)
                    itemRow.addView(mPrice, 1)
                    itemTypeRow.addView(mTypeName, 0)

                    addView(itemRow, rowIndex)
                    addView(itemTypeRow, rowIndex + 1)

                    rowIndex += 2
                }
            }

            (view.findViewById<TextView>(R.id.orderDetailSubtotal)).text = if (mOrder.items!!.size > 1) "Subtotal (${mOrder.items!!.size} items):" else "Subtotal (${mOrder.items!!.size} item):"
            (view.findViewById<TextView>(R.id.orderDetailSubtotalValue)).text = mOrder.subtotal.toUSD()
            (view.findViewById<TextView>(R.id.orderDetailTaxesValue)).text = mOrder.tax.toUSD()
            (view.findViewById<TextView>(R.id.orderDetailTotalValue)).text = mOrder.total.toUSD()
        }
    }

}
