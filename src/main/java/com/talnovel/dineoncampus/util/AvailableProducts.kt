/*
 * Works out which product kinds (declining balance, custom plan, meal plan) and which meal plans a
 * customer may buy on an order form, and which payment types they may use. Payment types come from
 * the form's list, narrowed to the customer type's list when one is chosen. Meal plans are
 * narrowed by the ids allowed by each customer selection. A non-empty cart narrows everything
 * further to the payment types that every cart item shares. A customer setting must first be
 * supplied through updateBasedOnCustomerSetting or updateBasedOnCart, because the other entry
 * points and the availableProductTypes getter dereference the stored state with !!.
 */
package com.talnovel.dineoncampus.util

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talnovel.dineoncampus.models.AvailableProductTypes
import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.InMealPlan
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.Site

class AvailableProducts(site: Site, orderForm: OrderFormResponse) {

    /**
     * The site and order form are fixed for the object's lifetime, while the customer setting and
     * the derived results change with each update call.
     */
    private val mSite = site
    private val mOrderform = orderForm
    private var currentCustomerSetting: CustomerSetting? = null

    private var availableProductTypesOrNull: AvailableProductTypes? = null
    /**
     * Reading this before either update method has run throws a NullPointerException.
     */
    val availableProductTypes: AvailableProductTypes
        get() = availableProductTypesOrNull!!


    /**
     * Holds the plans from the last evaluation run with saveMealPlans set to true, possibly
     * narrowed further by the cart.
     */
    var availableMealPlans: List<InMealPlan> = listOf()
        private set

    /**
     * Recomputes from the setting alone and stores the meal plans, so any earlier cart narrowing
     * is discarded.
     */
    fun updateBasedOnCustomerSetting(newSetting: CustomerSetting): AvailableProductTypes {
        currentCustomerSetting = newSetting
        val basedOnNewSettings =
            evaluateAvailableProductTypesBasedOnCustomerSettings(newSetting, true)
        availableProductTypesOrNull = basedOnNewSettings
        return basedOnNewSettings
    }

    /**
     * Passing alsoCustomerSetting replaces the stored setting; otherwise a setting must already be
     * stored, or the !! below throws.
     */
    fun updateBasedOnCart(cart: ArrayList<OutPlan>, alsoCustomerSetting: CustomerSetting? = null) {
        if (alsoCustomerSetting != null) {
            currentCustomerSetting = alsoCustomerSetting
        }
        // Re-evaluating with saving on resets availableMealPlans first, so repeated cart updates
        // start from the setting-based list instead of narrowing an already filtered one.
        availableProductTypesOrNull =
            evaluateAvailableProductTypesBasedOnCustomerSettings(currentCustomerSetting!!, true)

        // With an empty cart the result is just the setting-based evaluation.
        if (cart.isNotEmpty()) {
            val paymentTypes = getCartPaymentTypes(cart)
            // For example, with cart types {"Credit card"}, a plan accepting only "Cash" is
            // dropped and one accepting "Credit card" and "Cash" is kept.
            availableMealPlans = mealPlansFilteredByPaymentTypes(availableMealPlans, paymentTypes)
            availableProductTypesOrNull = productTypesFilteredByPaymentTypes(
                mealPlans = availableMealPlans,
                availableProductTypes = availableProductTypesOrNull!!,
                cartPaymentTypes = paymentTypes
            )
        }
    }

    /**
     * Returns true only when the site has recurring billing, "Credit card" is both a declining
     * balance payment type and allowed for the customer, and the cart is either empty or has
     * "Credit card" among its shared payment types.
     */
    fun canUserPurchaseRecurringPayment(cart: ArrayList<OutPlan>): Boolean {
        if (mSite.recurring_billing) {
            // allowedTypes is used only when no customer type is chosen.
            val allowedTypes = mOrderform.orderFormSettings!!.payment_types!!.toSet()
            val pTypes =
                if (currentCustomerSetting!!.who != null) {
                    mOrderform.orderFormSettings!!.payment_types!!
                        .intersect(currentCustomerSetting!!.who!!.payment_types!!)
                } else {
                    allowedTypes
                }

            val decPayTypes = mOrderform.orderFormSettings!!.declining_balance_payment_types!!
            if (decPayTypes.contains("Credit card") && pTypes.intersect(decPayTypes)
                    .contains("Credit card")
            ) {
                if (cart.isNotEmpty()) {
                    if (getCartPaymentTypes(cart).contains("Credit card")) {
                        //recurring payment is available, and there is a credit card in the cart
                        return true
                    }
                    //Cart doesn't hold credit card choice
                    return false
                }
                // recurring payment type may be used for new purchases
                return true
            }
        }
        return false
    }

