/*
 * Shows which product types the current site offers (meal plans, subscriptions, declining balance,
 * custom plan), hides the rest, and opens the matching child screen when one is tapped. The host
 * activity must be both a MainActivity and a Cart, because the site, order form, availability
 * service and tracker are all read lazily from it through casts. On each resume the screen is
 * tracked and updateOptions rebuilds the rows from the customer settings and product availability,
 * then logs the offered types to analytics. The change-customer link reopens the selection dialog
 * and asks for confirmation first when the cart already holds items.
 */
package com.talnovel.dineoncampus.buy

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.analytics.Analytics
import com.talnovel.dineoncampus.aboutyou.AboutYouDialogFragment
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.bundleOf
import com.talnovel.dineoncampus.util.colorHeader
import com.talnovel.dineoncampus.util.showADialog

class ProductListFragment : Fragment() {
    /**
     * Set only in updateOptions and read by goToDecliningBalance, so updateOptions must run before
     * a declining balance row can be tapped.
     */
    private lateinit var customerSetting: CustomerSetting
    private val mSite: Site by lazy {
        (activity as MainActivity).storedSite
    }

    private val orderform: OrderFormResponse by lazy {
        (activity as Cart).orderForm
    }

    /**
     * The name of the first declining balance entry in the order form, used as the row title and
     * in the custom plan description. The first access throws if that list is null or empty.
     */
    private val dbName: String by lazy {
        orderform.decliningBalance!![0].name
    }

    /**
     * Nullable, but updateOptions dereferences it with !!, so the Cart must provide it before the
     * fragment resumes.
     */
    private val productAvailabilityService: AvailableProducts? by lazy {
        (activity as Cart).productAvailabilityService
    }

    internal val tracker by lazy {
        (activity as MainActivity).tracker
    }

