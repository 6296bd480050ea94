/*
 * Checks the cart on a 1400dp-tall screen. Items are added through Shopper, and the subtotal,
 * taxes, total and the cart icon's item count are read from the screen. Items are removed with
 * each row's own Remove button. Once the cart is empty, Checkout shows a message instead of the
 * checkout screen.
 */
package com.talnovel.dineoncampus.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.buy.ProductListFragment;
import com.talnovel.dineoncampus.buy.Shopper;
import com.talnovel.dineoncampus.checkout.CheckoutFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.DocServer;

/** The cart lists its items with subtotal, tax and total; removing an item updates them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CartTest {
    @Before
    public void start() {
        // Each test starts against a newly made stub server.
        DocServer.fresh();
    }

    /**
     * Finds the cart row showing this title and taps that row's Remove button; the row must be
     * among the list's laid-out children.
     */
    private static void remove(Shopper s, String title) {
        RecyclerView list = s.app.current.findViewById(R.id.cartItemList);
        s.tap(Shopper.row(list, title).findViewById(R.id.ci_btnRemove));
    }

    @Test
    public void theCartTotalsItsItemsAndRemovingOneUpdatesTheTotals() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        // Unlimited Access at $2450.00, plus a custom plan of $250.00 + $100.00 = $350.00.
        s.addMealPlan("Unlimited Access").buyTab().addCustomPlan("25 swipes", "$110.00 to your balance");
        String cart = s.app.screenText();
        assertTrue(cart, cart.contains("Unlimited Access\nUnlimited entries to the dining halls, plus 5 guest passes.\n$2450.00\nRemove"));
        // The bonus shows as savings: $110.00 of credit bought for $100.00 saves $10.00.
        assertTrue(cart, cart.contains("Create Your Plan\n25 swipes for $250.00\n$110.00 Dining Dollars for $100.00\n($10.00 savings)\n$350.00\nRemove"));
        // 6.875% of $2450.00 and of $350.00
        assertTrue(cart, cart.contains("Subtotal (2 items):\n$2800.00\nTaxes\n$192.50\nTotal\n$2992.50"));
        // The cart icon's content description carries the item count.
        assertEquals("Cart, 2 items", s.main().findViewById(R.id.place_feature_cart).getContentDescription().toString());

        remove(s, "Unlimited Access");
        cart = s.app.screenText();
        assertTrue(cart, !cart.contains("Unlimited Access") && cart.contains("Create Your Plan"));
        // 350 × 0.06875 = 24.0625, shown as $24.06; the total is 350 + 24.06 = $374.06.
        assertTrue(cart, cart.contains("Subtotal (1 item):\n$350.00\nTaxes\n$24.06\nTotal\n$374.06"));
        // One item takes the singular word.
        assertEquals("Cart, 1 item", s.main().findViewById(R.id.place_feature_cart).getContentDescription().toString());

        // The shop button leads back to the product list.
        s.tap(R.id.btnShop);
        assertTrue(s.find(ProductListFragment.class) != null);
    }

    @Test
    public void anEmptyCartSaysSoInsteadOfCheckingOut() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.addMealPlan("Block 150");
        remove(s, "Block 150");
        String cart = s.app.screenText();
        // An emptied cart still shows its totals, all zero, with "0 items" in the plural.
        assertTrue(cart, cart.contains("Subtotal (0 items):\n$0.00\nTaxes\n$0.00\nTotal\n$0.00"));

        s.tap(R.id.btnCheckout);
        assertTrue(s.app.screenText(), s.app.screenText().contains("Oops! Your cart is empty."));
        // The checkout fragment is never opened for an empty cart.
        assertNull(s.find(CheckoutFragment.class));
    }
}