    fun getAvailablePaymentTypes(cart: ArrayList<OutPlan>): Set<String> {
        // Form payment types narrowed by the customer type's list, when a customer type is chosen.
        val customerPaymentTypes = if (currentCustomerSetting!!.who != null) {
            mOrderform.orderFormSettings!!.payment_types!!.toSet()
                .intersect(currentCustomerSetting!!.who!!.payment_types!!)
        } else {
            mOrderform.orderFormSettings!!.payment_types!!.toSet()
        }
        if (cart.isNotEmpty()) {
            val cartPaymentTypes = getCartPaymentTypes(cart)
            // Returns an empty set when the cart's shared types and the customer's types have
            // nothing in common.
            return cartPaymentTypes.intersect(customerPaymentTypes)
        }
        return customerPaymentTypes
    }


    /**
     * With saveMealPlans false, which is the default, the method only computes flags and leaves
     * availableMealPlans untouched.
     */
    fun evaluateAvailableProductTypesBasedOnCustomerSettings(
        settings: CustomerSetting,
        saveMealPlans: Boolean = false
    ): AvailableProductTypes {
        FirebaseCrashlytics.getInstance()

        val customPlanTypes =
            mOrderform.orderFormSettings!!.custom_meal_plan_payment_types

        val decPlanTypes =
            mOrderform.orderFormSettings!!.declining_balance_payment_types

        // The customer type's list is used only when both it and its payment_types are set;
        // otherwise every form payment type counts.
        val allPayMethods = if (settings.who != null && settings.who!!.payment_types != null) {
            mOrderform.orderFormSettings!!.payment_types!!
                .intersect(settings.who!!.payment_types!!)
        } else {
            Log.d("ALL PAYMENT ", "TYPES")
            mOrderform.orderFormSettings!!.payment_types!!
        }

        /**
        custom plan is available if:
        cplan pay types contains any of all pay types
         AND
         custom plan customer types is not empty
         AND
         (no customer type is selected
         OR custom plan customer types contains customer's typeid)

         */
        val customPlanAvailable = customPlanTypes!!.intersect(allPayMethods).count() >
                0 && (if (mOrderform.orderFormSettings!!.custom_plan_customer_types!!
                .isNotEmpty() && settings.who != null
        ) {
            mOrderform.orderFormSettings!!.custom_plan_customer_types!!
                .any { it.id == settings.who!!.id }
        } else {
            // Reached when the customer-type list is empty, which gives false even with no
            // customer type chosen, or when no customer type is chosen, which gives true if the
            // list has entries.
            mOrderform.orderFormSettings!!.custom_plan_customer_types!!.isNotEmpty()
        })

        /**
        dec bal plan is available if:
        Dpay types contains any of all pay types
         AND
         declining balance customer types is not empty
         AND
         (no customer type is selected
         OR declining balance customer types contains customer's typeid)

         */

        val decPlanAvailable = decPlanTypes!!.intersect(allPayMethods).count() >
                0 && (if (mOrderform.orderFormSettings!!.declining_balance_customer_types!!
                .isNotEmpty() && settings.who != null
        ) {
            mOrderform.orderFormSettings!!.declining_balance_customer_types!!
                .any { it.id == settings.who!!.id }
        } else {
            // The same rule as the custom plan: an empty declining balance customer-type list
            // disables this product.
            mOrderform.orderFormSettings!!.declining_balance_customer_types!!.isNotEmpty()
        })

        /**
        meal plan is available if:
        the meal plans of the selected customer type, year,
         location and term intersect (an unselected one allows all meal plans)
         and
         at least 1 of the intersecting meal plans
         has a payment type that is available to this customer
         */
        val mealPlanAvailable = evaluateAvailableMealPlansBasedOnCustomerSettings(settings)

        Log.d("MEAL ", "PLANS " + mealPlanAvailable.isNotEmpty() + saveMealPlans)
        if (saveMealPlans) {
            availableMealPlans = mealPlanAvailable
        }

        // The arguments go in the order declining balance, custom plan, meal plan, which
        // productTypesFilteredByPaymentTypes also uses.
        return AvailableProductTypes(decPlanAvailable, customPlanAvailable, mealPlanAvailable.isNotEmpty())

    }

