/*
 * Shows the cart screen: a RecyclerView of cart items, an Epoxy cost summary with subtotal and
 * taxes, and buttons to keep shopping or check out. All state comes from the host activity, cast
 * to both Cart and MainActivity, including the shared cart list that this fragment reads and also
 * changes when an item is removed. On resume it waits for the activity's order-form promise,
 * stores the result, and then, on the handler's thread, attaches the adapter and fills both lists.
 * Removing an item updates the shared cart, logs analytics, refreshes product availability and the
 * badge, and rebuilds the summary.
 */
package com.talnovel.dineoncampus.cart

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyRecyclerView
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.analytics.Analytics.Events.CHECKOUT_INITIATED
import com.talnovel.dineoncampus.analytics.Analytics.Events.CONTINUE_SHOPPING_SELECTED
import com.talnovel.dineoncampus.analytics.Analytics.Events.REMOVE_FROM_CART
import com.talnovel.dineoncampus.analytics.Analytics.Params
import com.talnovel.dineoncampus.analytics.cartCypInfo
import com.talnovel.dineoncampus.analytics.cartDbAmount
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
import com.talnovel.dineoncampus.analytics.cartPlanIds
import com.talnovel.dineoncampus.analytics.cartRecurringInfo
import com.talnovel.dineoncampus.analytics.cartSubscriptionInfo
import com.talnovel.dineoncampus.analytics.cartTrackingAmounts
import com.talnovel.dineoncampus.checkout.CheckoutFragment
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.CartCostSummary_
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.calculateDBPriceAndSavings
import com.talnovel.dineoncampus.util.calculateDbTax
import com.talnovel.dineoncampus.util.colorHeader
import com.shopify.promises.Promise

class CartFragment : Fragment() {
    /**
     * Assigned only when the order-form promise succeeds in onResume, so the adapter,
     * populateRecyclerView and the remove listener all throw UninitializedPropertyAccessException
     * if they run before that.
     */
    internal lateinit var mOrderForm: OrderFormResponse
    /**
     * Nullable, yet the remove listener dereferences it with !!, so the host activity must supply
     * a non-null service.
     */
    private val productAvailabilityService: AvailableProducts? by lazy { (activity as Cart).productAvailabilityService }
    private val mSite: Site by lazy { (activity as MainActivity).storedSite }
    /**
     * A value of 0 makes onCreateView skip all button and header tinting.
     */
    private val mPrimaryColor: Int by lazy { mSite.brandColorOrBlack }
    /**
     * The same list instance the activity holds, so removeAt in the remove listener also changes
     * the activity's cart.
     */
    private val mCart: ArrayList<OutPlan> by lazy { (activity as Cart).cart }
    /**
     * Name of the first declining-balance entry in the activity's order form; this throws if that
     * list is null or empty.
     */
    private val dbName: String by lazy { (activity as Cart).orderForm.decliningBalance!![0].name }
    private val tracker: Analytics by lazy { (activity as MainActivity).tracker }
    /**
     * "bonus" maps to SAVINGS_TYPE_BONUS_SAVINGS (0) and any other value maps to
     * SAVINGS_TYPE_PERCENT_DISCOUNT (1); a null orderFormSettings throws.
     */
    private val savingsType: Int by lazy {
        val orderFormSettings = (activity as Cart).orderForm.orderFormSettings
        if (orderFormSettings!!.custom_meal_plan_as == "bonus")
            SAVINGS_TYPE_BONUS_SAVINGS
        else
            SAVINGS_TYPE_PERCENT_DISCOUNT
    }

    private val mCartItemList: ArrayList<OutPlan> = ArrayList()
    /**
     * Built lazily on first access, which happens after mOrderForm is set in onResume. It receives
     * mCart itself, so notifyDataSetChanged is enough to show removals.
     */
    internal val mCartItemAdapter: CartItemRecyclerAdapter by lazy {
        CartItemRecyclerAdapter(
            mCart, onBtnRemoveClickListener,
            mPrimaryColor, dbName,
            savingsType, mOrderForm
        )
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * posts made from the promise callback run there.
     */
    internal var mHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cart_scene, container, false)
        val header = view.findViewById<LinearLayout>(R.id.header)
        val btnShop = view.findViewById<Button>(R.id.btnShop)
        val btnCheckout = view.findViewById<Button>(R.id.btnCheckout)

