/*
 * Exercises the Dining Dollars page, both its one-time and its recurring modes. addAndReadTheAlert
 * cuts the alert's text out of Shopper.screen() and then dismisses the alert, so each bad entry
 * can be checked on its own. One test changes the stub server's data before the app launches, so
 * the app loads that changed data. The recurring test logs in, sets a start date and a payment
 * count, places the order, and then checks the order total and the recurring payment stored on the
 * stub server.
 */
package com.talnovel.dineoncampus.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.NumberPicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.checkout.CheckoutForm;
import com.talnovel.dineoncampus.models.OutPlan;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/** A declining balance amount, bought once or as a recurring monthly payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class DecliningBalanceTest {
    /**
     * Kept so the tests can change the seeded data before launch and read orders and payments
     * after checkout.
     */
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
    }

    /**
     * Enter an amount, tap Add, and return only the alert's lines.
     */
    private static String addAndReadTheAlert(Shopper s, String amount) {
        s.type(R.id.dbAmountInput, amount).tap(R.id.dbAddButton);
        // In (?s) mode the dot also matches newlines, so the greedy pattern removes everything
        // through the dialog marker and leaves only the dialog's text.
        String alert = s.screen().replaceFirst("(?s).*--- dialog\n", "");
        // Dismissed so this alert no longer appears in later screen() reads.
        ShadowDialog.getLatestDialog().dismiss();
        return alert;
    }

    @Test
    public void anAmountOverTheMinimumGoesToTheCartAtItsDiscountedPrice() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.tap(R.id.product_declining_balance);
        assertTrue(s.app.screenText(), s.app.screenText().contains("Dining Dollars\nOne time\nRecurring\nThe minimum purchase is $50.00."));
        // A non-numeric amount is rejected as not being a dollar amount.
        assertEquals("Invalid entry\nPlease enter a dollar amount.\n", addAndReadTheAlert(s, "ten"));
        // Any amount under the $50.00 minimum is refused, even one cent under.
        assertEquals("Error\nPlease enter at least $50.00.\n", addAndReadTheAlert(s, "49.99"));
        // Neither rejected entry reached the cart.
        assertEquals(0, s.main().getCart().size());

        s.type(R.id.dbAmountInput, "100").tap(R.id.dbAddButton);
        String cart = s.app.screenText();
        // Northfield's Dining Dollars are 5% off.
        assertTrue(cart, cart.contains("Dining Dollars\n$100.00 Dining Dollars\n(5.0% discount)\n$95.00\nRemove"));
        assertTrue(cart, cart.contains("Subtotal (1 item):\n$95.00\nTaxes\n$0.00\nTotal\n$95.00"));
    }

    @Test
    public void withNoMinimumSetAnyAmountGoesToTheCart() {
        // Takes the first order form's first declining-balance entry and sets its minimum_purchase
        // to JSON null before the Shopper launches the app, so the app loads the changed form.
        server.list(server.list(server.data, "orderforms").get(0), "decliningBalance").get(0).add("minimum_purchase", JsonNull.INSTANCE);
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.tap(R.id.product_declining_balance).type(R.id.dbAmountInput, "20").tap(R.id.dbAddButton);
        // Without a minimum, $20 is accepted, and the 5% discount still applies: 20 × 0.95 =
        // $19.00.
        assertTrue(s.app.screenText(), s.app.screenText().contains("Dining Dollars\n$20.00 Dining Dollars\n(5.0% discount)\n$19.00\nRemove"));
    }

    @Test
    public void aRecurringAmountNeedsALoginAndStaysApartFromAOneTimeAmount() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        // A one-time $100 amount goes in first, so the cart already holds an item when the
        // recurring one is added.
        s.addDecliningBalance("100").buyTab();
        s.tap(R.id.product_declining_balance).tap(R.id.dbRecurringPurchase);
        // Before login the recurring mode shows only the login prompt.
        assertTrue(s.app.screenText().contains("Log in to set up recurring payments.\nLog in to continue"));
        // The amount is entered before login; the assertion below checks that the recurring form
        // then appears.
        s.type(R.id.dbAmountInput, "75").tap(R.id.dbAddButton).app.logIn("ada@northfield.edu", "Dining2026!");
        // The default start date is tomorrow, written M/d/yy, for example 1/12/27.
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("M/d/yy"));
        assertTrue(s.app.screenText(), s.app.screenText().contains("Start date\n" + tomorrow + "\nNumber of payments\n1\nAdd to cart"));
        // A start of January 12th: its one-digit month is not read as part of the day.
        s.tap(R.id.dbRecDatePicker);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Next year, so January 12 always lies in the future.
        int year = LocalDate.now().getYear() + 1;
        picker.getDatePicker().updateDate(year, Calendar.JANUARY, 12);
        s.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The year is written with two digits: year % 100 turns 2027 into 27, giving 1/12/27.
        String start = "1/12/" + year % 100;
        ((NumberPicker) s.app.current.findViewById(R.id.dbRecDurationPicker)).setValue(3);
        s.tap(R.id.dbAddButton);
        String cart = s.app.screenText();
        assertTrue(cart, cart.contains("Recurring Payment\n$75.00 Declining Balance monthly\nStarts " + start + ", repeats for 3 months\nRemove"));
        // Index 1, because the earlier one-time amount is index 0.
        assertEquals(OutPlan.TYPE_RP, s.main().getCart().get(1).getPlanType());
        // The cart item stores its start as MMdd followed by yy, for example "0112" + "27" =
        // "011227".
        assertEquals("0112" + year % 100, s.main().getCart().get(1).getStart_date());

        // Back on the Buy tab's Dining Dollars page, a second one-time amount joins the first, not the
        // recurring payment.
        s.buyTab().tap(R.id.dbSinglePurchase).type(R.id.dbAmountInput, "50").tap(R.id.dbAddButton);
        cart = s.app.screenText();
        // The new $50 merges with the earlier $100: 150 × 0.95 = $142.50.
        assertTrue(cart, cart.contains("Dining Dollars\n$150.00 Dining Dollars\n(5.0% discount)\n$142.50\nRemove"));
        assertTrue(cart, cart.contains("Recurring Payment\n$75.00 Declining Balance monthly"));
        // Both entries count as items, but only the one-time $142.50 adds to the subtotal.
        assertTrue(cart, cart.contains("Subtotal (2 items):\n$142.50"));

        // Ordered: the one-time amount is charged, the recurring one kept for the account.
        CheckoutForm ck = CheckoutForm.open(s).next().next().pick(R.id.cpt_paymentType, "Credit card").next();
        ck.card("Ada", "Lovelace", "4111111111111111", "12/30", "123").tap(R.id.ms_stepCompleteButton).tap(R.id.os_btnPlaceOrder);
        assertTrue(ck.text(), ck.text().contains("Thank you! Your order was placed."));
        // The placed order's total leaves out the recurring $75.
        assertEquals(142.50, CheckoutForm.newestOrder(server).get("total").getAsDouble(), 0.001);
        JsonArray payments = server.data.getAsJsonArray("recurring_payments");
        // The newest payment is the last one in the server's array.
        JsonObject payment = payments.get(payments.size() - 1).getAsJsonObject();
        assertEquals("cust-ada", payment.get("customer_id").getAsString());
        assertEquals(75.0, payment.get("amount").getAsDouble(), 0.001);
        assertEquals(3, payment.get("count").getAsInt());
        // The server keeps the start in the same M/d/yy text the cart shows.
        assertEquals(start, payment.get("start").getAsString());
    }
}
