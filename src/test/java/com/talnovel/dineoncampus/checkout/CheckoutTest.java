/*
 * Drives the checkout dialog end to end under Robolectric through CheckoutForm, against a fresh
 * stub server for each test, and checks both what the dialog shows and what the server recorded.
 * Each test builds a Shopper at the buy tab, answers the four profile questions and puts one plan
 * in the cart. It then walks the stepper in order: customer info, address, payment type, card,
 * then installments or straight to the summary, and places the order. The order count taken before
 * each test lets a test tell a new order from the seeded ones.
 */
package com.talnovel.dineoncampus.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.google.gson.JsonObject;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.buy.Shopper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/** Checkout through its steps, installments, the order summary and placing the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CheckoutTest {
    private DocServer server;
    /**
     * Orders the stub server holds before the test; a placed order should raise this by one, and a
     * refused one should leave it unchanged.
     */
    private int seededOrders;

    @Before
    public void start() {
        server = DocServer.fresh();
        seededOrders = server.data.getAsJsonArray("orders").size();
    }

    @Test
    public void aLoggedInStudentPaysByCardAndTheOrderIsRecordedAndTheCartEmpties() {
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.addMealPlan("Unlimited Access");
        // Logging in before the first step lets the account fill the customer and address steps,
        // so nothing is typed until the payment type.
        CheckoutForm ck = CheckoutForm.open(s).logIn();
        // The account fills the customer's steps.
        assertTrue(ck.text(), ck.text().contains("Ada\nLovelace\nNF1815\n(507) 555-0123\nada@northfield.edu\nada@northfield.edu"));
        ck.next();
        assertTrue(ck.text(), ck.text().contains("12 Carleton Hall\nNorthfield\nMinnesota\n55057"));
        ck.next().pick(R.id.cpt_paymentType, "Credit card").next();
        // The card step ends with the stepper's complete button, not Next; the request check below
        // shows that this tap sends the card to the installments service.
        ck.card("Ada", "Lovelace", "4111 1111 1111 1111", "1230", "123").tap(R.id.ms_stepCompleteButton);

        // Northfield offers Visa installments on orders from $500.00.
        String plans = ck.text();
        // The total 2618.44 is the 2450.00 subtotal plus 168.44 taxes. Three months at no APR
        // split it into 872.81 a month (2618.44 / 3 = 872.813). Six months at 4.99% raise the
        // total to 2683.77, which is 447.30 a month (2683.77 / 6 = 447.295, rounded).
        assertTrue(plans, plans.contains("Installment payment options\nFULL AMOUNT\n$2618.44\nOne-time payment\n3 MONTHS\n$872.81/month\nAPR:0.0% | Total:$2618.44\n6 MONTHS\n$447.30/month\nAPR:4.99% | Total:$2683.77"));
        // The card goes in the request's body, not in its address.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("sites/installments") && r.body.contains("pan=4111")));
        // No plan row is tapped here, and the test expects the summary and the order to carry the
        // plain card total.
        ck.tap(R.id.installments_continue);
        String summary = ck.text();
        assertTrue(summary, summary.contains("Order summary\nAda Lovelace\nNF1815\nada@northfield.edu\n(507) 555-0123\n12 Carleton Hall\nNorthfield, Minnesota 55057"));
        assertTrue(summary, summary.contains("Unlimited Access\nUnlimited entries to the dining halls, plus 5 guest passes.\n$2450.00\nSubtotal (1 item):\n$2450.00\nTaxes\n$168.44\nTotal\n$2618.44"));

        ck.tap(R.id.os_btnPlaceOrder);
        assertTrue(ck.text(), ck.text().contains("Thank you! Your order was placed."));
        assertEquals(0, s.main().getCart().size());
        assertEquals(seededOrders + 1, server.data.getAsJsonArray("orders").size());
        JsonObject order = CheckoutForm.newestOrder(server);
        // The order is tied to the logged-in account's customer id, not to the typed names.
        assertEquals("cust-ada", order.get("customer_id").getAsString());
        assertEquals("Credit card", order.get("payment_type").getAsString());
        assertEquals("Visa", order.get("card_type").getAsString());
        // Of the card number, only its last four digits come back in the record.
        assertEquals("1111", order.get("card_last4").getAsString());
        assertEquals(2618.44, order.get("total").getAsDouble(), 0.001);
        assertEquals("Unlimited Access", order.getAsJsonArray("items").get(0).getAsJsonObject().get("plan_name").getAsString());

        // The X closes the checkout, and the app is back on its screen.
        ck.tap(R.id.btnExit);
        // The fragment is gone while the main activity is current and not finishing, so the X
        // dismissed only the dialog.
        assertNull(s.find(CheckoutFragment.class));
        assertTrue(s.app.current == s.main() && !s.main().isFinishing());
    }

    @Test
    public void eachStepChecksItsFieldsAndTheServerRefusesAnExpiredCard() {
        // There is no login here, so every field starts empty and each Next shows the current
        // step's errors without leaving the step.
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Student", "Upper class", "On campus", "Fall semester");
        s.addDecliningBalance("100");
        // Next on the untouched first step; the step stays current, so find can still reach these
        // fields to read their errors.
        CheckoutForm ck = CheckoutForm.open(s).next();
        assertEquals("Please enter your first name.", ck.error(R.id.cpi_givenName));
        assertEquals("Please enter your last name.", ck.error(R.id.cpi_familyName));
        assertEquals("Please enter your Student ID", ck.error(R.id.cpi_studentId));
        assertEquals("Please enter your phone number", ck.error(R.id.cpi_phoneNumber));
        assertEquals("Please enter your email address", ck.error(R.id.cpi_emailAddress));
        // Northfield's IDs are NF and four digits; its students' email is at northfield.edu.
        ck.personalInfo("Grace", "Hopper", "1234567", "grace@example.com", "50755").next();
        // Typing changed every field and so cleared its earlier error; these errors are set again
        // by this Next, for an ID that fails the NF-and-four-digits rule and a five-digit phone.
        assertEquals("Please enter your Student ID", ck.error(R.id.cpi_studentId));
        assertEquals("Email address has wrong domain", ck.error(R.id.cpi_emailAddress));
        assertEquals("Please enter your phone number", ck.error(R.id.cpi_phoneNumber));
        // personalInfo fills the confirmation to match, so it is typed over again with a
        // misspelled domain; every other field now passes.
        ck.personalInfo("Grace", "Hopper", "NF1906", "grace@northfield.edu", "5075550177").type(R.id.cpi_confirmEmailAddress, "grace@northfeld.edu").next();
        assertEquals("Email addresses do not match", ck.error(R.id.cpi_confirmEmailAddress));
        // With the confirmation corrected, this Next passes and the address step becomes current.
        ck.type(R.id.cpi_confirmEmailAddress, "grace@northfield.edu").next();

        // Next on the empty address step; the state spinner has no error slot, so its message is
        // looked for in the dialog's text.
        ck.next();
        assertEquals("Please enter your street address", ck.error(R.id.ca_streetAddress));
        assertEquals("Please enter your city", ck.error(R.id.ca_city));
        assertEquals("Please enter your zip code", ck.error(R.id.ca_zipCode));
        assertTrue(ck.text().contains("Please select your state"));
        // A four-digit zip is refused while the other address fields pass.
        ck.address("7 Hollow Rd", "Northfield", "Minnesota", "5505").next();
        assertEquals("Please enter your zip code", ck.error(R.id.ca_zipCode));
        ck.type(R.id.ca_zipCode, "55057").next();

        // The payment step's Next with no type chosen.
        ck.next();
        assertTrue(ck.text(), ck.text().contains("Please select a payment type"));
        ck.pick(R.id.cpt_paymentType, "Credit card").next();

        // Every card field fails: the names are empty, the number is one digit off the valid
        // number of the first test so its check digit fails, the expiry is not in MM/YY shape, and
        // the security code has two digits.
        ck.card("", "", "4111111111111112", "1/2", "12").tap(R.id.ms_stepCompleteButton);
        assertEquals("Please enter the first name on the card.", ck.error(R.id.ccc_firstName));
        assertEquals("Please enter the last name on the card.", ck.error(R.id.ccc_lastName));
        assertEquals("Please enter a valid card number.", ck.error(R.id.ccc_cardNumber));
        assertEquals("Please enter a valid expiration date (MM/YY).", ck.error(R.id.ccc_expirationDate));
        assertEquals("Please enter a valid security code.", ck.error(R.id.ccc_cvv));
        // A Discover number passes Luhn's check but is no accepted type.
        ck.card("Grace", "Hopper", "6011111111111117", "01/20", "123").tap(R.id.ms_stepCompleteButton);
        // Only the number's error is asserted; the expiry 01/20 has the right shape and passes.
        assertEquals("This card type is not accepted.", ck.error(R.id.ccc_cardNumber));
        // The form checks the expiry's shape only; the payment service finds the card expired.
        ck.type(R.id.ccc_cardNumber, "5555555555554444").tap(R.id.ms_stepCompleteButton);
        // $95.00 is under the installments minimum: straight to the summary.
        assertTrue(ck.text(), ck.text().contains("Dining Dollars\n$100.00 Dining Dollars\n(5.0% discount)\n$95.00\nSubtotal (1 item):\n$95.00\nTaxes\n$0.00\nTotal\n$95.00"));
        // The summary was reached, so the refusal comes only when the order is placed.
        ck.tap(R.id.os_btnPlaceOrder);
        // The refusal appears in a separate dialog, the latest one opened.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(Shopper.text(refused.getWindow().getDecorView()).contains("Error\nThe card has expired"));
        // The order count is unchanged and the cart still holds its one item.
        assertEquals(seededOrders, server.data.getAsJsonArray("orders").size());
        assertEquals(1, s.main().getCart().size());
    }

    @Test
    public void aParentGivesTheStudentsInfoAndAddressAndPaysInInstallments() {
        // As a parent, the checkout asks first for the parent's own info and address and then for
        // the student's.
        Shopper s = Shopper.atNorthfieldBuyTab().answer("Parent of a Student", "First year", "On campus", "Fall semester");
        s.addMealPlan("14 Meals per Week");
        CheckoutForm ck = CheckoutForm.open(s);
        // The parent's own steps ask for no student ID and take any email address.
        assertTrue(ck.root().findViewById(R.id.cpi_studentIdLabel).getVisibility() != android.view.View.VISIBLE);
        // A null ID makes personalInfo skip the ID field, which the parent's step hides.
        ck.personalInfo("Charles", "Babbage", null, "charles@example.com", "6125550199").next();
        ck.address("5 Analytical Way", "Minneapolis", "Minnesota", "55401").next();
        // The student's steps: the student's email may not be the parent's, and is at northfield.edu.
        ck.personalInfo("Augusta", "Byron", "NF2001", "charles@example.com", "5075550150").next();
        // On the student's step the parent's address is refused for its domain.
        assertEquals("Email address has wrong domain", ck.error(R.id.cpi_emailAddress));
        ck.personalInfo("Augusta", "Byron", "NF2001", "augusta@northfield.edu", "5075550150").next();
        ck.address("3 Carleton Hall", "Northfield", "Minnesota", "55057").next();
        ck.pick(R.id.cpt_paymentType, "Credit card").next();
        ck.card("Charles", "Babbage", "4012888888881881", "1129", "456").tap(R.id.ms_stepCompleteButton);

        // installmentPlan waits for the plans to load before tapping the three-month row; Continue
        // then opens a terms dialog instead of the summary.
        ck.installmentPlan("3 MONTHS").tap(R.id.installments_continue);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(Shopper.text(terms.getWindow().getDecorView()).contains("By paying in installments you agree to monthly charges to your Visa card"));
        // The summary is read only after the terms are agreed to.
        s.tap(terms.findViewById(R.id.tacAgree));
        String summary = ck.text();
        assertTrue(summary, summary.contains("Parent\nCharles Babbage\ncharles@example.com\n(612) 555-0199"));
        assertTrue(summary, summary.contains("Student\nAugusta Byron\nNF2001\naugusta@northfield.edu\n(507) 555-0150\n3 Carleton Hall\nNorthfield, Minnesota 55057"));
        assertTrue(summary, summary.contains("Total\n$2244.38"));
        // 2244.38 / 3 = 748.1267, shown as 748.13 a month; the final total stays 2244.38 even
        // though three such payments make 2244.39.
        assertTrue(summary, summary.contains("Final Total\n$748.13 monthly installments\nfor 3 months\n$2244.38"));

        ck.tap(R.id.os_btnPlaceOrder);
        assertTrue(ck.text().contains("Thank you! Your order was placed."));
        JsonObject order = CheckoutForm.newestOrder(server);
        // With a plan chosen, payment_type records Installments rather than Credit card, and the
        // plan's count of payments is kept under installment_plan.
        assertEquals("Installments", order.get("payment_type").getAsString());
        assertEquals(3, order.getAsJsonObject("installment_plan").get("installments").getAsInt());
        assertEquals(2244.38, order.get("total").getAsDouble(), 0.001);
        // The student's details are kept in a nested object, and the order's type is the first
        // profile answer.
        assertEquals("Augusta", order.getAsJsonObject("student").get("first_name").getAsString());
        assertEquals("Parent of a Student", order.get("type").getAsString());
    }
}
