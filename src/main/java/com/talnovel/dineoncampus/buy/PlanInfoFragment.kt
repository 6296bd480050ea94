/*
 * Shows the details of one meal plan and adds it to the cart when the add button is tapped. The
 * plan comes in through the fragment arguments, which newInstance sets. The site, order form,
 * cart, tracker and availability service are read lazily from the hosting activity, which must be
 * both a MainActivity and a Cart. On tap, the plan's tax is worked out, an OutPlan is built and
 * added to the cart, an analytics event is logged, product availability is refreshed, and the buy
 * stack is cleared.
 */
package com.talnovel.dineoncampus.buy

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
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
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.InMealPlan
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.extensions.toUSD
import com.tolstykh.textviewrichdrawable.TextViewRichDrawable

class PlanInfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.buy_plan_info, container, false)

        colorHeader(view, mSite.brandColorOrBlack)

        view.findViewById<LinearLayout>(R.id.header).also {
            it.findViewById<TextView>(R.id.siteName).text = mSite.name
            it.findViewById<TextView>(R.id.pageTitle).text = selectedPlan.name
        }

        val tintedColors = ColorStateList.valueOf(mPrimaryColor)

        view.findViewById<TextView>(R.id.plan_info_description).text = selectedPlan.desc
        // Throws if the plan has no price; the string is parsed to a Double and formatted as US
        // dollars.
        view.findViewById<TextView>(R.id.plan_info_price).text = selectedPlan.price!!.toDouble().toUSD()


        view.findViewById<TextViewRichDrawable>(R.id.meal_plan_add_to_cart).also {
            it.setTextColor(mPrimaryColor)
            // Tints the button's compound drawable with the same brand color as its text.
            it.compoundDrawableTintList = tintedColors

            it.setOnClickListener {
                addPlanToCartProceed(selectedPlan)
            }
        }

        return view
    }

    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }

    private val mOrderForm: OrderFormResponse by lazy {
        (activity as Cart).orderForm
    }

    /**
     * Throws if the fragment was created without the arguments Bundle that newInstance provides.
     */
    private val selectedPlan: InMealPlan by lazy {
        arguments!!.getSerializable(ARGUMENT_SELECTED_MEAL_PLAN) as InMealPlan
    }

    private fun addPlanToCartProceed(plan: InMealPlan) {
        val planPriceNoTax = plan.price!!.toDouble()
        val orderFormSettings = mOrderForm.orderFormSettings!!
        val taxRate = orderFormSettings.tax_rate

        var planTaxAmount = 0.0

        // Tax is considered only when the order form taxes meal plans, a tax rate exists, and the
        // plan's apply_tax is exactly true; otherwise planTaxAmount stays 0.0.
        if (orderFormSettings.tax_meal_plans == true &&
                taxRate != null &&
                plan.apply_tax != null &&
                plan.apply_tax!!) {

            val customerSettings = (activity as Cart).customerSettings

            if (customerSettings != null) {
                val customerType = customerSettings.who

                // Customer type present and apply tax is not turned off
                if (customerType != null && (customerType.apply_tax == null || customerType.apply_tax == true)) {
                    // The tax rate is a percentage, so a rate of 6 on a 100.0 plan gives 6 * 0.01
                    // * 100.0 = 6.0.
                    planTaxAmount = taxRate * .01 * planPriceNoTax
                }
            } else {
                // No customer settings: tax applies
                planTaxAmount = taxRate * .01 * planPriceNoTax
            }
        }

        // The computed tax goes in as the final argument; the untaxed price fills both price
        // arguments.
        val outPlan = OutPlan.createMealPlan(plan.name, plan.id, plan.desc!!, planPriceNoTax, planPriceNoTax, "", "", planTaxAmount)

        // Stops without touching the cart if the fragment is no longer attached to an activity.
        if(activity == null) return
        val cart = (activity as Cart).cart

        cart.add(outPlan)
        // Each analytics parameter is derived from the built OutPlan, so the event reflects what
        // was actually added, including its tax.
        tracker.trackEvent(screenName, Analytics.Events.ADD_TO_CART, bundleOf(
                Analytics.Params.ITEM_TYPE to cartItemType(outPlan),
                Analytics.Params.ITEM_ID to cartItemId(outPlan),
                Analytics.Params.ITEM_NAME to cartItemName(outPlan),
                Analytics.Params.PRICE to cartItemPrice(outPlan),
                Analytics.Params.VALUE to cartItemValue(outPlan),
                Analytics.Params.ITEM_OPTIONAL to cartItemDbInfo(outPlan),
                Analytics.Params.START_DATE to cartItemStart(outPlan),
                Analytics.Params.END_DATE to cartItemEnd(outPlan),
                Analytics.Params.SECONDARY_ITEM_OPTIONAL to cartItemCypPrices(outPlan),
                Analytics.Params.TAX to cartItemTax(outPlan)))

        // Availability is recomputed after the add so that other products reflect the new cart
        // contents; this throws if the host has no service.
        productAvailabilityService!!.updateBasedOnCart(cart)

        (activity as Cart).showFeatureCart()
        (activity as MainActivity).buyStack.destroyAnyChildren()
    }

    private val productAvailabilityService: AvailableProducts? by lazy {
        (activity as Cart).productAvailabilityService
    }

    /**
     * Each time the screen resumes, it logs a screen view and refreshes the cart badge, which
     * stays in sync after returning from the cart.
     */
    override fun onResume() {
        super.onResume()
        tracker.trackScreen(screenName)
        (activity as Cart).updateCartBadge()
    }

    /**
     * Uses the same brand color as the header, falling back to black.
     */
    private val mPrimaryColor: Int by lazy {
        mSite.brandColorOrBlack
    }

    private val tracker: Analytics by lazy {
        (activity as MainActivity).tracker
    }

    companion object {

        /**
         * Used both for screen tracking and as the screen name on the add-to-cart event.
         */
        const val screenName = "Meal plan detail"

        private const val ARGUMENT_SELECTED_MEAL_PLAN = "selected_meal_plan"

        /**
         * Creates fragments this way so that selectedPlan can find the serialized plan under its
         * argument key.
         */
        fun newInstance(selectedMealPlan: InMealPlan): PlanInfoFragment {
            val args = Bundle()
            args.putSerializable(ARGUMENT_SELECTED_MEAL_PLAN, selectedMealPlan)
            val f = PlanInfoFragment()
            f.arguments = args
            return f
        }
    }
}
