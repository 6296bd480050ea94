/*
 * Turns cart entries into flat strings and numbers for analytics events. The per-item functions
 * branch on planType, and "Meal Plan" splits on the subscription flag into plain plans and
 * subscriptions. The cart-level functions count, join or sum across the list, using "|" as the
 * separator. Fields that don't apply to a plan type are sent as the literal text "null", and
 * unknown plan types give "error" or 0.0. The functions keep no state, so they can be called in
 * any order.
 */
package com.talnovel.dineoncampus.analytics

import com.talnovel.dineoncampus.models.OutPlan

fun trackingFormattedAllergen(allergen: String): String {
    // Matching uses the trimmed, lowercased text, so " Tree Nuts " gives "Tnut". An unmatched
    // value comes back trimmed with its case kept.
    return when (allergen.trim().toLowerCase()) {
        "vegetarian" -> "Vgt"
        "shellfish - crustacean" -> "Cstcn"
        "shellfish - mollusk" -> "Mlsk"
        "peanuts" -> "Pnut"
        "tree nuts" -> "Tnut"
        "egg" -> "Egg"
        "soy" -> "Soy"
        "fish" -> "Fsh"
        "milk" -> "Mlk"
        "other" -> "Othr"
        "vegan" -> "Vgn"
        "wheat" -> "Wht"
        "balanced u" -> "Bu"
        else -> allergen.trim()
    }
}

fun cartItemType(item: OutPlan): String {
    return when {
        // Any subscription value other than true, null included, counts as a plain meal plan. Only
        // subscription == true reaches the "subscription" branch below.
        item.planType == "Meal Plan" && item.subscription != true -> "meal_plan"
        item.planType == "Custom Plan" -> "custom_plan"
        item.planType == "Declining Balance" -> "declining_balance"
        item.planType == "Recurring Payment" -> "recurring_payment"
        item.planType == "Meal Plan" && item.subscription == true -> "subscription"
        else -> "error"
    }
}

fun cartItemId(item: OutPlan): String {
    // Subscriptions also match "Meal Plan" here and report their mealPlanID. A meal plan with a
    // null ID throws at !!. A custom plan with swipeID 12 and dbID 34 gives "12|34".
    return when (item.planType) {
        "Meal Plan" -> item.mealPlanID!!
        "Custom Plan" -> "${item.swipeID}|${item.dbID}"
        "Declining Balance" -> "null"
        "Recurring Payment" -> "null"
        else -> "error"
    }
}

fun cartItemName(item: OutPlan): String {
    return when (item.planType) {
        "Meal Plan" -> item.mealPlanName!!
        "Custom Plan" -> "null"
        "Declining Balance" -> "null"
        "Recurring Payment" -> "null"
        else -> "error"
    }
}

fun cartItemPrice(item: OutPlan): Double {
    // A custom plan adds its two prices, so swipePrice 5.0 and dbPrice 20.0 give 25.0. Each !!
    // throws if that field is null.
    return when (item.planType) {
        "Meal Plan" -> item.displayPrice
        "Custom Plan" -> item.swipePrice!! + item.dbPrice!!
        "Declining Balance" -> item.decliningBalance!!
        "Recurring Payment" -> item.amount!!
        else -> 0.0
    }
}

fun cartItemStart(item: OutPlan): String {
    return when {
        (item.planType == "Meal Plan" && item.subscription != true) ||
                (item.planType == "Custom Plan") || (item.planType == "Declining Balance") -> "null"
        // Recurring payments report their date as the start, and subscriptions report
        // subscription_start. Both throw if the field is null.
        item.planType == "Recurring Payment" -> item.date!!
        item.planType == "Meal Plan" && item.subscription == true -> item.subscription_start!!
        else -> "error"
    }
}

fun cartItemEnd(item: OutPlan): String {
    return when {
        (item.planType == "Meal Plan" && item.subscription != true) ||
                (item.planType == "Custom Plan") || (item.planType == "Declining Balance") ||
                (item.planType == "Recurring Payment") -> "null"
        // Only subscriptions have an end. Every other known type sends "null".
        item.planType == "Meal Plan" && item.subscription == true -> item.subscription_end!!
        else -> "error"
    }
}

fun cartItemValue(item: OutPlan): String {
    return when (item.planType) {
        "Meal Plan" -> "null"
        "Custom Plan" -> "${item.swipeValue}|${item.dbValue}"
        "Declining Balance" -> "null"
        "Recurring Payment" -> "null"
        else -> "error"
    }
}

/**
 * The extra arguments appear only for declining balance. An argument left at its default shows as
 * null in the template, for example "min_db_amount: null|prev_amount: 50.0|duration: 3".
 */