    /**
     * If the cart has items and settings already exist, confirming the dialog logs the event and
     * opens the dialog, while cancel does nothing. Otherwise the event is logged at once and the
     * dialog opens only when the order form uses at least one selection category.
     */
    private val launchAboutYouDialog = View.OnClickListener {
        val customerSettings = (activity as Cart).customerSettings
        val fragment = AboutYouDialogFragment.newInstance()

        if ((activity as Cart).customerSettings != null && (activity as Cart).cart.size > 0) {
            Log.d("IN THE ","TOP")
            showADialog(getString(R.string.msg_cart_emptied), getString(android.R.string.ok), getString(android.R.string.cancel), {
                // The ids and names are joined with pipes in who|year|where|term order. A missing
                // part becomes the text "null", so only year unset gives for example "3|null|7|2".
                tracker.trackEvent(screenName, Analytics.Events.CUSTOMER_SELECTIONS_REOPENED, bundleOf(
                        Analytics.Params.ITEM_ID to "${customerSettings?.who?.id}|${customerSettings?.year?.id}|${customerSettings?.where?.id}|${customerSettings?.term?.id}",
                        Analytics.Params.ITEM_NAME to "${customerSettings?.who?.name}|${customerSettings?.year?.name}|${customerSettings?.where?.name}|${customerSettings?.term?.name}"))
                fragment.show(activity!!.supportFragmentManager, null)
            }, {}, activity!!, true)
        } else {
            tracker.trackEvent(screenName, Analytics.Events.CUSTOMER_SELECTIONS_REOPENED, bundleOf(
                    Analytics.Params.ITEM_ID to "${customerSettings?.who?.id}|${customerSettings?.year?.id}|${customerSettings?.where?.id}|${customerSettings?.term?.id}",
                    Analytics.Params.ITEM_NAME to "${customerSettings?.who?.name}|${customerSettings?.year?.name}|${customerSettings?.where?.name}|${customerSettings?.term?.name}"))
            // True when any of the four customer selection flags is on. When all are off the
            // dialog would have nothing to ask, so it is not shown.
            fun optionEnabled(): Boolean {
                return if (
                        (activity as Cart).orderForm.orderFormSettings!!.use_customer_type ||
                        (activity as Cart).orderForm.orderFormSettings!!.use_customer_year ||
                        (activity as Cart).orderForm.orderFormSettings!!.use_customer_term ||
                        (activity as Cart).orderForm.orderFormSettings!!.use_customer_location)
                    true
                else
                    false
            }

            if(optionEnabled()){
                fragment.show(activity!!.supportFragmentManager, null)
            }
            else
                Log.d("NOT ","SHOWING")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.buy_product_list, container, false)
        // The header background and the change-customer link both use the site brand color,
        // falling back to black.
        colorHeader(v = view, bgColor = mSite.brandColorOrBlack)

        val header = view.findViewById<LinearLayout>(R.id.header)
        val pageTitle = header.findViewById<TextView>(R.id.pageTitle)
        pageTitle.text = getString(R.string.product_list_title)
        val siteName = header.findViewById<TextView>(R.id.siteName)
        siteName.text = mSite.name

        view.findViewById<TextView>(R.id.product_change_customer).apply {
            setTextColor(mSite.brandColorOrBlack)
            setOnClickListener(launchAboutYouDialog)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // The screen view is logged before updateOptions so the AVAILABLE_PRODUCTS event it sends
        // follows it.
        tracker.trackScreen(screenName)
        updateOptions()
        (activity as Cart).updateCartBadge()
    }

    fun updateOptions() {
        // Fails if the Cart has no customer settings yet.
        customerSetting = (activity as Cart).customerSettings as CustomerSetting
        val availableProductTypes = productAvailabilityService!!.availableProductTypes
        // Becomes true if at least one available meal plan is a subscription.
        var subscription = false
        for (plan in productAvailabilityService!!.availableMealPlans)
            if (plan.subscription) subscription = true
        val iconColor = ColorStateList.valueOf(mSite.brandColorOrBlack)

        // The rows are looked up in the activity layout, not this fragment's view, so they are
        // only touched while attached and resumed. customerSetting above is still assigned when
        // this check fails.
        if (activity != null && isResumed) {
            val productMealPlan = activity!!.findViewById<LinearLayout>(R.id.product_meal_plan)
            val productDBPlan = activity!!.findViewById<LinearLayout>(R.id.product_declining_balance)
            val productCYPPlan = activity!!.findViewById<LinearLayout>(R.id.product_custom_meal_plan)
            val productSubscriptions = activity!!.findViewById<LinearLayout>(R.id.product_subscriptions)

            // Pipe-separated list of the offered product types, sent to analytics
            var analyticsData = ""
            Log.d("CONFIGURE THE ","MEAL PLAN"+availableProductTypes.mealPlan.toString())
            // The meal plan row is the first entry in analyticsData, so it never needs a leading
            // separator.
            if (availableProductTypes.mealPlan) {
                analyticsData += mealPlan
                activity!!.findViewById<TextView>(R.id.product_meal_plan_title).apply {
                    setTextColor(mSite.brandColorOrBlack)
                    compoundDrawableTintList = iconColor
                    productMealPlan.setOnClickListener { productSelected(mealPlan) }
                    productMealPlan.visibility = View.VISIBLE


                }

            } else
                productMealPlan.visibility = View.GONE

            // Needs both a subscription plan and the site setting. Subscriptions are not added to
            // analyticsData.
            if (subscription && mSite.meal_plan_subscriptions) {
                activity!!.findViewById<TextView>(R.id.product_subscriptions_title).apply {
                    setTextColor(mSite.brandColorOrBlack)
                    compoundDrawableTintList = iconColor
                    productSubscriptions.setOnClickListener { goToSubscriptions() }
                    productSubscriptions.visibility = View.VISIBLE
                }
            } else
                productSubscriptions.visibility = View.GONE

            if (availableProductTypes.decliningBalance) {
                // A pipe is added only when something is already recorded. With meal plan and
                // declining balance offered the value is "meal_plan|declining_balance", and with
                // only declining balance it is "declining_balance".
                analyticsData += (if (analyticsData.length > 1) "|" else "") + decliningBalance
                activity!!.findViewById<TextView>(R.id.product_declining_balance_title).apply {
                    // The title comes from the order form instead of a fixed string, so it matches
                    // the site's own name for the balance.
                    text = dbName
                    setTextColor(mSite.brandColorOrBlack)
                    compoundDrawableTintList = iconColor
                }
                productDBPlan.setOnClickListener { productSelected(decliningBalance) }
                productDBPlan.visibility = View.VISIBLE
            } else
                productDBPlan.visibility = View.GONE

            if (availableProductTypes.customPlan) {
                analyticsData += (if (analyticsData.length > 1) "|" else "") + customPlan
                activity!!.findViewById<TextView>(R.id.product_custom_meal_plan_title).apply {
                    // The description text is filled with dbName, so showing a custom plan also
                    // needs a declining balance entry.
                    activity!!.findViewById<TextView>(R.id.product_custom_meal_plan_description)
                            .text = getString(R.string.product_custom_plan_description, dbName)

                    setTextColor(mSite.brandColorOrBlack)
                    compoundDrawableTintList = iconColor
                }
                productCYPPlan.setOnClickListener { productSelected(customPlan) }
                productCYPPlan.visibility = View.VISIBLE
            } else {
                productCYPPlan.visibility = View.GONE
            }
            val customerSettings = (activity as Cart).customerSettings
            // Sends the offered types together with the same pipe-joined customer ids and names
            // used by the other events.
            tracker.trackEvent(screenName, Analytics.Events.AVAILABLE_PRODUCTS, bundleOf(
                    Analytics.Params.ITEM_OPTIONAL to analyticsData,
                    Analytics.Params.ITEM_ID to "${customerSettings?.who?.id}|${customerSettings?.year?.id}|${customerSettings?.where?.id}|${customerSettings?.term?.id}",
                    Analytics.Params.ITEM_NAME to "${customerSettings?.who?.name}|${customerSettings?.year?.name}|${customerSettings?.where?.name}|${customerSettings?.term?.name}"))
            (activity as Cart).updateCartBadge()
        }

    }

    /**
     * Each tap is logged first and then routed by the type string. A type matching no constant is
     * only logged.
     */
    private fun productSelected(type: String) {
        val customerSettings = (activity as Cart).customerSettings
        tracker.trackEvent(screenName, Analytics.Events.PRODUCT_SELECTED, bundleOf(
                Analytics.Params.ITEM_OPTIONAL to type,
                Analytics.Params.ITEM_ID to "${customerSettings?.who?.id}|${customerSettings?.year?.id}|${customerSettings?.where?.id}|${customerSettings?.term?.id}",
                Analytics.Params.ITEM_NAME to "${customerSettings?.who?.name}|${customerSettings?.year?.name}|${customerSettings?.where?.name}|${customerSettings?.term?.name}"))
        when (type) {
            mealPlan -> goToMealPlans()
            decliningBalance -> goToDecliningBalance()
            customPlan -> goToCustomPlans()
        }
    }

    /**
     * The false flag lists regular meal plans, while goToSubscriptions passes true for the
     * subscription list.
     */
    private fun goToMealPlans() {
        val fragment = PlanListFragment.newInstance(false)
        (activity as MainActivity).addChild(fragment)

    }

    private fun goToSubscriptions() {
        val fragment = PlanListFragment.newInstance(true)
        (activity as MainActivity).addChild(fragment)

    }

    private fun goToCustomPlans() {
        // Throws if the order form has no custom meal plans list.
        val fragment = CypSwipesFragment.newInstance(orderform.customMealPlans!!)
        (activity as MainActivity).addChild(fragment)
    }

    private fun goToDecliningBalance() {
        // Passes the settings captured by the last updateOptions call, not a fresh read from the
        // Cart.
        val fragment = DBSelectorFragment.newInstance(customerSetting)
        (activity as MainActivity).addChild(fragment)
    }

    /**
     * The type strings are both the analytics values and the keys that productSelected switches
     * on, so changing one changes both.
     */
    companion object {
        const val screenName = "Product list"
        fun newInstance() = ProductListFragment()
        const val mealPlan = "meal_plan"
        const val decliningBalance = "declining_balance"
        const val customPlan = "custom_plan"
    }
}