        // With a zero color the buttons and header keep their layout defaults.
        if (mPrimaryColor != 0) {
            val colorStateList = ColorStateList.valueOf(mPrimaryColor)
            btnShop.setTextColor(mPrimaryColor)
            btnShop.compoundDrawableTintList = colorStateList
            btnCheckout.setTextColor(mPrimaryColor)
            btnCheckout.compoundDrawableTintList = colorStateList

            colorHeader(view, mPrimaryColor)
        }

        header.findViewById<TextView>(R.id.siteName).text = mSite.name
        header.findViewById<TextView>(R.id.pageTitle).setText(R.string.your_order)

        // Logs a snapshot of the cart totals, clears the buy stack's child screens, and returns to
        // the buy feature.
        btnShop.setOnClickListener(View.OnClickListener {
            tracker.trackEvent(screenName, CONTINUE_SHOPPING_SELECTED, bundleOf(
                    Params.SUBTOTAL to (activity as Cart).cartSubtotal,
                    Params.TAX to (activity as Cart).cartTax,
                    Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                    Params.PLAN_IDS to cartPlanIds(mCart),
                    Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                    Params.DB_AMOUNT to cartDbAmount(mCart),
                    Params.RECURRING_INFO to cartRecurringInfo(mCart),
                    Params.CYP_IDS to cartCypInfo(mCart)
            ))

            (activity as MainActivity).buyStack.destroyAnyChildren()
            (activity as MainActivity).showFeatureBuy()
        })

        // Logs the same cart snapshot as the shop button before going to checkout.
        btnCheckout.setOnClickListener { view ->
            tracker.trackEvent(screenName, CHECKOUT_INITIATED, bundleOf(
                    Params.SUBTOTAL to (activity as Cart).cartSubtotal,
                    Params.TAX to (activity as Cart).cartTax,
                    Params.ITEM_OPTIONAL to cartTrackingAmounts(mCart),
                    Params.PLAN_IDS to cartPlanIds(mCart),
                    Params.SUBSCRIPTION_INFO to cartSubscriptionInfo(mCart),
                    Params.DB_AMOUNT to cartDbAmount(mCart),
                    Params.RECURRING_INFO to cartRecurringInfo(mCart),
                    Params.CYP_IDS to cartCypInfo(mCart)
            ))

            goToCheckout()
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        tracker.trackScreen(screenName)

        (activity as Cart).updateCartBadge()

        (activity as Cart).orderformPromise.whenComplete {
            // A failed result is ignored, so the list and summary stay unpopulated.
            if (it is Promise.Result.Success) {
                mOrderForm = it.value
                mHandler.post {
                    // The fragment may be detached or its view destroyed by the time the posted
                    // block runs.
                    if (activity == null || view == null) return@post
                    val recyclerView = view?.findViewById<RecyclerView>(R.id.cartItemList)

                    recyclerView?.layoutManager = LinearLayoutManager(recyclerView?.context)
                    recyclerView?.adapter = mCartItemAdapter

                    populateRecyclerView()
                }
            }
        }
    }

    /**
     * Does nothing unless the fragment is attached and resumed. It clears the Epoxy list so the
     * summary rebuilds from the current cart.
     */
    fun update() {
        if (activity != null && isResumed) {
            view!!.findViewById<EpoxyRecyclerView>(R.id.cartEpoxyRecyclerView).clear()

            populateRecyclerView()
        }
    }

