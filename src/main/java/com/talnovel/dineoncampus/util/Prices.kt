package com.talnovel.dineoncampus.util

import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutPlan
import kotlin.math.floor
import kotlin.math.min

/**
 * The price to pay for the cart's declining balance and the savings message to show with it, by
 * the order form's first declining-balance rule: a percent discount (flat or graduated: so much
 * per interval of the amount, up to a maximum) lowers the price, a bonus (flat or graduated) adds
 * value at the same price. A rule that requires a plan applies only with a meal plan or custom
 * plan in the cart. Null when the cart holds no declining balance.
 */
fun calculateDBPriceAndSavings(orderForm: OrderFormResponse, cart: List<OutPlan>): Pair<Double, String>? {
    val amount = cart.firstOrNull { it.planType == OutPlan.TYPE_DB }?.decliningBalance ?: return null
    val rule = orderForm.decliningBalance?.firstOrNull() ?: return Pair(amount, "")
    if (rule.requires_plan && cart.none { it.planType == OutPlan.TYPE_MEAL_PLAN || it.planType == OutPlan.TYPE_CUSTOM_PLAN }) {
        return Pair(amount, "")
    }
    fun graduated(step: Double?, interval: Double?, max: Double?): Double {
        if (step == null || interval == null || interval <= 0.0) return 0.0
        val value = floor(amount / interval) * step
        return if (max != null) min(value, max) else value
    }
    val percent = when {
        rule.is_discount == true -> rule.discount ?: 0.0
        rule.is_grad_discount == true -> graduated(rule.grad_discount, rule.grad_discount_interval, rule.max_grad_discount)
        else -> 0.0
    }
    val bonus = when {
        rule.is_bonus == true -> rule.bonus ?: 0.0
        rule.is_grad_bonus == true -> graduated(rule.grad_bonus, rule.grad_bonus_interval, rule.max_grad_bonus)
        else -> 0.0
    }
    return when {
        percent > 0.0 -> Pair(amount * (1.0 - percent / 100.0), Cart.toPercentSavings(percent, "discount"))
        bonus > 0.0 -> Pair(amount, Cart.toFixedSavings(bonus, "bonus"))
        else -> Pair(amount, "")
    }
}

/** The tax on a declining balance of this price, when the order form taxes declining balances. */
fun calculateDbTax(orderForm: OrderFormResponse, dbPrice: Double): Double {
    val settings = orderForm.orderFormSettings
    return if (settings?.tax_declining_balance == true) (settings.tax_rate?.times(0.01)?.times(dbPrice)) ?: 0.0 else 0.0
}
