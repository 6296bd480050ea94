/*
 * Checks meal plans bought from the Buy tab's product list. Tapping a plan's row opens its
 * information page, and Add to cart puts it into the cart. The cart's subtotal, taxes and total
 * are read from the screen text. A second test adds two plans and shows that tax falls only on the
 * plan marked taxable.
 */
package com.talnovel.dineoncampus.buy;

import static org.junit.Assert.assertTrue;

import com.talnovel.dineoncampus.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.DocServer;

/** A meal plan from the product list, its information, then the cart with its price and tax. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class MealPlanTest {
    @Before
    public void start() {
        // Each test starts against a newly made stub server.
        DocServer.fresh();
    }

    @Test
    public void aMealPlanGoesFromItsInformationToTheCartWithItsPriceAndTax() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        // tapRow waits until the row is shown before tapping it.
        s.tap(R.id.product_meal_plan).tapRow(R.id.recyclerView, "14 Meals per Week");
        String info = s.app.screenText();
        assertTrue(info, info.contains("14 Meals per Week\n$2100.00\n14 dining hall meals each week, reset every Sunday.\nAdd to cart"));

        s.tap(R.id.meal_plan_add_to_cart);
        String cart = s.app.screenText();
        // 6.875% tax on $2100.00
        assertTrue(cart, cart.contains("Your order\n14 Meals per Week\n14 dining hall meals each week, reset every Sunday.\n$2100.00\nRemove"));
        // 2100 × 0.06875 = 144.375, rounded to $144.38; the total is 2100 + 144.38 = $2244.38.
        assertTrue(cart, cart.contains("Subtotal (1 item):\n$2100.00\nTaxes\n$144.38\nTotal\n$2244.38"));
    }

    @Test
    public void onlyPlansMarkedTaxableAreTaxed() {
        // Off campus, so the Commuter 50 plan used below can be picked.
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "Off campus", "Fall semester");
        // After the first plan, buyTab returns to the product list so the second plan can be
        // added.
        s.addMealPlan("Commuter 50").buyTab().addMealPlan("Block 150");
        String cart = s.app.screenText();
        // The commuter plan is not taxable: only Block 150's $1275.00 is taxed.
        assertTrue(cart, cart.contains("Subtotal (2 items):\n$1725.00\nTaxes\n$87.66\nTotal\n$1812.66"));
    }
}
