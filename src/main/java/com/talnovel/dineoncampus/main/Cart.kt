package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.models.CustomerSetting
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.OutPostIdSet
import com.talnovel.dineoncampus.models.PromoCode
import com.talnovel.dineoncampus.util.AvailableProducts
import com.talnovel.dineoncampus.util.extensions.toUSD
import com.shopify.promises.Promise

import java.util.ArrayList

interface Cart {
    val cart : ArrayList<OutPlan>

    var orderformPromise : Promise<OrderFormResponse, Throwable>
    var orderForm : OrderFormResponse
    var postIds : OutPostIdSet?
    var productAvailabilityService : AvailableProducts?
    var customerSettings : CustomerSetting?

    var promo : PromoCode?

    val cartSubtotal : Double
    val cartTax : Double
    val finalCart : List<OutPlan>
    val allowedPaymentTypes: Set<String>

    fun clear()

    fun updateCartBadge()

    fun contains(type: String) : Boolean

    fun showFeatureCart()

    companion object {
        fun toSavingsString(dollarAmount: Double) = "(${dollarAmount.toUSD()} savings)"
        // Prints one decimal place, and %% yields a literal percent sign. For example, 12.34 with
        // type "off" gives "(12.3% off)".
        fun toPercentSavings(percentage: Double, type : String) = String.format("(%.1f%% $type)", percentage)

        /**
         * @param amount Savings for the current item
         * @param type  Label describing the kind of savings
         */
        fun toFixedSavings(amount: Double, type : String) = String.format("($%.2f $type)", amount)

        /**
         * Returns a string describing the items in the cart
         *
         * @param item An item in the shopping cart
         * @param dbName Optional parameter which is the name of the current location's declining balance
         *
         * Throws an IllegalArgumentException if the cart item does not contain one of the following values for
         *      `planType`: "Meal Plan", "Custom Plan", "Declining Balance", or "Recurring Payment"
         */
        fun getDescription(item : OutPlan, dbName: String? = null) : String = when (item.planType) {
            "Meal Plan" -> if (item.mealPlanName!!.contains("Weekly")) {
                // Weekly plans are checked first. A weekly subscription therefore gets the
                // one-week-advance text, never the monthly billing text.
                if (item.subscription == true) { "Weekly meal plan subscriptions are billed one week in advance." } else { item.mealPlanDesc!! }
            } else if (item.subscription == true) {
                "You will be billed on the first of every month, starting ${item.subscription_start} and ending ${item.subscription_end}."
            } else {
                item.mealPlanDesc!!
            }
            "Custom Plan" -> {
                val string = StringBuilder().apply {
                    // "swipe" is singular only when swipeValue is exactly 1. So 1 gives "1 swipe",
                    // and 0 or 2 give "0 swipes" or "2 swipes".
                    append("${item.swipeValue} swipe" + (if (item.swipeValue == 1) { "" } else { "s" }) + " for ${item.swipePrice!!.toUSD()}")
                    append("\n")
                    // dbName defaults to null but is required here and for Declining Balance. A
                    // null value throws a NullPointerException.
                    append("${item.dbValue!!.toUSD()} ${dbName!!} for ${item.dbPrice!!.toUSD()}")
                }.toString()
                string
            }
            "Declining Balance" -> {
                "${item.decliningBalance!!.toUSD()} ${dbName!!}"
            }
            "Recurring Payment" -> {
                StringBuilder().apply {
                    append(item.amount!!.toUSD())
                    append(" Declining Balance monthly")
                    append('\n')
                    // "month" is singular only when count is exactly 1. For example, 3 gives
                    // "repeats for 3 months".
                    append("Starts ${item.date}, repeats for ${item.count} month" + (if (item.count == 1) { "" } else { "s" }))
                }.let { string -> string.toString() }
            }
            else -> throw IllegalArgumentException(".planType parameter has invalid value")
        }

    }
}
