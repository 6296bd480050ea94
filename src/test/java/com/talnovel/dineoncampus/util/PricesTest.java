/*
 * Checks the declining-balance pricing functions: calculateDBPriceAndSavings returns the price
 * paid paired with a savings label, and calculateDbTax returns the tax on a balance amount. Each
 * pricing case builds a form holding one rule with form, and a cart with balance, whose last entry
 * is the balance purchase. It then compares the pair with assertPrice.
 */
package com.talnovel.dineoncampus.util;

import static com.talnovel.dineoncampus.util.PricesKt.calculateDBPriceAndSavings;
import static com.talnovel.dineoncampus.util.PricesKt.calculateDbTax;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnovel.dineoncampus.models.InDecliningBalance;
import com.talnovel.dineoncampus.models.OrderForm;
import com.talnovel.dineoncampus.models.OrderFormResponse;
import com.talnovel.dineoncampus.models.OutPlan;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;

/** The declining-balance rules of the order form: the price paid, the savings shown and the tax. */
public class PricesTest {
    private static OrderFormResponse form(InDecliningBalance rule) {
        OrderFormResponse form = new OrderFormResponse();
        form.setDecliningBalance(Collections.singletonList(rule));
        return form;
    }

    private static List<OutPlan> balance(double amount, OutPlan... others) {
        // Arrays.asList is fixed-size, so the list is copied into an ArrayList before the balance
        // entry is added; adding to the fixed-size list would throw.
        List<OutPlan> cart = new java.util.ArrayList<>(Arrays.asList(others));
        cart.add(OutPlan.Companion.createDecliningBalance(amount, 0.0));
        return cart;
    }

    private static void assertPrice(double price, String savings, Pair<Double, String> actual) {
        // The price is computed in doubles (for example 250 * 0.98), so it is compared within a
        // tolerance rather than exactly.
        assertEquals(price, actual.getFirst(), 0.0001);
        assertEquals(savings, actual.getSecond());
    }

    @Test
    public void aDiscountLowersThePriceFlatOrByTheAmountUpToItsMaximum() {
        InDecliningBalance flat = new InDecliningBalance();
        flat.set_discount(true);
        flat.setDiscount(5.0);
        assertPrice(95.0, "(5.0% discount)", calculateDBPriceAndSavings(form(flat), balance(100)));

        // 1% for each whole $100, at most 3%
        InDecliningBalance graduated = new InDecliningBalance();
        graduated.set_grad_discount(true);
        graduated.setGrad_discount(1.0);
        graduated.setGrad_discount_interval(100.0);
        graduated.setMax_grad_discount(3.0);
        // 250 holds two whole $100 steps, so 2 × 1% = 2% and the price is 245.
        assertPrice(250 * 0.98, "(2.0% discount)", calculateDBPriceAndSavings(form(graduated), balance(250)));
        // 1000 holds ten steps, which would be 10%, but the cap of 3% applies, giving 970.
        assertPrice(1000 * 0.97, "(3.0% discount)", calculateDBPriceAndSavings(form(graduated), balance(1000)));
        // 99 holds no whole $100 step, so the price stays 99 and the savings label is empty.
        assertPrice(99, "", calculateDBPriceAndSavings(form(graduated), balance(99)));
    }

    @Test
    public void aBonusKeepsThePriceAndShowsTheValueAdded() {
        InDecliningBalance flat = new InDecliningBalance();
        flat.set_bonus(true);
        flat.setBonus(25.0);
        // A bonus leaves the price at 100; only the label shows the bonus, in dollars with two
        // decimals.
        assertPrice(100, "($25.00 bonus)", calculateDBPriceAndSavings(form(flat), balance(100)));

        // $5 for each whole $50, at most $20
        InDecliningBalance graduated = new InDecliningBalance();
        graduated.set_grad_bonus(true);
        graduated.setGrad_bonus(5.0);
        graduated.setGrad_bonus_interval(50.0);
        graduated.setMax_grad_bonus(20.0);
        // 120 holds two whole $50 steps, so the bonus is 2 × $5 = $10.
        assertPrice(120, "($10.00 bonus)", calculateDBPriceAndSavings(form(graduated), balance(120)));
        // 500 holds ten steps, which would be $50, but the cap of $20 applies.
        assertPrice(500, "($20.00 bonus)", calculateDBPriceAndSavings(form(graduated), balance(500)));
    }

    @Test
    public void aRuleThatRequiresAPlanAppliesOnlyWithAMealOrCustomPlanAndNoBalanceHasNoPrice() {
        InDecliningBalance rule = new InDecliningBalance();
        rule.set_discount(true);
        rule.setDiscount(10.0);
        rule.setRequires_plan(true);
        // With only the balance in the cart, the plan-requiring discount does not apply: full
        // price and an empty label.
        assertPrice(200, "", calculateDBPriceAndSavings(form(rule), balance(200)));
        OutPlan plan = OutPlan.Companion.createMealPlan("Block 150", "mp-block-150", "150 meals", 1275.0, 1275.0, "", "", 0.0);
        assertPrice(180, "(10.0% discount)", calculateDBPriceAndSavings(form(rule), balance(200, plan)));
        OutPlan custom = OutPlan.Companion.createCustomPlan("s", 250.0, 25, "d", 100.0, 110.0, 350.0, 0.0);
        assertPrice(180, "(10.0% discount)", calculateDBPriceAndSavings(form(rule), balance(200, custom)));
        // A cart with a plan but no balance entry yields null rather than a pair.
        assertNull(calculateDBPriceAndSavings(form(rule), Collections.singletonList(plan)));
    }

    @Test
    public void aBalanceIsTaxedAtTheFormsRateOnlyWhenTheFormTaxesBalances() {
        OrderFormResponse form = new OrderFormResponse();
        OrderForm settings = new OrderForm();
        settings.setTax_rate(6.875f);
        form.setOrderFormSettings(settings);
        // The form has a tax rate, but without tax_declining_balance set the tax is 0.
        assertEquals(0.0, calculateDbTax(form, 95.0), 0.0);
        settings.setTax_declining_balance(true);
        // 95 × 6.875% = 6.53125; 6.875 is exact as a float, so only double rounding needs the
        // tolerance.
        assertEquals(6.53125, calculateDbTax(form, 95.0), 0.00001);
    }
}
