package com.talnovel.dineoncampus.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.buy.Shopper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.DocServer;

/**
 * The promo code: checked by the service and by the code's rules (active, dates, minimum
 * purchase, a meal plan in the cart), then taken off the first meal plan; paying by Student ID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class PromoCodeTest {
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
    }

    private static String tryCode(CheckoutForm ck, String code) {
        ck.type(R.id.cpt_promoCode, code).next();
        return ck.error(R.id.cpt_promoCode);
    }

    @Test
    public void aPromoCodeMustHoldForTheCartAndComesOffTheFirstMealPlan() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "Off campus", "Fall semester");
        s.addCustomPlan("25 swipes", "$110.00 to your balance");
        CheckoutForm ck = CheckoutForm.open(s).logIn().next().next().pick(R.id.cpt_paymentType, "Student ID");
        assertEquals("Promo code not found", tryCode(ck, "NOPE"));
        assertEquals("Promo code not active", tryCode(ck, "SPRING"));
        assertEquals("Promo code expired", tryCode(ck, "FALL2025"));
        assertEquals("Promo code not yet in effect", tryCode(ck, "CLASSOF2099"));
        assertEquals("Promo code requires purchase of meal plan", tryCode(ck, "BONUS50"));
        // WELCOME10 needs $500.00 in the cart, which holds $350.00.
        assertEquals("Minimum purchase amount not met for promo code", tryCode(ck, "WELCOME10"));

        ck.tap(R.id.btnExit);
        s.tap(R.id.btnShop).addMealPlan("Commuter 50");
        // Logged in already: the new checkout starts filled.
        ck = CheckoutForm.open(s);
        assertTrue(ck.text(), ck.text().contains("Ada\nLovelace\nNF1815"));
        ck.next().next().pick(R.id.cpt_paymentType, "Student ID");
        ck.type(R.id.cpt_promoCode, "WELCOME10").next();
        // Student ID pays with no card step; 10% off the commuter plan, which is not taxable.
        String summary = ck.text();
        assertTrue(summary, summary.contains("Commuter 50\n50 meals for students living off campus.\n(10.0% discount)\n$405.00"));
        assertTrue(summary, summary.contains("Subtotal (2 items):\n$755.00\nTaxes\n$24.06\nTotal\n$779.06"));

        ck.tap(R.id.os_btnPlaceOrder);
        assertTrue(ck.text().contains("Thank you! Your order was placed."));
        JsonObject order = CheckoutForm.newestOrder(server);
        assertEquals("WELCOME10", order.get("promo_code").getAsString());
        assertEquals("Student ID", order.get("payment_type").getAsString());
        assertEquals(779.06, order.get("total").getAsDouble(), 0.001);
    }
}
