/*
 * Walks the create-your-plan flow on a 1400dp-tall screen: Shopper answers the about-you
 * questions, picks a swipes row, then a balance row. Picking the balance row is what puts the plan
 * into the cart. The test then reads the cart's text, where both choices appear as one line item
 * with one price and tax.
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

/** Create-your-plan, meal swipes and then a balance, into the cart as one plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CreateYourPlanTest {
    @Before
    public void start() {
        // Each test starts against a newly made stub server.
        DocServer.fresh();
    }

    @Test
    public void swipesThenABalanceMakeOnePlanInTheCart() {
        // These answers decide which products the Buy tab offers.
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.tap(R.id.product_custom_meal_plan);
        // Each swipe count is listed with its price, in this order.
        assertTrue(s.app.screenText().contains("How many meal swipes would you like?\n25 swipes\n$250.00\n50 swipes\n$475.00\n100 swipes\n$900.00"));
        s.tapRow(R.id.recycler, "50 swipes");
        // Choosing a swipe count moves on to the balance options; each option shows the credit
        // received and the price paid, here $110.00 for $100.00.
        assertTrue(s.app.screenText().contains("Choose your Dining Dollars\n$110.00 to your balance\nfor only $100.00"));
        // Tapping the $280.00 option adds the plan to the cart without any further step.
        s.tapRow(R.id.itemListRecycler, "$280.00 to your balance");

        String cart = s.app.screenText();
        // $475.00 + $250.00; the order form shows the balance's bonus as savings: $280.00 for $250.00.
        assertTrue(cart, cart.contains("Create Your Plan\n50 swipes for $475.00\n$280.00 Dining Dollars for $250.00\n($30.00 savings)\n$725.00\nRemove"));
        // Tax at 6.875%: 725 × 0.06875 = 49.84375, shown as $49.84; the total is 725 + 49.84 =
        // $774.84.
        assertTrue(cart, cart.contains("Subtotal (1 item):\n$725.00\nTaxes\n$49.84\nTotal\n$774.84"));
    }
}