    internal fun populateRecyclerView() {
        mCartItemList.clear()
        mCartItemList.addAll(mCart)
        // runOnUiThread runs the block at once on the UI thread and otherwise posts it there.
        requireActivity().runOnUiThread { mCartItemAdapter.notifyDataSetChanged() }

        // An empty cart leaves both values null; the maps below are then empty, so the subtotal
        // and taxes both sum to 0.0.
        val dbSavingsPriceAndMsg = if (mCart.size > 0)
            calculateDBPriceAndSavings(mOrderForm, mCart)
        else
            null

        val savingsAdjustedDbTax = if(dbSavingsPriceAndMsg != null)
            calculateDbTax(mOrderForm, dbSavingsPriceAndMsg.first)
        else
            null

        // Looked up through the activity rather than this fragment's view.
        val epoxyRV = activity!!.findViewById<EpoxyRecyclerView>(R.id.cartEpoxyRecyclerView)
        epoxyRV.withModels {
            CartCostSummary_().run {
                // One summary model with a fixed id, so each rebuild replaces it instead of adding
                // another.
                id(0)
                if (mCart.size > 0) showDivider(true)
                itemCount(mCart.size)
                // Each Declining Balance entry adds the same computed savings-adjusted price, a
                // subscription Meal Plan adds 0.0, and any other item adds its displayPrice. For
                // example, a DB price of 50.0, a subscription plan and a 15.0 item give 65.0.
                subtotal(
                        mCart.map {
                            if (it.planType == "Declining Balance")
                                dbSavingsPriceAndMsg!!.first
                             else if (it.planType == "Meal Plan" && it.subscription == true)
                                0.0
                            else
                                it.displayPrice
                        }.sum()
                )
                // Taxes follow the same plan-type rules as the subtotal, using the
                // savings-adjusted DB tax in place of each Declining Balance item's own tax.
                taxes(
                        mCart.map {
                            if (it.planType == "Declining Balance")
                                savingsAdjustedDbTax!!
                            else if (it.planType == "Meal Plan" && it.subscription == true)
                                0.0
                            else
                                it.tax
                        }.sum()
                )
                addTo(this@withModels)
            }
        }
    }

    private val onBtnRemoveClickListener = View.OnClickListener {
        val cartItemList = view!!.findViewById<RecyclerView>(R.id.cartItemList)

        // The position is taken from the clicked view's parent, which must be a direct child row
        // of the RecyclerView.
        val pos = cartItemList.getChildLayoutPosition(it.parent as View)
        // Read before removal so the analytics event can still describe the removed item.
        val cartItem = mCart[pos]

        mCart.removeAt(pos)
        tracker.trackEvent(screenName, REMOVE_FROM_CART, bundleOf(
                Params.ITEM_TYPE to cartItemType(cartItem),
                Params.ITEM_ID to cartItemId(cartItem),
                Params.ITEM_NAME to cartItemName(cartItem),
                Params.PRICE to cartItemPrice(cartItem),
                Params.VALUE to cartItemValue(cartItem),
                Params.ITEM_OPTIONAL to cartItemDbInfo(
                        cartItem,
                        mOrderForm.decliningBalance!![0].minimum_purchase,
                        null,
                        cartItem.count
                ),
                Params.START_DATE to cartItemStart(cartItem),
                Params.END_DATE to cartItemEnd(cartItem),
                Params.SECONDARY_ITEM_OPTIONAL to cartItemCypPrices(cartItem),
                Params.TAX to cartItemTax(cartItem)
        ))

        // Availability is recomputed from the cart after the removal.
        productAvailabilityService!!.updateBasedOnCart(mCart)

        view!!.findViewById<EpoxyRecyclerView>(R.id.cartEpoxyRecyclerView).clear()
        (activity as Cart).updateCartBadge()
        // This rebuilds both the adapter rows and the cost summary from the shortened cart.
        populateRecyclerView()
    }

    private fun goToCheckout() {
        // An empty cart shows a snackbar instead of opening checkout.
        if(mCart.isEmpty()){
            (activity as? MainActivity)?.longSnackBar("Oops! Your cart is empty.")
        } else {
            // Checkout is shown as a dialog through the activity's fragment manager, tagged with
            // the checkout navigation string.
            CheckoutFragment.newInstance()
                    .show(
                        activity!!.supportFragmentManager,
                        getString(R.string.navigation_checkout)
                    )
        }
    }

    companion object {
        /**
         * Values passed to the adapter to select how savings are presented.
         */
        const val SAVINGS_TYPE_BONUS_SAVINGS = 0
        const val SAVINGS_TYPE_PERCENT_DISCOUNT = 1

        fun newInstance(): CartFragment {
            return CartFragment()
        }

        const val screenName = "Cart"
    }
}
