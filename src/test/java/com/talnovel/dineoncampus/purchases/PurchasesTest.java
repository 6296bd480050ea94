/*
 * Tests the customer's purchase history, an order's detail with Buy again, and the recurring
 * payments screen, against a fresh stub server. Some tests add orders to the server's JSON data
 * before logging in, so those orders are already there when the list is fetched. The helpers
 * scroll each RecyclerView row into view before reading or tapping it. They read the newest dialog
 * through ShadowDialog and can tap one of its buttons, and they read the cart and the posting ids
 * held by MainActivity. Buy again is checked for which items are added, how they are taxed, which
 * alerts it raises and when the cart is kept.
 */
package com.talnovel.dineoncampus.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonParser;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.cart.CartFragment;
import com.talnovel.dineoncampus.main.MainActivity;
import com.talnovel.dineoncampus.models.OutPlan;
import com.talnovel.dineoncampus.models.OutPostIdSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DocServer;

/**
 * More → Purchases lists the customer's orders, an order opens its detail and Buy again
 * rebuilds the cart from what the order form still offers; Profile → My subscriptions lists the
 * recurring payments and cancels one.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private AppDriver app;
    private DocServer server;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
        // Sets Robolectric's SystemClock to the real current time before launch, so app code that
        // reads SystemClock gets today's time rather than Robolectric's starting value.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app.launch().pickSchool("Northfield");
    }

    private MainActivity main() {
        // The cast fails if the current activity is not MainActivity.
        return (MainActivity) app.current;
    }

    /** More → the drawer header, which asks to log in: logs in as the seeded account, landing on the profile. */
    private void logIn() {
        app.tab(R.id.buy_navigation_more).click(R.id.drawerHeader).logIn("ada@northfield.edu", "Dining2026!");
    }

    /** The row at this position of a list of the screen, scrolled to. */
    private View row(RecyclerView list, int position) {
        // A RecyclerView binds only rows near the screen, so the row is scrolled to and the test
        // waits for its holder before reading it. This is what lets rows past the first screen be
        // read.
        list.scrollToPosition(position);
        app.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows' text of a list of the screen, once it shows rows. */
    private String rows(int listId) {
        RecyclerView list = app.current.findViewById(listId);
        // The list fills only after the server answers, so the test waits for the first row.
        assertTrue(app.until(() -> list.getChildCount() > 0));
        StringBuilder out = new StringBuilder();
        // Each row's text is flattened onto one line, one line per row, e.g. "09/02/2026 order (1
        // item) $450.00".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.append(AppDriver.text(row(list, i)).replace('\n', ' ').trim()).append('\n');
        return out.toString();
    }

    /** On the purchases list: opens the order of this date. */
    private void openOrder(String date) {
        RecyclerView list = app.current.findViewById(R.id.menuList);
        assertTrue(app.until(() -> list.getChildCount() > 0));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Matches on the start of the date text, so when two orders share a date the first one
            // listed is opened.
            if (((TextView) row.findViewById(R.id.orderDate)).getText().toString().startsWith(date)) {
                row.performClick();
                app.settle();
                return;
            }
        }
        // The failure message lists every row, showing which dates were there.
        throw new AssertionError("no order of " + date + " in\n" + rows(R.id.menuList));
    }

    private void back() {
        app.current.onBackPressed();
        app.settle();
    }

    /** The shown alert's message; taps its button (positive, negative) when given. */
    private String alert(Integer button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The newest dialog must be an AlertDialog that is showing now, not one left from an
        // earlier step.
        assertTrue(d instanceof AlertDialog && d.isShowing());
        // The message is read before any tap, since the tap may close this dialog or open the next
        // one.
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // With null, the alert is only read and left open.
        if (button != null) {
            ((AlertDialog) d).getButton(button).performClick();
            app.settle();
        }
        return message;
    }

    private List<OutPlan> cart() {
        return main().getCart();
    }

    private void addOrder(String json) {
        // Goes straight into the server's data, so it must run before the app fetches the orders.
        server.data.getAsJsonArray("orders").add(JsonParser.parseString(json));
    }

    @Test
    public void theCustomersOrdersAreListedAndOneIsBoughtAgain() {
        logIn();
        app.tab(R.id.buy_navigation_more).click(R.id.morePurchases);
        // Orders are listed newest first, and the expected text depends on that order.
        assertEquals("09/02/2026 order (1 item) $450.00\n"
                + "08/18/2026 order (2 items) $2434.38\n"
                + "01/09/2026 order (1 item) $774.84\n"
                + "08/20/2025 order (1 item) $2832.19\n", rows(R.id.menuList));

        openOrder("08/18/2026");
        // The subtotal and total are shown as the order stored them: 2290.00 + 144.38 taxes =
        // 2434.38.
        assertTrue(app.screenText().contains("08/18/2026\nItem\nPrice\n14 Meals per Week\n$2100.00\nMeal plan\n"
                + "Balance of $200.00\n$200.00\nDining Dollars\nSubtotal (2 items):\n$2290.00\nTaxes\n$144.38\nTotal\n$2434.38\nBuy again"));
        app.click(R.id.orderDetailBuyAgain);

        assertTrue(main().getNavigation().getCurrentFragment() instanceof CartFragment);
        assertEquals(2, cart().size());
        assertEquals("Meal Plan mp-14-week 2100.0", cart().get(0).getPlanType() + " " + cart().get(0).getMealPlanID() + " " + cart().get(0).getMealPlanPrice());
        // The plan alone is taxed in the cart: 2100 × 0.06875 = 144.375, which the order showed
        // rounded as $144.38.
        assertEquals(144.375, cart().get(0).getTax(), 1e-9);
        assertEquals("Declining Balance 200.0", cart().get(1).getPlanType() + " " + cart().get(1).getDecliningBalance());
        OutPostIdSet ids = main().getPostIds();
        // The posting ids are rebuilt from the order's school, customer type, status, location and
        // term.
        assertEquals("5751fd2b90975b60e048929a ct-student yr-upper loc-on term-fall",
                ids.getSchoolID() + " " + ids.getCustomerTypeID() + " " + ids.getCustomerYearID() + " " + ids.getCustomerLocationID() + " " + ids.getCustomerTermID());
    }

    @Test
    public void recurringPaymentsAreListedAndOneIsCancelled() {
        logIn();
        app.click(R.id.accountProfileViewRecurringPayments);
        // Only the declining balance row offers Remove; the subscription row has none.
        assertEquals("$100.00 Declining Balance monthly Starts 1/1/27, repeats for 5 months Remove\n"
                + "Monthly Meal Subscription $325.00 monthly subscription Starts September 2026, ends May 2027\n", rows(R.id.list));

        RecyclerView list = app.current.findViewById(R.id.list);
        // Child 0 is the first row on screen, the $100 declining balance.
        list.getChildAt(0).findViewById(R.id.recPaymentRemove).performClick();
        app.settle();
        assertEquals("Cancel the recurring payment that starts 1/1/27 with 5 payments?", alert(DialogInterface.BUTTON_POSITIVE));

        // The cancelled row leaves the list, leaving the subscription alone.
        assertTrue(app.until(() -> list.getChildCount() == 1));
        assertTrue(app.screenText().contains("Your recurring payment has been cancelled."));
        // The server marks the payment cancelled instead of deleting it.
        assertTrue(server.list(server.data, "recurring_payments").get(0).has("cancelled_at"));
        assertEquals("Monthly Meal Subscription $325.00 monthly subscription Starts September 2026, ends May 2027\n", rows(R.id.list));
    }

    @Test
    public void buyAgainAddsOnlyTheItemsTheOrderFormStillOffers() {
        // A plan and a balance the form still sells, but the balance is now under its $50 minimum.
        addOrder("{\"id\": \"ord-4990\", \"customer_id\": \"cust-ada\", \"site_id\": \"5751fd2b90975b60e048929a\", \"created_at\": \"2026-10-01T12:00:00.000Z\","
                + " \"type\": \"Student\", \"status\": \"Upper class\", \"location\": \"On campus\", \"term\": \"Fall semester\", \"subtotal\": 2125.0, \"total\": 2269.38,"
                + " \"items\": [{\"id\": \"mp-14-week\", \"plan\": true, \"plan_name\": \"14 Meals per Week\", \"plan_price\": 2100.0},"
                + " {\"id\": \"db-dining-dollars\", \"db\": true, \"db_amount\": 25.0}]}");
        // Logging in after addOrder lets the first fetch of the list include the new order.
        logIn();
        app.tab(R.id.buy_navigation_more).click(R.id.morePurchases);

        openOrder("10/01/2026");
        app.click(R.id.orderDetailBuyAgain);
        // The $25 balance is under its $50 minimum, so only the plan is added and this alert says
        // so.
        assertEquals("Some items from this order are no longer available and were not added to your cart.", alert(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main().getNavigation().getCurrentFragment() instanceof CartFragment);
        assertEquals(1, cart().size());
        assertEquals("mp-14-week", cart().get(0).getMealPlanID());

        // A plan the form no longer sells: nothing is added, the cart is kept.
        app.tab(R.id.buy_navigation_more).click(R.id.morePurchases);
        back();
        openOrder("08/20/2025");
        app.click(R.id.orderDetailBuyAgain);
        // The cart is not empty, so Buy again asks first; the negative button leaves the cart as
        // it was.
        assertEquals("Buying again will empty your cart. Continue?", alert(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, cart().size());
        app.click(R.id.orderDetailBuyAgain);
        alert(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation, the only item is refused with an alert that stays open. The cart
        // stays empty, because confirming had already emptied it.
        assertEquals("This item is no longer available for you.", alert(null));
        assertEquals(0, cart().size());

        // A custom plan, matched by its swipes and its balance; taxed as the form taxes custom plans.
        back();
        openOrder("01/09/2026");
        app.click(R.id.orderDetailBuyAgain);
        assertEquals(1, cart().size());
        OutPlan custom = cart().get(0);
        assertEquals("Custom Plan cmp-swipe-50 cmp-db-250 725.0", custom.getPlanType() + " " + custom.getSwipeID() + " " + custom.getDbID() + " " + custom.getTotalPrice());
        // The custom plan is taxed on its full price: 725 × 0.06875 = 49.84375.
        assertEquals(49.84375, custom.getTax(), 1e-9);

        // A plan the form marks untaxed stays untaxed, as when it is bought from the Buy tab.
        app.tab(R.id.buy_navigation_more).click(R.id.morePurchases);
        back();
        openOrder("09/02/2026");
        app.click(R.id.orderDetailBuyAgain);
        alert(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, cart().size());
        assertEquals("mp-commuter-50", cart().get(0).getMealPlanID());
        // The untaxed plan gets exactly zero tax.
        assertEquals(0.0, cart().get(0).getTax(), 0);

        // Two balances of one order come back as one balance of their sum, and none is missing.
        addOrder("{\"id\": \"ord-4991\", \"customer_id\": \"cust-ada\", \"site_id\": \"5751fd2b90975b60e048929a\", \"created_at\": \"2026-10-02T12:00:00.000Z\","
                + " \"type\": \"Student\", \"status\": \"Upper class\", \"location\": \"On campus\", \"term\": \"Fall semester\", \"subtotal\": 110.0, \"total\": 110.0,"
                + " \"items\": [{\"id\": \"db-dining-dollars\", \"db\": true, \"db_amount\": 50.0}, {\"id\": \"db-dining-dollars\", \"db\": true, \"db_amount\": 60.0}]}");
        app.tab(R.id.buy_navigation_more).click(R.id.morePurchases);
        back();
        openOrder("10/02/2026");
        app.click(R.id.orderDetailBuyAgain);
        alert(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation no further alert appears, since no item was left out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, cart().size());
        // The two balances come back as one: 50 + 60 = 110.
        assertEquals("Declining Balance 110.0", cart().get(0).getPlanType() + " " + cart().get(0).getDecliningBalance());
    }

    @Test
    public void anOrderWhoseCustomerTypeOrItemsAreGoneIsNotBoughtAgain() {
        // Summer Resident is the customer type that the next assertion finds no longer matching.
        addOrder("{\"id\": \"ord-3001\", \"customer_id\": \"cust-ada\", \"site_id\": \"5751fd2b90975b60e048929a\", \"created_at\": \"2024-06-10T12:00:00.000Z\","
                + " \"type\": \"Summer Resident\", \"status\": \"First year\", \"location\": \"On campus\", \"term\": \"Fall semester\", \"total\": 450.0,"
                + " \"items\": [{\"id\": \"mp-commuter-50\", \"plan\": true, \"plan_name\": \"Commuter 50\", \"plan_price\": 450.0}]}");
        // Both of this order's items, the plan and the promo custom plan, are ones that come back
        // as no longer available.
        addOrder("{\"id\": \"ord-3002\", \"customer_id\": \"cust-ada\", \"site_id\": \"5751fd2b90975b60e048929a\", \"created_at\": \"2024-08-12T12:00:00.000Z\","
                + " \"type\": \"Student\", \"status\": \"First year\", \"location\": \"On campus\", \"term\": \"Fall semester\", \"total\": 3100.0,"
                + " \"items\": [{\"id\": \"mp-gold-19\", \"plan\": true, \"plan_name\": \"Gold 19 Meals\", \"plan_price\": 2650.0},"
                + " {\"id\": \"cmp-swipe-75\", \"promo_id\": {\"oid\": \"promo-welcome\"}, \"cyp\": true, \"cyp_swipes\": 75, \"cyp_swipe_price\": 700.0, \"cyp_db\": 110, \"cyp_db_price\": 100.0}]}");
        logIn();
        app.tab(R.id.buy_navigation_more).click(R.id.morePurchases);

        openOrder("06/10/2024");
        app.click(R.id.orderDetailBuyAgain);
        // The customer type is checked before any item.
        assertEquals("Your customer type no longer matches this order.", alert(DialogInterface.BUTTON_NEGATIVE));
        back();
        openOrder("08/12/2024");
        app.click(R.id.orderDetailBuyAgain);
        // When every item is gone, the alert speaks of all of them, and nothing is added.
        assertEquals("These items are no longer available for you.", alert(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, cart().size());

        // The open order, one of its items bought with a promo code, is kept when the app is put away.
        Bundle saved = new Bundle();
        // Saving the activity's state and writing the bundle into a Parcel throws if any saved
        // value cannot be written. This checks that the open order, with its promo id object,
        // survives being saved.
        app.controller.saveInstanceState(saved);
        Parcel.obtain().writeBundle(saved);
    }

    @Test
    public void aPaymentTheServerNoLongerHasIsRefusedWithItsMessage() {
        logIn();
        app.click(R.id.accountProfileViewRecurringPayments);
        RecyclerView list = app.current.findViewById(R.id.list);
        assertTrue(app.until(() -> list.getChildCount() == 2));
        // Cancelled meanwhile from another device.
        server.list(server.data, "recurring_payments").get(0).addProperty("cancelled_at", "2026-12-01T10:00:00Z");

        list.getChildAt(0).findViewById(R.id.recPaymentRemove).performClick();
        app.settle();
        alert(DialogInterface.BUTTON_POSITIVE);
        // The server's refusal message is shown, naming rp-6001, the payment in the first row.
        assertTrue(app.screenText().contains("No recurring payment with id rp-6001 was found for you"));
        // After the refusal, both rows stay in the list.
        assertEquals(2, list.getChildCount());
    }
}