fun cartItemDbInfo(item: OutPlan, min: Float? = null, previousAmount: Double? = null, duration: Int? = null): String {
    return when (item.planType) {
        "Meal Plan" -> "null"
        "Custom Plan" -> "null"
        "Declining Balance" -> "min_db_amount: $min|prev_amount: $previousAmount|duration: $duration"
        "Recurring Payment" -> "null"
        else -> "error"
    }
}

fun cartItemCypPrices(item: OutPlan): String {
    return when (item.planType) {
        "Meal Plan" -> "null"
        "Custom Plan" -> "swipe_price: ${item.swipePrice}|db_price: ${item.dbPrice}"
        "Declining Balance" -> "null"
        "Recurring Payment" -> "null"
        else -> "error"
    }
}

fun cartItemTax(item: OutPlan): Double {
    // Recurring payments fall into else with unknown types, so they report no tax.
    return when (item.planType) {
        "Meal Plan" -> item.tax
        "Custom Plan" -> item.tax
        "Declining Balance" -> item.tax
        else -> 0.0
    }
}

fun cartTrackingAmounts(cart: List<OutPlan>): String {
    // An item with an unknown planType lands in none of the five counts. A cart with two plans,
    // one DB item and one subscription gives "plans: 2|cyp: 0|db: 1|rp: 0|sub: 1".
    return "plans: ${cart.count { it.planType == "Meal Plan" && it.subscription != true }}|" +
        "cyp: ${cart.count { it.planType == "Custom Plan" }}|" +
        "db: ${cart.count { it.planType == "Declining Balance" }}|" +
        "rp: ${cart.count { it.planType == "Recurring Payment" }}|" +
        "sub: ${cart.count { it.planType == "Meal Plan" && it.subscription == true }}"
}

fun cartPlanIds(cart: List<OutPlan>): String {
    // mapNotNull skips plain meal plans whose mealPlanID is null.
    return cart.mapNotNull { if (it.planType == "Meal Plan" && it.subscription != true) it.mealPlanID else null }.joinToString("|")
}

fun cartSubscriptionInfo(cart: List<OutPlan>): String {
    // Each subscription appends "id|start|end|", and dropLast(1) removes the final "|". Two
    // subscriptions give six fields. With none, the fold stays "" and dropLast leaves it empty.
    return cart.fold("") { acc, item -> acc +
        if (item.planType == "Meal Plan" && item.subscription == true)
            "${item.mealPlanID}|${item.subscription_start}|${item.subscription_end}|"
        else "" }.dropLast(1)
}

fun cartDbAmount(cart: List<OutPlan>): Double {
    // An empty cart sums to 0.0. A declining-balance item with a null decliningBalance throws.
    return cart.sumOf { if (it.planType == "Declining Balance") it.decliningBalance!! else 0.0 }
}

fun cartRecurringInfo(cart: List<OutPlan>): String {
    // Each recurring payment adds three fields, and null fields print as "null".
    return cart.fold("") { acc, item -> acc +
        if (item.planType == "Recurring Payment") "${item.amount}|${item.date}|${item.count}|"
        else "" }.dropLast(1)
}

fun cartCypInfo(cart: List<OutPlan>): String {
    // Each custom plan adds its swipeID and dbID as a pair, in cart order.
    return cart.fold("") { acc, item -> acc +
        if (item.planType == "Custom Plan") "${item.swipeID}|${item.dbID}|"
        else "" }.dropLast(1)
}

/**
 * The cartItem functions in extension form, as the buy screens call them. Each JvmName keeps the
 * compiled name apart from the plain function it calls.
 */
@JvmName("cartItemTypeOf") fun OutPlan.cartItemType() = cartItemType(this)
@JvmName("cartItemIdOf") fun OutPlan.cartItemId() = cartItemId(this)
@JvmName("cartItemNameOf") fun OutPlan.cartItemName() = cartItemName(this)
@JvmName("cartItemPriceOf") fun OutPlan.cartItemPrice() = cartItemPrice(this)
@JvmName("cartItemStartOf") fun OutPlan.cartItemStart() = cartItemStart(this)
@JvmName("cartItemEndOf") fun OutPlan.cartItemEnd() = cartItemEnd(this)
@JvmName("cartItemValueOf") fun OutPlan.cartItemValue() = cartItemValue(this)
/**
 * Defaults are passed through unchanged, so the extension behaves like the plain call.
 */
@JvmName("cartItemDbInfoOf") fun OutPlan.cartItemDbInfo(min: Float? = null, previousAmount: Double? = null, duration: Int? = null) = cartItemDbInfo(this, min, previousAmount, duration)
@JvmName("cartItemCypPricesOf") fun OutPlan.cartItemCypPrices() = cartItemCypPrices(this)
@JvmName("cartItemTaxOf") fun OutPlan.cartItemTax() = cartItemTax(this)