    /**
     * Each of the four sets holds the meal plan ids allowed by one selection, or every form plan
     * id when that selection is unset. For example, who {A,B,C}, year {B,C}, where unset and term
     * {C,D} intersect to {C}.
     */
    fun evaluateAvailableMealPlansBasedOnCustomerSettings(selections: CustomerSetting): List<InMealPlan> {
        val allPayMethods = if (selections.who != null && selections.who!!.payment_types != null) {
            mOrderform.orderFormSettings!!.payment_types!!
                .intersect(selections.who!!.payment_types!!)
        } else {
            mOrderform.orderFormSettings!!.payment_types!!
        }

        val intersectingMPlans: MutableList<InMealPlan> = mutableListOf()
        val monthsAvailable = HashSet<String>()
        val termsAvailable = HashSet<String>()
        val daysAvailable = HashSet<String>()
        val yearsAvailable = HashSet<String>()

        if (selections.who != null)
            selections.who!!.meal_plans!!.map { monthsAvailable.add(it.id) }
        else
            mOrderform.mealPlans!!.map { monthsAvailable.add(it.id) }

        if (selections.year != null)
            selections.year!!.meal_plans!!.map { termsAvailable.add(it.id) }
        else
            mOrderform.mealPlans!!.map { termsAvailable.add(it.id) }

        if (selections.where != null)
            selections.where!!.meal_plans!!.map { daysAvailable.add(it.id) }
        else
            mOrderform.mealPlans!!.map { daysAvailable.add(it.id) }

        if (selections.term != null)
            selections.term!!.meal_plans!!.map { yearsAvailable.add(it.id) }
        else
            mOrderform.mealPlans!!.map { yearsAvailable.add(it.id) }

        // Ids not found among the form's meal plans are skipped. The order follows iteration over
        // the hash-based id sets, not the form's order.
        monthsAvailable.intersect(termsAvailable)
            .intersect(daysAvailable.intersect(yearsAvailable))
            .map {
                mOrderform.mealPlans!!
                    .firstOrNull { mp -> mp.id == it }.let { mp -> if (mp is InMealPlan) intersectingMPlans.add(mp) }
            }

        // Plan C above survives only if one of its payment types is in allPayMethods.
        return intersectingMPlans.filter { mPlan ->
            mPlan.payment_types!!.intersect(allPayMethods).count() > 0
        }
    }

    /**
     * Can only switch flags from true to false. It never enables a product that the setting-based
     * evaluation ruled out.
     */
    private fun productTypesFilteredByPaymentTypes(
        mealPlans: List<InMealPlan>, availableProductTypes: AvailableProductTypes, cartPaymentTypes: Set<String>
    ): AvailableProductTypes {
        var mealplanAvailable = availableProductTypes.mealPlan
        var customPlanAvailable = availableProductTypes.customPlan
        var decBalanceAvailable = availableProductTypes.decliningBalance

        // The meal plan flag turns off when cart filtering left no plans.
        if (mealplanAvailable && mealPlans.size == 0) mealplanAvailable = false

        if (customPlanAvailable) {
            // The custom plan turns off when none of its configured payment types appears among
            // the cart's shared types.
            if (mOrderform.orderFormSettings!!.custom_meal_plan_payment_types!!.intersect(cartPaymentTypes).size == 0) {
                customPlanAvailable = false
            }
        }

        if (decBalanceAvailable) {
            if (mOrderform.orderFormSettings!!.declining_balance_payment_types!!.intersect(cartPaymentTypes).size == 0) {
                decBalanceAvailable = false
            }
        }
        return AvailableProductTypes(decBalanceAvailable, customPlanAvailable, mealplanAvailable)
    }

    private fun mealPlansFilteredByPaymentTypes(
        mealPlans: List<InMealPlan>, cartPaymentTypes: Set<String>
    ): List<InMealPlan> {
        val mutablePlans = mutableListOf<InMealPlan>()

        // Keeps each plan that accepts at least one of the cart's shared payment types, in the
        // input order.
        mealPlans.map { mp ->
            if (mp.payment_types!!.intersect(cartPaymentTypes).size > 0) {
                mutablePlans.add(mp)
            }
        }
        return mutablePlans.toList()
    }

    /**
     * Returns the payment types common to every cart item: the first item seeds the set and each
     * later item intersects it. For example, a meal plan taking ["Credit card","Cash"] plus a
     * declining balance taking ["Credit card"] gives {"Credit card"}.
     */
    private fun getCartPaymentTypes(cart: ArrayList<OutPlan>): Set<String> {
        var cartPaymentTypes: Set<String>? = null
        for (item in cart) {
            val paymentTypes: List<String> = when (item.planType) {
                "Meal Plan" -> {
                    // Throws if the cart holds a meal plan id that the order form does not list.
                    mOrderform.mealPlans!!.firstOrNull { it.id == item.mealPlanID }!!.payment_types!!
                }
                "Custom Plan" -> {
                    mOrderform.orderFormSettings!!.custom_meal_plan_payment_types!!
                }
                "Declining Balance" -> {
                    mOrderform.orderFormSettings!!.declining_balance_payment_types!!
                }
                "Recurring Payment" -> {
                    // A recurring payment item only accepts "Credit card", which ties into
                    // canUserPurchaseRecurringPayment.
                    listOf("Credit card")
                }
                else -> listOf("")
            }
            if (cartPaymentTypes == null) {
                cartPaymentTypes = paymentTypes.toSet()
            } else {
                cartPaymentTypes = cartPaymentTypes.intersect(paymentTypes.asIterable())
            }
        }
        // An empty cart leaves the set null and this throws, so callers only pass non-empty carts.
        return cartPaymentTypes!!
    }
}
