/*
 * Shows the declining-balance options that can be paired with a swipe plan the user has already
 * chosen, and turns a tapped option into a custom meal plan in the cart. newInstance puts the
 * option list and the swipe choice into the arguments bundle, and the lazy fields read them back
 * on first use. The hosting activity must be both a Cart and a MainActivity, because several
 * fields cast it to each type. The adapter's click listener passes the clicked view's tag as a
 * position in mDbList. proceedToCart then prices the plan, logs analytics, adds it to the shared
 * cart, refreshes product availability and clears the buy stack.
 */
package com.talnovel.dineoncampus.buy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.InCustomMealPlan
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import java.io.Serializable

class CypDbFragment: Fragment() {
    /**
     * Copied into an ArrayList from the arguments on first access, so arguments must already be
     * set through newInstance. The cast to List is unchecked.
     */
    private val mDbList: ArrayList<InCustomMealPlan> by lazy {
        ArrayList(arguments!!.getSerializable(ARGUMENT_VALID_DBS) as List<InCustomMealPlan>)
    }

    private val productAvailabilityService: AvailableProducts? by lazy {
        (activity as Cart).productAvailabilityService
    }

    private val mOrderForm: OrderFormResponse by lazy {
        (activity as Cart).orderForm
    }

    private val mSwipeSelection: InCustomMealPlan by lazy {
        arguments!!.getSerializable(ARGUMENT_SWIPE_SELECTION) as InCustomMealPlan
    }

    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }

    /**
     * The clicked view's tag must be an Int index into mDbList. Any other tag type throws a
     * ClassCastException here.
     */
    private val onSwipeClick: View.OnClickListener = View.OnClickListener {
        proceedToCart(it.tag as Int)
    }

    private val tracker: Analytics by lazy {
        (activity as MainActivity).tracker
    }

    /**
     * Built on first access in onCreateView, and shares the same mDbList instance that
     * proceedToCart indexes into.
     */
    private val decBalanceAdapter: DbRecyclerAdapter by lazy {
        DbRecyclerAdapter(mDbList, onSwipeClick)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view: View = inflater.inflate(R.layout.list_scene, container, false)

        view.colorHeader(mSite.brandColorOrBlack)

        val header: LinearLayout = view.findViewById(R.id.header)
        val campusName: TextView = header.findViewById(R.id.siteName)
        campusName.text = mSite.name
        val pageTitle: TextView = header.findViewById(R.id.pageTitle)

        // The title uses the name of the first declining balance in the order form. A null list
        // throws here, and an empty list throws on the index.
        pageTitle.text = getString(R.string.cyp_db_page_title, mOrderForm.decliningBalance!![0].name)

        val validSwipesList: RecyclerView = view.findViewById(R.id.itemListRecycler)
        validSwipesList.layoutManager = LinearLayoutManager(validSwipesList.context)
        validSwipesList.adapter = decBalanceAdapter
        decBalanceAdapter.notifyDataSetChanged()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the screen is logged again and the cart badge is refreshed
        // after returning to this fragment.
        tracker.trackScreen(screenName)
        (activity as Cart).updateCartBadge()
    }

    private fun proceedToCart(dbChoicePosition: Int) {
        val db = mDbList[dbChoicePosition]

        tracker.trackEvent("Custom declining balance", Analytics.Events.CYP_DB_SELECTED,
            bundleOf(
                Analytics.Params.ITEM_ID to db.id,
                Analytics.Params.PRICE to db.price.toDouble(),
                Analytics.Params.VALUE to db.value
            ))

        // Pre-tax total is the swipe price plus the option price, for example 200 + 100 = 300.
        val cartPriceBeforeTax = mSwipeSelection.price + db.price

        // Tax applies only when custom meal plans are taxable and a rate is set. The rate is a
        // percentage, so a rate of 7 on 300 gives 300 * 0.07 = 21.0. Otherwise tax is 0.0.
        val taxPrice = if (mOrderForm.orderFormSettings!!.tax_custom_meal_plans == true && mOrderForm.orderFormSettings!!.tax_rate != null)
            cartPriceBeforeTax * (mOrderForm.orderFormSettings!!.tax_rate!!.toDouble() * .01)
        else
            0.0

        // The swipe value is passed as an Int while the option value is passed as a Double.
        // totalPrice excludes tax, which is passed separately.
        val customPlan =  OutPlan.createCustomPlan(
            swipeID = mSwipeSelection.id,
            swipePrice = mSwipeSelection.price.toDouble(),
            swipeValue = mSwipeSelection.value.toInt(),
            dbID = db.id,
            dbPrice = db.price.toDouble(),
            dbValue = db.value.toDouble(),
            totalPrice = cartPriceBeforeTax.toDouble(),
            tax = taxPrice
        )

        // The plan goes into the activity's shared cart before the availability update, so
        // updateBasedOnCart sees the new item.
        val dbCart = (activity as Cart).cart
        dbCart.add(customPlan)

        tracker.trackEvent("Custom declining balance", Analytics.Events.ADD_TO_CART,
            bundleOf(
                Analytics.Params.ITEM_TYPE to customPlan.cartItemType(),
                Analytics.Params.ITEM_ID to customPlan.cartItemId(),
                Analytics.Params.ITEM_NAME to customPlan.cartItemName(),
                Analytics.Params.PRICE to customPlan.cartItemPrice(),
                Analytics.Params.VALUE to customPlan.cartItemValue(),
                Analytics.Params.ITEM_OPTIONAL to customPlan.cartItemDbInfo(),
                Analytics.Params.START_DATE to customPlan.cartItemStart(),
                Analytics.Params.END_DATE to customPlan.cartItemEnd(),
                Analytics.Params.SECONDARY_ITEM_OPTIONAL to customPlan.cartItemCypPrices(),
                Analytics.Params.TAX to customPlan.cartItemTax()
            ))

        // This runs after the add: availability is recomputed from the whole cart, the cart is
        // shown, and then the buy flow's child screens are removed.
        productAvailabilityService!!.updateBasedOnCart(dbCart)
        (activity as Cart).showFeatureCart()
        (activity as MainActivity).buyStack.destroyAnyChildren()
    }

    companion object {
        fun newInstance(validDbsForCustomer: List<InCustomMealPlan>, swipeChoice: InCustomMealPlan): CypDbFragment {
            val cypDbArgs = Bundle().apply {
                // The list is cast to Serializable. A list implementation that isn't Serializable
                // fails here.
                putSerializable(ARGUMENT_VALID_DBS, validDbsForCustomer as Serializable)
                putSerializable(ARGUMENT_SWIPE_SELECTION, swipeChoice)
            }

            return CypDbFragment().apply {
                arguments = cypDbArgs
            }
        }

        const val ARGUMENT_VALID_DBS = "valid_dbs"
        const val ARGUMENT_SWIPE_SELECTION = "swipe_selection"
        /**
         * The same text is used as the event category in proceedToCart, so screen and event logs
         * share one label.
         */
        const val screenName = "Custom declining balance"
    }
}
