/*
 * Models one plan purchase as a flat, mutable object that Moshi converts to and from JSON and that
 * can be passed around as a Serializable. Each companion factory fills only the fields of one plan
 * kind and stamps planType with one of the type constants, leaving every other field at its null
 * or 0.0 default. planType then decides whether the derived savings and discountPercentage getters
 * return a number, which happens only for custom plans. getFinalTotal adds tax to totalPrice,
 * which only the custom-plan factory sets.
 */
package com.talnovel.dineoncampus.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
open class OutPlan : Serializable {
    /**
     * These strings are the values planType holds and the values the when branches below compare
     * against, so changing one also changes the value written to JSON.
     */
    companion object {
        const val TYPE_DB = "Declining Balance"
        const val TYPE_RP = "Recurring Payment"
        const val TYPE_CUSTOM_PLAN = "Custom Plan"
        const val TYPE_MEAL_PLAN = "Meal Plan"

        fun createMealPlan(
            mealPlanName : String,
            mealPlanID : String,
            mealPlanDesc : String,
            mealPlanPrice : Double,
            displayPrice: Double,
            message: String,
            promoId: String,
            tax: Double
        ) : OutPlan {
            return OutPlan().apply {
                this.mealPlanName = mealPlanName
                this.mealPlanID = mealPlanID
                this.mealPlanDesc = mealPlanDesc
                this.mealPlanPrice = mealPlanPrice
                this.message = message
                this.promoID = promoId
                this.displayPrice = displayPrice
                this.tax = tax
                this.planType = TYPE_MEAL_PLAN
            }
        }

        /**
         * displayPrice is copied from totalPrice, so a custom plan shows the same figure that
         * getFinalTotal later taxes.
         */
        fun createCustomPlan(swipeID : String, swipePrice : Double, swipeValue : Int, dbID : String, dbPrice : Double, dbValue : Double, totalPrice : Double, tax : Double ) : OutPlan {
            return OutPlan().apply {
                this.swipeID = swipeID
                this.swipePrice = swipePrice
                this.swipeValue = swipeValue
                this.dbID = dbID
                this.dbPrice = dbPrice
                this.dbValue = dbValue
                this.totalPrice = totalPrice
                this.displayPrice = totalPrice
                this.tax = tax
                this.planType = TYPE_CUSTOM_PLAN
            }
        }

        /**
         * Only the balance, tax and type are set here, so displayPrice and totalPrice keep their
         * 0.0 defaults.
         */
        fun createDecliningBalance(decliningBalance: Double, tax: Double) : OutPlan {
            return OutPlan().apply {
                this.decliningBalance = decliningBalance
                this.tax = tax
                this.planType = TYPE_DB
            }
        }

        fun createRecurringPayment(amount : Double, start_date : String, date: String, count : Int): OutPlan {
            return OutPlan().apply {
                this.amount = amount
                this.start_date = start_date
                this.date = date
                this.count = count
                this.planType = TYPE_RP
            }
        }

        /**
         * Fills the same fields as createMealPlan plus the subscription ones, but planType stays
         * TYPE_MEAL_PLAN, so only the subscription flag being true marks a plan as a subscription.
         */
        fun createSubscription(mealPlanName: String, mealPlanID: String, mealPlanDesc: String, mealPlanPrice: Double, displayPrice: Double, message: String, promoId: String, tax: Double, subscription_start: String, subscription_end: String,
            subscription_frequency: String?
        ): OutPlan {
            return OutPlan().apply {
                this.mealPlanName = mealPlanName
                this.mealPlanID = mealPlanID
                this.mealPlanDesc = mealPlanDesc
                this.mealPlanPrice = mealPlanPrice
                this.displayPrice = displayPrice
                this.message = message
                this.promoID = promoId
                this.tax = tax
                this.subscription = true
                this.subscription_start = subscription_start
                this.subscription_end = subscription_end
                this.subscription_frequency = subscription_frequency
                this.planType = TYPE_MEAL_PLAN
            }
        }
    }

    /**
     * Stays empty until a factory or the JSON sets it, and the derived getters treat an empty or
     * unknown value like any non-custom type.
     */
    @Json(name = "planType")
    var planType: String = ""

    // Custom Plan
    @Json(name="swipeID")
    var swipeID: String? = null

    @Json(name="swipePrice")
    var swipePrice: Double? = null

    @Json(name="swipeValue")
    var swipeValue: Int? = null

    @Json(name="dbID")
    var dbID: String? = null

    @Json(name="dbPrice")
    var dbPrice: Double? = null

    @Json(name="dbValue")
    var dbValue: Double? = null

    /**
     * This is the face value minus the price paid for the balance part: a dbValue of 50.0 and a
     * dbPrice of 40.0 give 10.0. For a custom plan both fields must be non-null or the !! throws,
     * and every other planType returns null.
     */
    val savings: Double?
        get() {
            return when(planType) {
                TYPE_CUSTOM_PLAN -> dbValue!! - dbPrice!!
                else -> null
            }
        }

    /**
     * This is the percent of dbValue that was not paid: a dbPrice of 40.0 and a dbValue of 50.0
     * give 100 * (1 - 0.8) = 20.0. Because this is Double division, a dbValue of 0.0 gives
     * Infinity or NaN rather than throwing.
     */
    val discountPercentage: Double?
        get() {
            return when(planType) {
                TYPE_CUSTOM_PLAN -> 100.0 * (1.0 - dbPrice!! / dbValue!!)
                else -> null
            }
        }

    // Recurring Payment
    @Json(name = "amount")
    var amount: Double? = null

    @Json(name = "start_date")
    var start_date: String? = null

    @Json(name = "date")
    var date: String? = null

    @Json(name = "count")
    var count: Int? = null

    // Meal Plan
    @Json(name = "mealPlanPrice")
    var mealPlanPrice: Double? = null

    @Json(name = "mealPlanName")
    var mealPlanName: String? = null

    @Json(name = "mealPlanID")
    var mealPlanID: String? = null

    @Json(name = "mealPlanDesc")
    var mealPlanDesc: String? = null

    // Subscription
    @Json(name = "subscription")
    var subscription: Boolean? = null

    @Json(name = "subscription_start")
    var subscription_start: String? = null

    @Json(name = "subscription_end")
    var subscription_end: String? = null

    @Json(name = "subscription_frequency")
    var subscription_frequency: String? = null

    // Declining Balance
    @Json(name = "decliningBalance")
    var decliningBalance: Double? = null

    @Json(name = "totalPrice")
    var totalPrice: Double = 0.0

    // General
    @Json(name = "promoID")
    var promoID: String? = null

    @Json(name = "message")
    var message: String? = null

    /**
     * Only createMealPlan, createSubscription and createCustomPlan set this field.
     */
    @Json(name = "displayPrice")
    var displayPrice: Double = 0.0

    @Json(name = "tax")
    var tax: Double = 0.0

    /**
     * tax is applied as a fraction, so a totalPrice of 40.0 with a tax of 0.07 gives 40.0 + 2.8 =
     * 42.8. Plans built by the other factories keep a totalPrice of 0.0, so they get 0.0 here.
     */
    fun getFinalTotal(): Double {
        return totalPrice + (totalPrice * tax)
    }
}
